/*
 * Starts AnalyzeFlutterActivity under Robolectric with the intents the system would send, and
 * checks through the DartSide helpers which channel messages its engine sends to Dart and how it
 * answers calls from Dart. start aims the intent at the activity and runs it through setup, so
 * each case reaches the point where its messages have been posted. The cases cover selected text,
 * shared text and URLs, book passages with reading-position extras, the calls Dart makes to move
 * on, and the manifest's intent filters.
 */
package com.zalratec.pengdu

import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyzeFlutterActivityTest {
    /**
     * The channel that receives text to analyze; its setContent call carries either a string or a
     * map.
     */
    private val analyze = "com.example.pengdu/analyze_content"

    private fun start(intent: Intent): AnalyzeFlutterActivity {
        // Targets the intent at this activity even when it was built from an action alone.
        intent.setClass(RuntimeEnvironment.getApplication(), AnalyzeFlutterActivity::class.java)
        return Robolectric.buildActivity(AnalyzeFlutterActivity::class.java, intent).setup().get()
    }

    /**
     * Non-null once setup has run the activity through onCreate.
     */
    private fun engineOf(activity: AnalyzeFlutterActivity): FlutterEngine = activity.flutterEngine!!

    @Test
    fun processTextIsSentToAnalyzeOnItsOwnEngine() {
        val activity = start(Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "to read"))
        // The engine runs analyzeTextMain rather than main.
        assertEquals("analyzeTextMain", engineOf(activity).dartExecutor.entrypoint!!.dartEntrypointFunctionName)
        assertEquals(listOf(Triple(analyze, "setContent", "to read")), engineOf(activity).sentToDart())

        // Text made only of spaces, a newline and a tab counts as empty, and nothing is sent.
        val blank = start(Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, " \n\t "))
        assertEquals(emptyList<Any>(), engineOf(blank).sentToDart())
    }

    @Test
    fun sharedUrlGoesToShareAndSharedTextToAnalyze() {
        // Only the URL is taken from the mixed text, query string included, and it goes to the
        // share channel instead of analyze.
        val url = start(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "look at https://example.com/page?a=1 now"))
        assertEquals(listOf(Triple("com.example.pengdu/share", "share", "https://example.com/page?a=1")),
            engineOf(url).sentToDart())

        // Text and subject are joined with one space: "plain" and "words" become "plain words".
        val text = start(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "plain").putExtra(Intent.EXTRA_SUBJECT, "words"))
        assertEquals(listOf(Triple(analyze, "setContent", "plain words")), engineOf(text).sentToDart())
    }

    @Test
    fun bookContextIsSentAsAMapOnlyWithChapterUrl() {
        // Without chapterUrl, the book extras are left out and only the passage is sent, as a
        // plain string.
        val book = Intent().putExtra("com.example.pengdu.CONTENT", "passage").putExtra("bookId", "7")
            .putExtra("bookIdentifier", "isbn").putExtra("cfi", "/4/2")
        val withoutChapter = start(Intent(book))
        assertEquals(listOf(Triple(analyze, "setContent", "passage")), engineOf(withoutChapter).sentToDart())

        // putExtra changes book itself; withoutChapter is unaffected because Intent(book) gave it
        // its own copy.
        val withChapter = start(book.putExtra("chapterUrl", "ch1.html"))
        // With chapterUrl present, all five values go as one map under these keys.
        val expected = mapOf("content" to "passage", "bookId" to "7", "bookIdentifier" to "isbn",
            "chapterUrl" to "ch1.html", "cfi" to "/4/2")
        assertEquals(listOf(Triple(analyze, "setContent", expected)), engineOf(withChapter).sentToDart())
    }

    @Test
    fun dartMovesOnToMainActivityOrClosesTheScreen() {
        val activity = start(Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "x"))
        val engine = engineOf(activity)
        // next is answered and starts MainActivity; a method the handler does not know falls to
        // notImplemented.
        assertTrue(engine.callFromDart(analyze, "next").answered)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(engine.callFromDart(analyze, "other").notImplemented)

        // On the share_image channel, init is only answered, while close also finishes the
        // activity.
        assertTrue(engine.callFromDart("com.example.pengdu/share_image", "init").answered)
        assertTrue(engine.callFromDart("com.example.pengdu/share_image", "close").answered)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun intentFiltersRouteSelectedAndSharedTextHere() {
        val pm = RuntimeEnvironment.getApplication().packageManager
        for (action in listOf(Intent.ACTION_PROCESS_TEXT, Intent.ACTION_SEND)) {
            // MATCH_DEFAULT_ONLY keeps only filters in the DEFAULT category, and single() fails if
            // another activity also matches, so each action must resolve to this activity alone.
            val found = pm.queryIntentActivities(Intent(action).setType("text/plain"), PackageManager.MATCH_DEFAULT_ONLY)
            assertEquals(action, AnalyzeFlutterActivity::class.java.name, found.single().activityInfo.name)
        }
    }
}
