/*
 * Sends the ocr channel's hwocr method a PNG drawn in memory with AWT and parses the JSON string
 * that comes back. The reply holds success as 1 or 0 and, when recognition works, a lines array
 * whose entries carry text, left, top, right, bottom, width and a points string of comma-separated
 * corner coordinates. The cases cover line mode, paragraph mode, a failing recognizer and missing
 * image bytes.
 */
package com.zalratec.pengdu

import android.content.Intent
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class OcrTest {
    /**
     * Only the engine is used; the empty intent carries no content to analyze.
     */
    private val engine: FlutterEngine = Robolectric.buildActivity(AnalyzeFlutterActivity::class.java, Intent())
        .setup().get().flutterEngine!!

    /** Two lines of black text on white, 400 by 120 px. */
    private val twoLines: ByteArray = BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB).let { image ->
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 400, 120)
            color = Color.BLACK
            // The font must be installed on the machine running the tests; otherwise AWT falls
            // back to another font, which can move the boxes checked below.
            font = Font("DejaVu Sans", Font.PLAIN, 32)
            // A 32-point line with its baseline at y 45 has its top near 20, inside the 10..30 the
            // test allows, and x 10 falls in 5..20; the second baseline at 95 leaves a gap between
            // the lines.
            drawString("Hello World", 10, 45)
            drawString("Second line", 10, 95)
        }
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun ocr(arguments: Map<String, Any>): JsonObject {
        val reply = engine.callFromDart("com.example.pengdu/ocr", "hwocr", arguments)
        // The reply value is a JSON string, not a map.
        return JsonParser.parseString(reply.value as String).asJsonObject
    }

    @Test
    fun linesComeBackWithTextAndBoxes() {
        val result = ocr(mapOf("imageData" to twoLines, "language" to "en", "isParagraph" to false))
        assertEquals(1, result["success"].asInt)
        val lines = result["lines"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("Hello World", "Second line"), lines.map { it["text"].asString })
        val (first, second) = lines
        // Lines come back top to bottom and do not overlap.
        assertTrue(first["bottom"].asInt <= second["top"].asInt)
        assertTrue(first["left"].asInt in 5..20 && first["top"].asInt in 10..30)
        assertEquals(first["right"].asInt - first["left"].asInt, first["width"].asInt)
        // points begins with the top-left and then the top-right corner, as left,top,right,top.
        val corners = first["points"].asString.split(",").map(String::toInt)
        assertEquals(listOf(first["left"], first["top"], first["right"], first["top"]).map { it.asInt }, corners.take(4))
    }

    @Test
    fun paragraphModeGivesOneBlock() {
        val result = ocr(mapOf("imageData" to twoLines, "language" to "en", "isParagraph" to true))
        val block = result["lines"].asJsonArray.single().asJsonObject
        assertEquals("Hello World\nSecond line", block["text"].asString)
    }

    @Test
    fun failedRecognitionIsAnError() {
        // The recognizer has no model for this language, so recognition fails.
        assertEquals(0, ocr(mapOf("imageData" to twoLines, "language" to "xx"))["success"].asInt)
    }

    @Test
    fun missingImageIsAParamsError() {
        // Leaving out imageData gives success 0 with this message, and no other argument is needed
        // to reach it.
        val result = ocr(mapOf("language" to "en"))
        assertEquals(0, result["success"].asInt)
        assertEquals("params error", result["message"].asString)
    }
}
