/*
 * Asks the user for screen-capture consent whenever the activity is created or handed a new
 * intent, and passes a granted result on to ScreenCaptureService. The result launcher is
 * registered in onCreate before the first startProjection call, since startProjection launches
 * through it. On consent the result code and data go into the service's start intent and the
 * activity finishes two seconds later. On any other result it finishes at once.
 */
package com.zalratec.pengdu.floatingscreenshot

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import com.zalratec.pengdu.R

class CaptureActivity : AppCompatActivity() {
    private var recording = false
    /**
     * Assigned in onCreate before startProjection first uses it; reading it before that assignment
     * throws, because the property is still uninitialized.
     */
    private lateinit var captureLauncher: ActivityResultLauncher<Intent>

    private val floatView: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Orientation stops following the device sensor while the consent prompt is on screen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        setContentView(R.layout.activity_capture)

        captureLauncher =
            registerForActivityResult(StartActivityForResult()) { result ->
                Log.d("channelv", "onCaptureResult: " + result.resultCode)
                // A refused or cancelled consent starts no service and finishes the activity at
                // once.
                if (result.resultCode == Activity.RESULT_OK) {
                    Log.d("channelv", "start ScreenCaptureService")
                    // The consent result reaches the service only through the intent built by
                    // ScreenCaptureService.getStartIntent, carrying RESULT_OK and the returned
                    // data.
                    startService(
                        ScreenCaptureService.getStartIntent(
                            this, Activity.RESULT_OK, result.data
                        )
                    )

                    // The activity stays open for 2000 ms after the service is started and only
                    // then finishes.
                    stopActvity()
                } else {
                    finish()
                }
            }

        startProjection()
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * When an existing instance receives a new intent, consent is asked for again rather than
     * reusing an earlier result.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        startProjection()
    }

    /**
     * Builds the system consent intent and launches it through captureLauncher; the user's answer
     * arrives in the callback registered in onCreate.
     */
    private fun startProjection() {
        val mProjectionManager =
            (getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
        val captureIntent = mProjectionManager.createScreenCaptureIntent()
        captureLauncher.launch(captureIntent)
    }

    private fun stopActvity() {

        // The handler uses the looper of the thread that creates it, here the main thread, so
        // finish runs there after 2000 ms.
        val handler = Handler()
        handler.postDelayed(
            {
                finish()
            },
            2000
        )

    }

    private fun stopProjection() {
        startService(
            ScreenCaptureService.getStopIntent(
                this
            )
        )
    }


}
