/*
 * callFromDart and sentToDart wrap the engine's binary messenger, which here offers a callFromDart
 * entry and a sentToDart record. Each call gets a fresh Reply, whose fields the test reads
 * afterwards.
 */
package com.zalratec.pengdu

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Plays the Dart side of an engine: calls the app's channel handlers and reads what it sent. */
class Reply : MethodChannel.Result {
    /**
     * Set only by success; answered tells a success with a null value apart from no reply at all.
     */
    var value: Any? = null
    var answered = false
    var notImplemented = false

    override fun success(result: Any?) {
        value = result
        answered = true
    }

    /**
     * An error reply fails the test at once instead of being recorded.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        throw AssertionError("error $errorCode: $errorMessage")
    }

    override fun notImplemented() {
        notImplemented = true
    }
}

fun FlutterEngine.callFromDart(channel: String, method: String, arguments: Any? = null): Reply =
    Reply().also { dartExecutor.binaryMessenger.callFromDart(channel, MethodCall(method, arguments), it) }

fun FlutterEngine.sentToDart(): List<Triple<String, String, Any?>> =
    dartExecutor.binaryMessenger.sentToDart.map { (channel, call) -> Triple(channel, call.method, call.arguments) }
