/*
 * Prepares Flutter once per process. Loading finishes synchronously before the engine group is
 * built, and EngineBindings later spawns each activity's engine from that group.
 */
package com.zalratec.pengdu

import android.app.Application
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngineGroup

class App : Application() {
    lateinit var engineGroup: FlutterEngineGroup

    override fun onCreate() {
        super.onCreate()
        val loader = FlutterInjector.instance().flutterLoader()
        loader.startInitialization(this@App)
        loader.ensureInitializationComplete(this@App, null)
        engineGroup = FlutterEngineGroup(this@App)
    }
}
