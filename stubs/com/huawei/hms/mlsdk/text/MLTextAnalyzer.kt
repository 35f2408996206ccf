// Replacement for the ML SDK's on-device text analyzer: hands the frame to Tesseract (Debian's
// tesseract-ocr) and builds blocks and lines from its tsv output.
package com.huawei.hms.mlsdk.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.huawei.hmf.tasks.Task
import com.huawei.hms.mlsdk.common.MLFrame
import java.io.File
import java.io.IOException

class MLTextAnalyzer internal constructor(private val setting: MLLocalTextSetting) {

    fun asyncAnalyseFrame(frame: MLFrame): Task<MLText> = Task.of {
        val bitmap = frame.bitmap ?: throw IllegalArgumentException("The frame holds no image")
        val image = File.createTempFile("frame", ".png")
        try {
            image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val language = TESSERACT_LANGUAGES[setting.language] ?: setting.language
            val process = ProcessBuilder("tesseract", image.path, "stdout", "-l", language, "tsv").start()
            val tsv = process.inputStream.bufferedReader().readLines()
            val errors = process.errorStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("tesseract failed: $errors")
            parseTsv(tsv)
        } finally {
            image.delete()
        }
    }

    /**
     * Does nothing here; the SDK's stop releases the analyzer's resources.
     */
    @Throws(IOException::class)
    fun stop() {
    }

    private fun parseTsv(rows: List<String>): MLText {
        // Columns: level page block paragraph line word left top width height conf text; level 2
        // is a block, 4 a line and 5 a word.
        val blocks = mutableListOf<Pair<Rect, MutableList<Pair<Rect, MutableList<String>>>>>()
        for (row in rows.drop(1)) {
            val cells = row.split('\t')
            if (cells.size < 12) continue
            val (left, top, width, height) = cells.subList(6, 10).map(String::toInt)
            val box = Rect(left, top, left + width, top + height)
            when (cells[0]) {
                "2" -> blocks.add(box to mutableListOf())
                "4" -> blocks.last().second.add(box to mutableListOf())
                "5" -> cells[11].trim().takeIf(String::isNotEmpty)?.let { blocks.last().second.last().second.add(it) }
            }
        }
        return MLText(blocks.mapNotNull { (border, lines) ->
            lines.filter { it.second.isNotEmpty() }
                .map { (box, words) -> MLText.TextLine(words.joinToString(" "), box) }
                .takeIf { it.isNotEmpty() }
                ?.let { MLText.Block(it, border) }
        })
    }

    private companion object {
        /** The Dart side sends ISO codes; Tesseract names its trained data otherwise. */
        val TESSERACT_LANGUAGES = mapOf("en" to "eng", "zh" to "chi_sim")
    }
}
