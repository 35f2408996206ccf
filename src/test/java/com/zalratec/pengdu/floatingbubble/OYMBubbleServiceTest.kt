/*
 * Drives OYMBubbleService under Robolectric: creates it, finds the overlay window it adds, taps
 * the bubble's buttons through Compose semantics and drags the bubble with touch events. Taps are
 * checked by the method names that reach Dart on the floatingscreenshot channel of the engine
 * MainActivity leaves in the cache, and by the overlay windows the shadow window manager still
 * holds. Time moves only when idle advances the paused main looper, which makes delays exact to
 * the millisecond.
 */
package com.zalratec.pengdu.floatingbubble

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.zalratec.pengdu.MainActivity
import com.zalratec.pengdu.sentToDart
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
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
class OYMBubbleServiceTest {
    /**
     * Clearing the cached entry makes MainActivity build a fresh engine for each test instance, so
     * messages from an earlier test do not show up; the service is created after it and finds this
     * engine in the cache.
     */
    private val engine: FlutterEngine = FlutterEngineCache.getInstance().put("my_engine_id", null).let {
        Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
    }
    private val service = Robolectric.buildService(OYMBubbleService::class.java).create().get()
    private val windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Runs everything due within that many milliseconds on the paused main looper and moves its
     * clock forward by that much.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Only overlay windows count; any other window the shadow records is ignored.
     */
    private fun shownViews(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views
        .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    private fun composeRoot(): ViewRootForTest {
        // Depth-first search for the first view that is a Compose root under the overlay's decor
        // view.
        fun find(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Gives the composition time to lay out and build its semantics before the search.
        idle(50)
        // single fails unless exactly one overlay is showing.
        return find(shownViews().single())!!
    }

    private fun tap(description: String) {
        // Merged semantics carry each icon's description up to its button node, which holds the
        // OnClick action.
        val node = composeRoot().semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .single { description in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun screenshotCalls() =
        engine.sentToDart().filter { it.first == "com.example.pengdu/floatingscreenshot" }.map { it.second }

    @Test
    fun screenshotHidesTheBubbleFor800Milliseconds() {
        tap("Camera Icon")
        // The camera sends makeScreenshot and removes the overlay right away.
        assertEquals(listOf("makeScreenshot"), screenshotCalls())
        assertTrue(shownViews().isEmpty())
        // Still hidden after 799 ms, and the next millisecond brings it back, so the bubble is
        // hidden for exactly 800 ms.
        idle(799)
        assertTrue(shownViews().isEmpty())
        idle(1)
        assertEquals(1, shownViews().size)
    }

    @Test
    fun refreshDismissesTheOverlayAndCloseStopsTheService() {
        tap("Refresh Icon")
        assertEquals(listOf("dismissOverlay"), screenshotCalls())
        tap("Close Icon")
        assertEquals(listOf("dismissOverlay", "exitScreenshotMode"), screenshotCalls())
        assertTrue(shownViews().isEmpty())
        // Close removes the overlay and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun dragKeepsTheBubbleInsideTheVisibleFrame() {
        val view = composeRoot().view
        val params = view.rootView.layoutParams as WindowManager.LayoutParams
        // The visible display frame bounds where the bubble may move.
        val frame = Rect().also(view::getWindowVisibleDisplayFrame)
        val downTime = SystemClock.uptimeMillis()
        fun drag(action: Int, offset: Float) {
            // Every event shares one down time, so together they form a single gesture moving
            // diagonally from (20, 20) by offset.
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 20 + offset, 20 + offset, 0))
            idle(20)
        }
        drag(MotionEvent.ACTION_DOWN, 0f)
        // Ten moves of 100 px push far past the frame, so the position clamps to frame size minus
        // bubble size; a frame 480 wide with a bubble 150 wide gives x 330.
        for (step in 1..10) drag(MotionEvent.ACTION_MOVE, step * 100f)
        assertEquals(frame.width() - view.rootView.width, params.x)
        assertEquals(frame.height() - view.rootView.height, params.y)
        // Moving back to -1000 overshoots the other way, and the position clamps at 0, 0.
        for (step in 9 downTo -10) drag(MotionEvent.ACTION_MOVE, step * 100f)
        drag(MotionEvent.ACTION_UP, -1000f)
        assertEquals(0, params.x)
        assertEquals(0, params.y)
    }
}
