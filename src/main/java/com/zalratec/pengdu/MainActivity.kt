package com.zalratec.pengdu

import android.content.Context
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

/**
 * The launcher: runs the main engine at the default entrypoint from App's engine group and keeps it
 * cached, so OYMBubbleService reaches the same engine.
 */
class MainActivity : FlutterActivity() {

    override fun provideFlutterEngine(context: Context): FlutterEngine {
        val cache = FlutterEngineCache.getInstance()
        // A cached engine is reused, so recreating the activity keeps the same engine. Other
        // components find it by ENGINE_ID.
        return cache.get(ENGINE_ID)
            ?: (application as App).engineGroup.createAndRunDefaultEngine(context).also {
                cache.put(ENGINE_ID, it)
            }
    }

    companion object {
        /**
         * The tests repeat this ID as a literal, so they must change with it.
         */
        const val ENGINE_ID = "my_engine_id"
    }
}
