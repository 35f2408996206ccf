/*
 * Robolectric tests for the floating capture bar and the screen-capture consent flow. The first
 * test starts the bar service and drives the single window it adds: a drag moves it, and a drag
 * that ends does not count as a click. A click on the camera button hides the bar and starts
 * CaptureActivity, and the bar shows again within 3 s. The close button stops the service and
 * removes the window. consent() runs CaptureActivity to its consent request and feeds back a
 * result. Its returned service intent starts ScreenCaptureService, whose stop intent ends the
 * capture.
 */
package com.zalratec.pengdu.floatingscreenshot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.zalratec.pengdu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    private val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * single() throws unless the window manager holds exactly one view, so any test using this
     * fails if the service adds no window or more than one.
     */
    private fun bar(): View = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.single()

    @Test
    fun barDragsCapturesAndCloses() {
        val service = Robolectric.buildService(FloatingWindowGFG::class.java).create().get()
        val bar = bar()
        val camera = bar.findViewById<View>(R.id.cameraButton)
        // All events share one timestamp; only the raw y and the action differ between them.
        val now = SystemClock.uptimeMillis()
        // The bar moves with the finger, so the touch stays on the button while its screen y changes.
        fun touch(action: Int, rawY: Float) =
            camera.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, rawY, 0).apply { setLocation(5f, 5f) })
        touch(MotionEvent.ACTION_DOWN, 500f)
        touch(MotionEvent.ACTION_MOVE, 560f)
        // The drag from raw y 500 to 560 (60 pixels) must leave the live window parameters at y =
        // -140.
        assertEquals(-140, (bar.layoutParams as WindowManager.LayoutParams).y)
        // Lifting the finger after a drag is no click.
        touch(MotionEvent.ACTION_UP, 560f)
        // Runs the posted main-looper work, so a click posted by the up event would already have
        // started an activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)

        camera.performClick()
        assertEquals(View.INVISIBLE, bar.visibility)
        assertEquals(CaptureActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Advances the paused main-looper clock 3 s so a delayed task that shows the bar again can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(View.VISIBLE, bar.visibility)

        bar.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.isEmpty())
    }

    /**
     * setup() takes the activity through its lifecycle, which must request a result. The helper
     * answers that request and returns the next service started, or null if none.
     */
    private fun consent(resultCode: Int, data: Intent?): Intent? {
        val activity = Robolectric.buildActivity(CaptureActivity::class.java).setup().get()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
        return shadowOf(app).nextStartedService
    }

    @Test
    fun grantedConsentCapturesUntilStopped() {
        // What the system consent screen returns on a device: the projection's binder.
        val granted = Intent().putExtras(Bundle().apply {
            putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder())
        })
        val start = consent(Activity.RESULT_OK, granted)!!
        // Flags 0 and start id 1; the stop command below uses start id 2.
        val controller = Robolectric.buildService(ScreenCaptureService::class.java, start).create().startCommand(0, 1)
        val shadow = shadowOf(controller.get())
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, controller.get().foregroundServiceType)
        assertFalse(shadow.isStoppedBySelf)
        val displays = app.getSystemService(DisplayManager::class.java)
        // A second display beside the default one shows that the capture made a virtual display.
        // The count of 1 after the stop shows it was released.
        assertEquals(2, displays.displays.size)

        controller.withIntent(ScreenCaptureService.getStopIntent(app)).startCommand(0, 2)
        assertTrue(shadow.isStoppedBySelf)
        assertEquals(1, displays.displays.size)
    }

    @Test
    fun refusedConsentStartsNothing() {
        // A cancelled consent with no data must start no service.
        assertNull(consent(Activity.RESULT_CANCELED, null))
    }
}
