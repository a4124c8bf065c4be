package kim.uno.edgemask.music.util.permission

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import kim.uno.edgemask.music.MediaPlayDetectService
import kim.uno.edgemask.music.util.Preferences
import kim.uno.edgemask.music.util.state.FEATURE_ENABLED_KEY

object PermissionUtil {

    /**
     * Before M the manifest permission is granted at install.
     */
    fun hasOverlayPermission(context: Context): Boolean {
        // The short circuit keeps Settings.canDrawOverlays, which first appears in M, from running
        // on older releases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
    }

    fun requestOverlayPermission(activity: Activity) {
        // Before M there is nothing to ask for, so nothing opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
            )
        }
    }

    /**
     * True while this package is one of the enabled notification listeners.
     */
    fun hasNotificationAccess(context: Context): Boolean {
        // This matches by package, so any listener in this package counts, not
        // MediaPlayDetectService alone.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
    }

    fun requestNotificationAccess(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    /**
     * Opens the access screen of MediaPlayDetectService itself where the system has one (R and
     * later), else the list of notification listeners.
     */
    fun requestMediaPlayDetect(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.startActivity(
                Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS).putExtra(
                    Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME,
                    ComponentName(activity, MediaPlayDetectService::class.java).flattenToString()
                )
            )
        } else {
            requestNotificationAccess(activity)
        }
    }

    /**
     * This only stores the flag. It neither checks the overlay permission nor starts
     * OverlayService.
     */
    fun enableSystemOverlay(context: Context) {
        Preferences.getInstance(context).put(FEATURE_ENABLED_KEY, true)
    }
}
