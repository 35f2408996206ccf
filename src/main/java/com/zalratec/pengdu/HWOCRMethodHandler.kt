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
    private var resultHandler: MethodChannel.Result? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only the latest call's result is kept, so a reply for an earlier call goes to whichever
        // call arrived last.
        resultHandler = result
        // Methods other than "hwocr" are never answered.
        if (call.method == "hwocr") {
            receiveParamsThenOCR(call)
        }
    }

    private fun receiveParamsThenOCR(call: MethodCall) {
        //读取参数
        val bitmapBytes = call.argument<ByteArray>("imageData")
        val language = call.argument<String>("language")
        val isParagraph = call.argument<Boolean>("isParagraph") ?: false

        // Missing image bytes or language gets a params error; a missing isParagraph just means
        // false.
        if (bitmapBytes != null && language != null) {
            // A new analyzer is built for every call, replacing the previous one.
            setAnalyzer(language = language)
            val frame = frameFromBitmap(bitmapBytes)
            ocr(frame, isParagraph)
        } else {
            respondError("params error")
        }
    }

    private fun setAnalyzer(language: String) {
        val setting: MLLocalTextSetting? = MLLocalTextSetting.Factory()
            .setOCRMode(1)
            .setLanguage(language)
            .create()
        Log.v("MLLocalTextSetting", setting?.language)
        analyzer = MLAnalyzerFactory.getInstance().getLocalTextAnalyzer(setting)
    }

    private fun ocr(frame: MLFrame, isParagraph: Boolean) {
        val task = analyzer?.asyncAnalyseFrame(frame)
        // Success and failure both release the analyzer after handling.
        task?.addOnSuccessListener(OnSuccessListener<MLText> {
            Log.v("OnSuccessListener", Gson().toJson(it))
            sendResultJson(it, isParagraph)
            release()
        })?.addOnFailureListener {
            it.printStackTrace()
            release()
        }
    }

    private fun sendResultJson(mlText: MLText, isParagraph: Boolean) {
        var responseRecognitions = ArrayList<HWOCResultEntity>()

        // Paragraph mode gives one entity per block with isVertical always false; otherwise one
        // entity per line, keeping the line's own isVertical.
        if (isParagraph) {
            for (block in mlText.blocks) {
                var points = ""
                // Vertices flatten to "x,y,x,y"; two vertices (1,2),(3,4) give "1,2,3,4", and none
                // gives "".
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

        respondSuccess(responseRecognitions)
    }

    private fun frameFromBitmap(imageData: ByteArray): MLFrame {
        // Bytes must be an encoded image format that BitmapFactory can decode.
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)

        return MLFrame.fromBitmap(bitmap)
    }

    /**
     * Both success and error replies go through result.success as JSON; callers must check the
     * success field.
     */
    private fun respondSuccess(resultObject: ArrayList<HWOCResultEntity>?) {
        if (resultObject != null) {
            var responseMsg = BaseResult(
                success = 1,
                message = "success",
                lines = resultObject
            )
            // The list is serialized as "lines" inside the BaseResult JSON.
            resultHandler?.success(Gson().toJson(responseMsg))
        } else {
            respondError("error")
        }
    }

    private fun respondError(errorMsg: String) {
        val responseMsg = BaseResult(
            success = 0,
            message = errorMsg,
            lines = null
        )
        resultHandler?.success(Gson().toJson(responseMsg))
    }

    private fun release() {
        analyzer?.apply {
            try {
                stop()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
