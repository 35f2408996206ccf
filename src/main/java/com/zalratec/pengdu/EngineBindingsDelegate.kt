/*
 * Lets EngineBindings tell its host that Dart asked to move on.
 */
package com.zalratec.pengdu

interface EngineBindingsDelegate {
    fun onNext()
}
