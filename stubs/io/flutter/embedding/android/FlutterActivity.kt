// Stand-in for the Flutter engine's activity: takes its engine from provideFlutterEngine and shows
// a plain view where the engine would draw.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import io.flutter.embedding.engine.FlutterEngine

/**
 * When provideFlutterEngine gives null, flutterEngine stays null here, unlike Flutter, which then
 * creates its own engine.
 */
open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = provideFlutterEngine(this)
        setContentView(View(this))
    }

    open fun provideFlutterEngine(context: Context): FlutterEngine? = null
}
