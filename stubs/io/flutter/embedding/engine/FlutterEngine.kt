// Stand-in for a Flutter engine: no Dart VM runs; it keeps the entrypoint it was started at and
// one messenger that carries the method calls both ways.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()

    fun destroy() {
        dartExecutor.stop()
    }
}
