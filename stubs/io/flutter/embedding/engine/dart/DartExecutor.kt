// Stand-in for the Flutter engine's Dart executor: remembers the entrypoint the engine runs.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()

    /** The entrypoint Dart runs at; null before the engine starts and after it is destroyed. */
    var entrypoint: DartEntrypoint? = null
        private set

    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        entrypoint = dartEntrypoint
    }

    internal fun stop() {
        entrypoint = null
    }

    class DartEntrypoint(
        val pathToBundle: String,
        val dartEntrypointLibrary: String?,
        val dartEntrypointFunctionName: String
    ) {
        constructor(pathToBundle: String, dartEntrypointFunctionName: String) :
            this(pathToBundle, null, dartEntrypointFunctionName)
    }
}
