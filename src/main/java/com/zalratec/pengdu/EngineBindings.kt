/*
 * Owns one Flutter engine per host activity, along with the method channels that connect it to
 * native code. The constructor starts the engine from the named Dart entrypoint and registers
 * handlers: Dart can ask to move on through the delegate or ask to close the activity, and OCR
 * calls go to a separate handler. attach pushes content toward Dart on a channel chosen by page
 * type. detach destroys the engine and clears the handlers, so it belongs in the host's teardown.
 */
package com.zalratec.pengdu

import android.app.Activity
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

class EngineBindings(
    private val activity: Activity,
    delegate: EngineBindingsDelegate,
    entrypoint: String
) {
    private final val SHARE_CHANNEL = "com.example.pengdu/share"
    private final val PROCESS_TEXT_CHANNEL = "com.example.pengdu/analyze_content"
    private final val TRACK_EVENT_CHANNEL = "com.example.pengdu/track_event"
    private final val SHARE_FILE_CHANNEL = "com.example.pengdu/share_image"
    private final val OCR_CHANNEL = "com.example.pengdu/ocr"

    /**
     * Selects the channel and method that attach uses; only ParagraphPage carries book details.
     */
    enum class PageType {
        ParagraphPage,
        ParsePage,
        OCRPage
    }

    val engine: FlutterEngine
    val delegate: EngineBindingsDelegate
    private val analyzeChannel: MethodChannel

    private var shareMethodChannel: MethodChannel
    private var shareImageFileChannel: MethodChannel
    private var ocrChannel: MethodChannel

    init {
        engine = createAndRunEngine(activity, entrypoint)
        this.delegate = delegate
        analyzeChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger,
            PROCESS_TEXT_CHANNEL
        )

        // Dart sends "next" to move on from the analysis to the main screen.
        analyzeChannel.setMethodCallHandler { call, result ->
            if (call.method == "next") {
                this.delegate.onNext()
                result.success(null)
            } else {
                result.notImplemented()
            }
        }

        shareMethodChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger,
            SHARE_CHANNEL
        )

        shareImageFileChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger,
            SHARE_FILE_CHANNEL
        )

        // init is acknowledged with a null success and does nothing else. close posts finish to
        // the UI thread and replies success straight away, without waiting for the activity to
        // finish.
        shareImageFileChannel.setMethodCallHandler { call, result ->
            if (call.method == "init") {
                result.success(null)
            } else if (call.method == "close") {
                activity.runOnUiThread {
                    activity.finish()
                }
                result.success(null)
            } else {
                result.notImplemented()
            }
        }

        ocrChannel = MethodChannel(
          engine.dartExecutor.binaryMessenger,
          OCR_CHANNEL
        )
        ocrChannel.setMethodCallHandler(HWOCRMethodHandler())

    }

    // Sends the content to the Flutter channel that matches the page type.
    fun attach(
        content: String,
        type: PageType,
        bookId: String? = null,
        bookIdentifier: String? = null,
        chapterUrl: String? = null,
        cfi: String? = null
    ) {
        // ParsePage and OCRPage return right after their call, so any book arguments are ignored
        // for them.
        if (type == PageType.ParsePage) {
            shareMethodChannel.invokeMethod("share", content)
            return
        }

        if (type == PageType.OCRPage) {
            shareImageFileChannel.invokeMethod("analyze", content)
            return
        }

        // Book details go as a map only when bookId, bookIdentifier and chapterUrl are all
        // present, and cfi may be null inside that map. Otherwise Dart receives the bare string;
        // for example, a set bookId with a null chapterUrl sends only content.
        if (bookId != null && bookIdentifier != null && chapterUrl != null) {
            analyzeChannel.invokeMethod("setContent", mapOf(
                "content" to content,
                "bookId" to bookId,
                "bookIdentifier" to bookIdentifier,
                "chapterUrl" to chapterUrl,
                "cfi" to cfi
            ))
        } else {
            analyzeChannel.invokeMethod("setContent", content)
        }
    }

    /**
     * Called from the host's onDestroy; the engine cannot be used after this.
     */
    fun detach() {
        engine.destroy()
        analyzeChannel.setMethodCallHandler(null)
        shareMethodChannel.setMethodCallHandler(null)
        shareImageFileChannel.setMethodCallHandler(null)
        ocrChannel.setMethodCallHandler(null)
    }

    /**
     * The activity's application must be App, or the cast throws. The engine runs the named
     * function from main.dart in the app bundle and shares resources with other engines from the
     * same group.
     */
    private fun createAndRunEngine(activity: Activity, dartEntrypointName: String): FlutterEngine {
        val flutterApplication = activity.application as App
        val flutterLoader = FlutterInjector.instance().flutterLoader()

        val dartEntrypoint = DartExecutor.DartEntrypoint(
            flutterLoader.findAppBundlePath(),
            "package:flutter_pengdu/main.dart",
            dartEntrypointName
        )
        return flutterApplication.engineGroup.createAndRunEngine(activity.applicationContext, dartEntrypoint)
    }

    private fun getFlutterEngine(dartEntrypointName: String): FlutterEngine? {
        return FlutterEngineCache.getInstance()
            .get(dartEntrypointName);
    }
}
