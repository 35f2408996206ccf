// Stand-in for the Flutter engine group: creates engines and starts each at its Dart entrypoint.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Unlike Flutter's group, this never initializes the loader; creating an engine beforehand throws.
 */
class FlutterEngineGroup(context: Context) {

    fun createAndRunEngine(context: Context, dartEntrypoint: DartExecutor.DartEntrypoint): FlutterEngine {
        check(FlutterInjector.instance().flutterLoader().initialized()) {
            "The FlutterLoader must be initialized before an engine is created"
        }
        val engine = FlutterEngine(context)
        engine.dartExecutor.executeDartEntrypoint(dartEntrypoint)
        return engine
    }

    fun createAndRunDefaultEngine(context: Context): FlutterEngine = createAndRunEngine(
        context,
        DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main")
    )
}
