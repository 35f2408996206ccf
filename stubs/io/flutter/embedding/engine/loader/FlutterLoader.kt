// Stand-in for the Flutter engine's loader: no native library or Dart bundle is loaded, it only
// keeps the order the engine demands (start, then complete, before any engine is created).
package io.flutter.embedding.engine.loader

import android.content.Context

class FlutterLoader {
    private var started = false
    private var complete = false

    fun startInitialization(applicationContext: Context) {
        started = true
    }

    fun ensureInitializationComplete(applicationContext: Context, args: Array<String>?) {
        check(started) { "ensureInitializationComplete must be called after startInitialization" }
        complete = true
    }

    fun initialized(): Boolean = complete

    fun findAppBundlePath(): String = "flutter_assets"
}
