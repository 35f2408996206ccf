// Stand-in for the Flutter engine's method call: a method name and its arguments.
package io.flutter.plugin.common

/**
 * Unlike Flutter's argument, which throws ClassCastException for arguments that are neither a map
 * nor a JSONObject, this returns null.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /** Reads a key of map arguments; null when absent or when the arguments are no map. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
