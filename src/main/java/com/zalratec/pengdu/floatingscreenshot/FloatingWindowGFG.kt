/*
 * Shows a small bar with a camera button and a close button in an overlay window above other apps.
 * onCreate inflates the layout, adds it to WindowManager as an application overlay and wires the
 * listeners. The touch listeners on both buttons share onTouchHandle, which drags the bar
 * vertically from the position saved at ACTION_DOWN. The camera button opens CaptureActivity in a
 * new task and hides the bar for three seconds. Close stops the service and removes the view, and
 * onDestroy removes it only if it is still attached.
 */
package com.zalratec.pengdu.floatingscreenshot

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalratec.pengdu.R
import kotlin.math.abs

class FloatingWindowGFG : Service() {


    private var windowManager: WindowManager? = null
    /**
     * Created in onCreate; onTouchHandle changes its y and pushes it back through
     * updateViewLayout, so it must exist before any touch arrives.
     */
    private var floatWindowLayoutParam: WindowManager.LayoutParams? = null

    //Layout Type For Android SDK Version Above Oreo
    private var LAYOUT_TYPE = 0

    //View Variables
    private var floatView: ViewGroup? = null
    private var viewContainer: ConstraintLayout? = null
    private var cameraBtn: ImageButton? = null
    private var closeBtn: ImageButton? = null

    //Variables to save Window Location
    var x = 0.0
    /**
     * Window y offset captured at ACTION_DOWN; ACTION_MOVE adds the finger's travel to it.
     */
    var y = 0.0

    //Variables to save User Touch Location
    var px = 0.0
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; only py drives the drag and the click
     * check.
     */
    var py = 0.0

    private val mDisplayMetrics = DisplayMetrics()

    //This method handles the action when a touch event occurs on a view
    private fun onTouchHandle(v: View, event: MotionEvent): Boolean {
        // Returning false lets the button keep its own handling, so a tap without movement still
        // reaches its click listener; only a drag past touch slop consumes ACTION_UP.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                y = floatWindowLayoutParam!!.y.toDouble()
                px = event.rawX.toDouble()
                py = event.rawY.toDouble()
            }
            MotionEvent.ACTION_MOVE -> {
                // Only the vertical offset moves. With y = -200 at the press and the finger going
                // from rawY 900 to 1000, the new y is -200 + 100 = -100.
                floatWindowLayoutParam!!.y = (y + event.rawY - py).toInt()
                windowManager!!.updateViewLayout(floatView, floatWindowLayoutParam)
            }
            MotionEvent.ACTION_UP -> {
                // A press that dragged the bar ends here, so the button under the finger is not
                // clicked.
                if (abs(event.rawY - py) > ViewConfiguration.get(v.context).scaledTouchSlop) {
                    // Clearing the pressed state drops the highlight, and returning true consumes
                    // the up event.
                    v.isPressed = false
                    return true
                }
            }
        }
        return false
    }

    override fun onCreate() {
        super.onCreate()


        val metrics: DisplayMetrics = applicationContext.resources.displayMetrics
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels

        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutInflater =
            baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the window manager becomes its parent in addView.
        floatView = layoutInflater.inflate(R.layout.floating_layout, null) as ViewGroup
        closeBtn = floatView!!.findViewById(R.id.closeButton)
        cameraBtn = floatView!!.findViewById(R.id.cameraButton)

        LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        // Size is 118 by 53 density-independent units turned into pixels; at density 2.0 that is
        // 236 by 106 px. NOT_FOCUSABLE leaves key input with the app underneath.
        floatWindowLayoutParam = WindowManager.LayoutParams(
            (118 * metrics.density).toInt(),
            (53 * metrics.density).toInt(),
            LAYOUT_TYPE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        //Specify the view position
        floatWindowLayoutParam!!.gravity = Gravity.RIGHT

        //Initial offset of the view from its gravity position
        floatWindowLayoutParam!!.x = 0
        floatWindowLayoutParam!!.y = -200
        //Add the view to the window
        windowManager!!.addView(floatView, floatWindowLayoutParam!!)


        // Close both stops the service and detaches the overlay at once.
        closeBtn?.setOnClickListener {
            stopSelf()
            windowManager!!.removeView(floatView)
        }

        // Both buttons share onTouchHandle, so a drag that starts on either one moves the whole
        // bar.
        cameraBtn?.setOnTouchListener { v, event ->
            onTouchHandle(v, event)
        }
        closeBtn?.setOnTouchListener { v, event ->
            onTouchHandle(v, event)
        }
        cameraBtn?.setOnClickListener {
            startProjection()
            // The post is queued and the bar is then made invisible; it comes back 3000 ms later,
            // so it stays hidden while CaptureActivity opens.
            Handler().postDelayed(
                {
                    floatView!!.visibility = View.VISIBLE
                },
                3000
            )

            floatView!!.visibility = View.INVISIBLE
        }
    }

    private fun startProjection() {
        val incomingIntent = Intent(this, CaptureActivity::class.java)
        // A service has no activity task of its own, so starting an activity from it needs
        // NEW_TASK.
        incomingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(incomingIntent)
    }


    override fun onDestroy() {
        super.onDestroy()
        stopSelf()
        // The close button may already have removed the view
        if (floatView?.isAttachedToWindow == true) {
            windowManager!!.removeView(floatView)
        }
        Log.d("FloatingWidget", "Floating Window destroy")
    }

    /**
     * Returning null refuses binding; the service is only ever started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        private const val TAG = "ScreenCapture"
        private const val REQUEST_CODE = 100
        private const val DEBUG = true
    }
}
