/*
 * Handles the Flutter method channel call "hwocr". It reads image bytes, a language and a
 * paragraph flag, decodes the bytes into a frame and runs Huawei ML Kit local text recognition on
 * it asynchronously. The recognised text is flattened into HWOCResultEntity records, one per block
 * or one per line, wrapped in BaseResult and sent back as a JSON string. Every reply, errors
 * included, goes through result.success, so the Dart side always receives JSON and must check its
 * success field (1 or 0). The analyzer field is written by setAnalyzer and read by ocr, so
 * setAnalyzer must run first on each call.
 */
package com.zalratec.pengdu

import android.graphics.BitmapFactory
import android.util.Log
import com.google.gson.Gson
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.text.MLLocalTextSetting
import com.huawei.hms.mlsdk.text.MLText
import com.huawei.hms.mlsdk.text.MLTextAnalyzer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.IOException

class HWOCRMethodHandler: MethodChannel.MethodCallHandler {

    private var analyzer: MLTextAnalyzer? = null

    /**
     * Only "hwocr" is handled; any other method name returns without using result.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "hwocr") {
            receiveParamsThenOCR(call, result)
        }
    }

    private fun receiveParamsThenOCR(call: MethodCall, result: MethodChannel.Result) {
        //读取参数
        val bitmapBytes = call.argument<ByteArray>("imageData")
        val language = call.argument<String>("language")
        // A missing isParagraph defaults to line-level output.
        val isParagraph = call.argument<Boolean>("isParagraph") ?: false

        // Without image bytes or a language, nothing is analysed and an error JSON with message
        // "params error" is returned.
        if (bitmapBytes != null && language != null) {
            // A new analyzer is built for every call; each call stops its own when answered.
            setAnalyzer(language = language)
            val frame = frameFromBitmap(bitmapBytes)
            ocr(frame, isParagraph, result)
        } else {
            respondError("params error", result)
        }
    }

    /**
     * Replaces the analyzer field with a local-text analyzer for the given language; the previous
     * analyzer is not stopped here, because ocr's listeners stop the one they captured.
     */
    private fun setAnalyzer(language: String) {
        val setting: MLLocalTextSetting? = MLLocalTextSetting.Factory()
            .setOCRMode(1)
            .setLanguage(language)
            .create()
        Log.v("MLLocalTextSetting", setting?.language)
        analyzer = MLAnalyzerFactory.getInstance().getLocalTextAnalyzer(setting)
    }

    private fun ocr(frame: MLFrame, isParagraph: Boolean, result: MethodChannel.Result) {
        // Copied to a local so each listener stops the analyzer that ran this frame, even if a
        // later call has replaced the field in the meantime.
        val analyzer = this.analyzer
        val task = analyzer?.asyncAnalyseFrame(frame)
        // Success and failure both answer the call and release its analyzer after handling.
        task?.addOnSuccessListener(OnSuccessListener<MLText> {
            Log.v("OnSuccessListener", Gson().toJson(it))
            // The reply is sent before release, so the Dart side gets its answer first.
            sendResultJson(it, isParagraph, result)
            release(analyzer)
        })?.addOnFailureListener {
            it.printStackTrace()
            respondError("error", result)
            release(analyzer)
        }
    }

    /**
     * Both modes build the same record shape: paragraph mode emits one record per block with
     * isVertical forced to false, and line mode emits one record per line inside each block,
     * carrying that line's own vertical flag.
     */
    private fun sendResultJson(mlText: MLText, isParagraph: Boolean, result: MethodChannel.Result) {
        var responseRecognitions = ArrayList<HWOCResultEntity>()

        if (isParagraph) {
            for (block in mlText.blocks) {
                var points = ""
                // Vertices are joined as x,y pairs into one comma list, e.g. (10,20),(30,20) gives
                // "10,20,30,20"; no comma follows the last vertex, and no vertices give an empty
                // string.
                for (i in 0..(block.vertexes.size - 1)) {
                    var vertex = block.vertexes[i]
                    points += vertex.x.toString() + ","
                    points += vertex.y.toString()
                    if (i != block.vertexes.size - 1) {
                        points += ","
                    }
                }
                responseRecognitions.add(HWOCResultEntity(
                    text = block.stringValue,
                    points = points,
                    isVertical = false,
                    width = block.border.width(),
                    height = block.border.height(),
                    left = block.border.left,
                    right = block.border.right,
                    top = block.border.top,
                    bottom = block.border.bottom
                ))
            }
        } else {
            for (block in mlText.blocks) {
                for (line in block.contents) {
                    var points = ""
                    for (i in 0..(line.vertexes.size - 1)) {
                        var vertex = line.vertexes[i]
                        points += vertex.x.toString() + ","
                        points += vertex.y.toString()
                        if (i != line.vertexes.size - 1) {
                            points += ","
                        }
                    }

                    responseRecognitions.add(HWOCResultEntity(
                        text = line.stringValue,
                        points = points,
                        isVertical = line.isVertical,
                        width = line.border.width(),
                        height = line.border.height(),
                        left = line.border.left,
                        right = line.border.right,
                        top = line.border.top,
                        bottom = line.border.bottom
                    ))
                }
            }
        }

        respondSuccess(responseRecognitions, result)
    }

    private fun frameFromBitmap(imageData: ByteArray): MLFrame {
        // BitmapFactory returns null when the bytes are not a decodable image.
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)

        return MLFrame.fromBitmap(bitmap)
    }

    private fun respondSuccess(resultObject: ArrayList<HWOCResultEntity>?, result: MethodChannel.Result) {
        // sendResultJson always passes a list, so an empty recognition still replies with
        // success=1 and an empty lines array.
        if (resultObject != null) {
            var responseMsg = BaseResult(
                success = 1,
                message = "success",
                lines = resultObject
            )
            result.success(Gson().toJson(responseMsg))
        } else {
            respondError("error", result)
        }
    }

    private fun respondError(errorMsg: String, result: MethodChannel.Result) {
        val responseMsg = BaseResult(
            success = 0,
            message = errorMsg,
            lines = null
        )
        // Errors are sent through success rather than result.error, with lines set to null.
        result.success(Gson().toJson(responseMsg))
    }

    private fun release(analyzer: MLTextAnalyzer?) {
        analyzer?.apply {
            // stop() may throw IOException; it is caught and printed so the listener that already
            // replied finishes normally.
            try {
                stop()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
