/*
 * Puts an EdgeLightingView on screen from a started service and takes it down when the service is
 * destroyed. Each start first enters the foreground with a notification on a minimum-importance
 * channel, then checks overlay permission. Without permission the service stops itself. With it,
 * the view is added to the WindowManager once and kept in edgeLightingView, which onDestroy uses
 * to remove that same view.
 */
package kim.uno.edgemask.music

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.view.ViewGroup
import android.view.WindowManager
import kim.uno.edgemask.music.util.permission.PermissionUtil
import kim.uno.edgemask.music.widget.EdgeLightingView

/**
 * Foreground service that keeps one full-screen EdgeLightingView over every other window. The
 * view takes no touch or focus, so the screen below stays usable.
 */
class OverlayService : Service() {

    /**
     * Non-null exactly while the view is attached: set after addView, cleared after removeView.
     */
    private var edgeLightingView: EdgeLightingView? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs first on every start, even one that then stops for lack of permission, so the
        // foreground notification is posted before anything else happens.
        startForeground(NOTIFICATION_ID, buildNotification())
        if (!PermissionUtil.hasOverlayPermission(this)) {
            stopSelf()
            // Not sticky, since a service recreated without permission would only stop again.
            return START_NOT_STICKY
        }
        // A repeated start keeps the view that is already shown.
        if (edgeLightingView == null) {
            val view = EdgeLightingView(this)
            // From O on, app overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is the
            // older type for the same purpose.
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }
            val params = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            )
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
            edgeLightingView = view
        }
        // Sticky: if the process dies, the system recreates the service, and the new instance,
        // whose field is null, adds the view again.
        return START_STICKY
    }

    override fun onDestroy() {
        edgeLightingView?.let { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        edgeLightingView = null
        super.onDestroy()
    }

    /**
     * The channel is created each time a notification is built; creating a channel whose id
     * already exists adds no second channel.
     */
    private fun buildNotification() = NotificationCompat.Builder(this, CHANNEL_ID).also {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN)
            )
        }
    }.setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle(getString(R.string.app_name))
        .build()

    companion object {
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "overlay"
    }
}
