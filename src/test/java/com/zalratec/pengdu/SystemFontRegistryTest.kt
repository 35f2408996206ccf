/*
 * Writes a font file and a fonts.xml into their places under /system, asks SystemFontRegistry for
 * the available families, and compares the whole list before removing everything it created. In
 * the expected list, serif, sans-serif and monospace come first. A family whose font file can be
 * read gains displayName and previewPath, a missing file with a postScriptName gives only that
 * name, and quotes are stripped from family names.
 */
package com.zalratec.pengdu

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The registry reads fixed paths under /system; this writes them (CI runs as root) and cleans up. */
@RunWith(RobolectricTestRunner::class)
class SystemFontRegistryTest {
    /**
     * Newest first, so deleting runs files before their folders and inner folders before outer
     * ones.
     */
    private val created = mutableListOf<File>()

    private fun write(path: String, content: ByteArray) {
        val dir = File(path).parentFile
        // Deleted in order: the file, then the folders it made, innermost first.
        created.addAll(0, generateSequence(dir) { it.parentFile }.takeWhile { !it.exists() }.toList())
        dir.mkdirs()
        File(path).writeBytes(content)
        created.add(0, File(path))
    }

    @After
    fun cleanUp() {
        // File.delete fails quietly on a non-empty folder, and the order of created avoids that.
        created.forEach(File::delete)
    }

    @Test
    fun familiesFromFontsXmlJoinTheFallbacks() {
        // Copies a real TTF from the host, so the registry can read its name, DejaVu Sans.
        write("/system/fonts/DejaVuSans.ttf", File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").readBytes())
        write("/system/etc/fonts.xml", """
            <familyset>
              <family name="sans-serif"><font weight="400">DejaVuSans.ttf</font></family>
              <family name="&quot;Named&quot;"><font postScriptName="Named-Regular">Gone.ttf</font></family>
              <family name="empty"><font>Gone.ttf</font></family>
            </familyset>
        """.trimIndent().toByteArray())

        assertEquals(
            listOf(
                mapOf("family" to "serif"),
                mapOf("family" to "sans-serif", "displayName" to "DejaVu Sans", "previewPath" to "/system/fonts/DejaVuSans.ttf"),
                mapOf("family" to "monospace"),
                mapOf("family" to "Named", "displayName" to "Named-Regular"),
                mapOf("family" to "empty"),
            ),
            SystemFontRegistry.readAvailableFamilies()
        )
    }
}
