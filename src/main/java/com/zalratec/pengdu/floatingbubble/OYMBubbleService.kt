/*
 * Shows a draggable Compose floating bubble and passes its button actions to a Flutter engine,
 * taken from FlutterEngineCache by id, over one method channel. A screenshot hides the bubble,
 * asks Dart to capture, then shows the bubble again 800 ms later through one pending Runnable on
 * the main-thread handler. Closing and onDestroy both cancel that Runnable before hiding the
 * window. If no engine is cached, the channel calls are skipped.
 */
package com.zalratec.pengdu.floatingbubble

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.Gravity
import androidx.compose.ui.Modifier
import com.github.talbetec.compose.window.ComposeFloatingWindow
import com.github.talbetec.compose.window.dragFloatingWindow
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

class OYMBubbleService : Service() {

    companion object {
        private const val TAG = "OYMBubbleService"
    }

    private var floatingWindow: ComposeFloatingWindow? = null
    /**
     * The single delayed re-show. It is kept so a later screenshot, close or destroy can cancel
     * it.
     */
    private var restoreWindowRunnable: Runnable? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        floatingWindow = ComposeFloatingWindow(applicationContext).apply {
            windowParams.gravity = Gravity.END
            windowParams.x = 0
            windowParams.y = -200
        }

        floatingWindow?.setContent {
            // Dragging the bubble moves the whole floating window.
            val modifier = Modifier.dragFloatingWindow()
            // The three callbacks are, in order: screenshot, dismiss overlay, and exit and close.
            MyFloatingUI(
                modifier,
                { makeScreenShot() },
                { dismissFlutterOverlay() },
                {
                    // Flutter is told to leave screenshot mode before the service stops itself.
                    exitScreenshotMode()
                    closeSelf()
                },
            )
        }
        floatingWindow?.show()
    }

    private fun getFlutterEngine(): FlutterEngine? {
        // Returns null unless an engine was stored under this id.
        return FlutterEngineCache.getInstance().get("my_engine_id")
    }

    /** 只关闭 Flutter overlay，不关闭气泡窗口 */
    private fun dismissFlutterOverlay() {
        getFlutterEngine()?.let { engine ->
            val methodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "com.example.pengdu/floatingscreenshot")
            methodChannel.invokeMethod("dismissOverlay", null)
        }
    }

    private fun makeScreenShot() {
        // Hidden first so the bubble is not in the captured image.
        floatingWindow?.hide()

        getFlutterEngine()?.let { engine ->
            val methodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "com.example.pengdu/floatingscreenshot")
            methodChannel.invokeMethod("makeScreenshot", null)
            // Cancelling the earlier pending show means quick repeated taps bring the bubble back
            // only once, 800 ms after the last tap.
            restoreWindowRunnable?.let { runnable ->
                mainHandler.removeCallbacks(runnable)
            }
            val runnable = Runnable {
                floatingWindow?.show()
            }
            restoreWindowRunnable = runnable

            mainHandler.postDelayed(runnable, 800)
        }
    }

    private fun exitScreenshotMode() {
        getFlutterEngine()?.let { engine ->
            val methodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "com.example.pengdu/floatingscreenshot")
            methodChannel.invokeMethod("exitScreenshotMode", null)
        }
    }

    private fun closeSelf() {
        restoreWindowRunnable?.let { runnable ->
            mainHandler.removeCallbacks(runnable)
        }
        // Cleared so onDestroy does not try to cancel it a second time.
        restoreWindowRunnable = null
        floatingWindow?.hide()
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()

        restoreWindowRunnable?.let { runnable ->
            mainHandler.removeCallbacks(runnable)
        }
        restoreWindowRunnable = null
        floatingWindow?.hide()
        // Dropped so any callback that runs later finds no window and does nothing.
        floatingWindow = null

        Log.d(TAG, "Floating Window destroy")
    }
}
