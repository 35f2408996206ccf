// Stand-in for the Flutter engine's messenger: carries method calls between the app and the Dart
// side that no engine runs here. Calls toward Dart are kept in order (and logged) for the Dart side
// to read; a call from the Dart side reaches the handler set on its channel.
package io.flutter.plugin.common

import android.util.Log

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Every call the app invoked toward Dart, oldest first, as (channel name, call). */
    val sentToDart = mutableListOf<Pair<String, MethodCall>>()

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun sendToDart(channel: String, call: MethodCall) {
        Log.d("BinaryMessenger", "to Dart on $channel: ${call.method}(${call.arguments})")
        sentToDart.add(channel to call)
    }

    /** What Dart's invokeMethod does: a channel with no handler answers notImplemented. */
    fun callFromDart(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel]
        if (handler == null) result.notImplemented() else handler.onMethodCall(call, result)
    }
}
