/*
 * onStartCommand either tears everything down when the stop extra is set or, when no projection is
 * held yet, goes to the foreground, turns the result code and data into a MediaProjection and
 * starts capturing. mediaProjection, virtualDisplay and imageReader are set together in
 * startCapture and released together in stopProjection. stopProjection runs on a stop intent, on
 * the projection's own onStop and in onDestroy. The projection callback, the reader listener and
 * the virtual display all run on the main looper.
 */
package com.zalratec.pengdu.floatingscreenshot

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.zalratec.pengdu.R
import java.io.File

/**
 * Foreground service that holds the screen-capture grant from CaptureActivity, mirrors the screen
 * into an ImageReader and saves a captured frame as a PNG file among the app's files.
 */
class ScreenCaptureService : Service() {
    /**
     * Non-null from startCapture until stopProjection; while it is set, onStartCommand ignores
     * further start intents.
     */
    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop intent wins over everything else; a null intent, or a start while a projection is
        // already held, changes nothing.
        if (intent?.getBooleanExtra(EXTRA_STOP, false) == true) {
            stopProjection()
            stopSelf()
        } else if (intent != null && mediaProjection == null) {
            // Android 10 and later hand out a projection only to a service already in the
            // foreground as a media projection.
            startForegroundAsProjection()
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val data: Intent? = intent.getParcelableExtra(EXTRA_DATA)
            val projection = data?.let {
                // A missing result code counts as RESULT_CANCELED, for which getMediaProjection
                // gives null.
                manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED), it)
            }
            if (projection == null) {
                Log.d(TAG, "no media projection granted")
                // The service already went to the foreground above, so it stops itself rather than
                // stay up with nothing to capture.
                stopSelf()
            } else {
                startCapture(projection)
            }
        }
        // With START_NOT_STICKY a killed service is not recreated until a new start intent
        // arrives.
        return START_NOT_STICKY
    }

    private fun startForegroundAsProjection() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val name = getString(R.string.screen_capture)
        // Creating a channel that already exists changes nothing, so this can run on every start;
        // IMPORTANCE_LOW posts the notification without sound.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(name)
            .setSmallIcon(android.R.drawable.ic_menu_camera)
            .build()
        // The overload that takes a foreground service type exists only from Q on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun startCapture(projection: MediaProjection) {
        // One main-thread handler serves the projection callback, the reader listener and the
        // virtual display, so the fields are only touched from that thread.
        val handler = Handler(Looper.getMainLooper())
        mediaProjection = projection
        // When the user or the system ends the projection, the service cleans up and stops just as
        // it does for a stop intent.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                stopProjection()
                stopSelf()
            }
        }, handler)

        val metrics = resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        // The reader matches the full display in pixels, for example 1080 by 2400, and holds at
        // most two images at a time.
        val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        imageReader = reader
        // The first frame that arrives is saved, then the listener is removed.
        reader.setOnImageAvailableListener({ saveFrame(it, width, height) }, handler)
        // AUTO_MIRROR makes the virtual display show the default display's content, which flows
        // into the reader's surface.
        virtualDisplay = projection.createVirtualDisplay(
            "ScreenCapture", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler
        )
    }

    private fun saveFrame(reader: ImageReader, width: Int, height: Int) {
        reader.setOnImageAvailableListener(null, null)
        // acquireLatestImage returns the newest queued frame and discards older ones; it gives
        // null when no frame is ready.
        val image = reader.acquireLatestImage() ?: return
        try {
            val plane = image.planes[0]
            // Rows may be padded past the width; the padded bitmap is cropped back to the screen.
            val rowPixels = plane.rowStride / plane.pixelStride
            val padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888)
            // ARGB_8888 is stored as RGBA bytes in memory, so the RGBA_8888 buffer copies in
            // without conversion.
            padded.copyPixelsFromBuffer(plane.buffer)
            // Uses app-specific external storage when it is available and internal files
            // otherwise; the millisecond timestamp gives each capture its own name.
            val file = File(getExternalFilesDir(null) ?: filesDir, "screenshot_${System.currentTimeMillis()}.png")
            file.outputStream().use {
                // PNG is lossless, so the quality value of 100 is ignored.
                Bitmap.createBitmap(padded, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            Log.d(TAG, "screenshot saved to $file")
        } finally {
            // Returns the image to the reader, which holds only two at a time, even when writing
            // the file throws.
            image.close()
        }
    }

    /**
     * The display stops feeding the surface before the reader closes, and the projection ends
     * last; each field is nulled, so a second run, such as onStop after onDestroy, finds nothing
     * to release.
     */
    private fun stopProjection() {
        virtualDisplay?.release()
        virtualDisplay = null
        imageReader?.close()
        imageReader = null
        mediaProjection?.stop()
        mediaProjection = null
    }

    override fun onDestroy() {
        stopProjection()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ScreenCaptureService"
        private const val CHANNEL_ID = "screen_capture"
        private const val NOTIFICATION_ID = 1
        private const val EXTRA_RESULT_CODE = "resultCode"
        private const val EXTRA_DATA = "data"
        private const val EXTRA_STOP = "stop"

        /**
         * data may be null; the service then gets no projection and stops itself.
         */
        fun getStartIntent(context: Context, resultCode: Int, data: Intent?): Intent =
            Intent(context, ScreenCaptureService::class.java)
                .putExtra(EXTRA_RESULT_CODE, resultCode)
                .putExtra(EXTRA_DATA, data)

        fun getStopIntent(context: Context): Intent =
            Intent(context, ScreenCaptureService::class.java).putExtra(EXTRA_STOP, true)
    }
}
