/*
 * Checks the start path the platform takes: the manifest's application class is App, the launch
 * intent resolves to MainActivity, and once MainActivity is set up its engine is the one cached as
 * my_engine_id, running main.
 */
package com.zalratec.pengdu

import android.content.pm.PackageManager
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app as the Android host does, from the manifest, and prints each step. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appThenLauncherRunTheMainEngine() {
        // Robolectric creates the manifest's application before the test, so this cast fails if
        // the manifest names another class.
        val app = RuntimeEnvironment.getApplication() as App
        println("application ${app.javaClass.name} created; its engine group is ${app.engineGroup}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // resolveActivity returns null when nothing matches, which the !! turns into a test
        // failure.
        val launcher = app.packageManager.resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.name
        println("launcher activity: $launcher")
        assertEquals(MainActivity::class.java.name, launcher)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val engine = FlutterEngineCache.getInstance().get("my_engine_id")
        // assertSame rather than assertEquals: the activity must use the very instance in the
        // cache, so code that reads the cache talks to the same engine as the screen.
        assertSame(activity.flutterEngine, engine)
        val entrypoint = engine!!.dartExecutor.entrypoint!!
        println("${activity.javaClass.simpleName} resumed; engine cached as my_engine_id runs " +
            "${entrypoint.dartEntrypointFunctionName} from ${entrypoint.pathToBundle}")
        assertEquals("main", entrypoint.dartEntrypointFunctionName)
    }
}
