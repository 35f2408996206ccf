/*
 * Hosts a Flutter screen that analyses text handed in from elsewhere. The launching intent is
 * sorted into selected text, a share, or an in-app request carrying book details, and the chosen
 * content goes to the engine through EngineBindings. The engine comes from those bindings and is
 * torn down in onDestroy, and a Dart request to move on opens MainActivity.
 */
package com.zalratec.pengdu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.linkedin.urls.detection.UrlDetector
import com.linkedin.urls.detection.UrlDetectorOptions
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class AnalyzeFlutterActivity : FlutterActivity(), EngineBindingsDelegate {

    /**
     * Built on first access, normally when FlutterActivity calls provideFlutterEngine inside
     * super.onCreate, so the engine is running before handleIntent sends content.
     */
    private val engineBindings: EngineBindings by lazy {
        EngineBindings(this, this, "analyzeTextMain")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        engineBindings.detach()
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine {
        return engineBindings.engine
    }

    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_PROCESS_TEXT == action) {
            val text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString()
            // Text that is empty once spaces and control characters (codes up to ' ') are trimmed
            // sends nothing.
            if (text.trim { it <= ' ' }.isEmpty()) {
                return
            }

            engineBindings.attach(
                text,
                EngineBindings.PageType.ParagraphPage
            )
        } else if (Intent.ACTION_SEND == action) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            val title = intent.getStringExtra(Intent.EXTRA_TITLE)
            val subject = intent.getStringExtra(Intent.EXTRA_SUBJECT)
            // Each missing extra becomes a single space, so content is never empty. For example, a
            // text with no title or subject is sent as that text followed by two spaces.
            val content = StringBuilder()
                .append(text ?: " ")
                .append(title ?: " ")
                .append(subject ?: " ")
                .toString()
            val urls = UrlDetector(content, UrlDetectorOptions.Default).detect()
            // When URLs are found, the first one whose scheme is http, https or empty opens the
            // parse page, and if none qualifies nothing is sent. Content that mentions http but
            // has no detected URL falls through to the paragraph page.
            if (content.contains("http")) {
                if (urls.isNotEmpty()) {
                    for (url in urls) {
                        val protocol = url.scheme
                        if (protocol == "http" || protocol == "https" || protocol.isEmpty()) {
                            engineBindings.attach(
                                url.fullUrl,
                                EngineBindings.PageType.ParsePage
                            )
                            return;
                        }
                    }
                    return;
                }
            }

            // Handle other types of data
            engineBindings.attach(
                content,
                EngineBindings.PageType.ParagraphPage
            )
        } else {
            // Any other action is treated as an in-app request. Without content it sends nothing,
            // and the book fields are passed on as given, possibly null.
            val content = intent.getStringExtra("com.example.pengdu.CONTENT")
            val bookId = intent.getStringExtra("bookId")
            val bookIdentifier = intent.getStringExtra("bookIdentifier")
            val chapterUrl = intent.getStringExtra("chapterUrl")
            val cfi = intent.getStringExtra("cfi")

            if (content != null) {
                engineBindings.attach(
                    content,
                    EngineBindings.PageType.ParagraphPage,
                    bookId,
                    bookIdentifier,
                    chapterUrl,
                    cfi
                )
            }
        }
    }

    override fun onNext() {
        startActivity(Intent(this@AnalyzeFlutterActivity, MainActivity::class.java))
    }



}
