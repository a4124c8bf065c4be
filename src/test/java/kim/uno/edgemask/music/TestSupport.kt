package kim.uno.edgemask.music

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdLoader
import kim.uno.edgemask.music.activity.MainActivity
import kim.uno.edgemask.music.util.InstalledApplicationsUtil
import kim.uno.edgemask.music.util.NativeAdCache
import kim.uno.edgemask.music.util.Preferences
import kim.uno.edgemask.music.util.TickScheduler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * The app's singletons outlive a test in Robolectric's sandbox: each test starts them afresh. The
 * support library keeps the last listener list it read while the setting is unset, so it is set.
 */
fun resetAppState() {
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
    // The cached singletons are nulled, so the next getInstance or load builds them afresh for
    // this test's Application.
    for ((owner, field) in listOf(Preferences::class.java to "instance", InstalledApplicationsUtil::class.java to "installedApps")) {
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    // The loading flag is cleared so a load begun in an earlier test does not block the next one.
    NativeAdCache::class.java.getDeclaredField("loading").apply { isAccessible = true }.setBoolean(null, false)
    // This drains every cached ad.
    while (NativeAdCache.pollAd() != null) Unit
    TickScheduler.clearListeners()
    TickScheduler.stopTimer()
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Starts MainActivity as the launcher does; with ads, both slots are served and startup ends at
 * once.
 */
fun launchMainActivity(serveAds: Boolean = true): ActivityController<MainActivity> {
    if (serveAds) {
        // One ad is queued for each network's next load.
        NativeAd.serveNextLoad("Advertiser", "Install", "Sponsored")
        AdLoader.serveNextLoad("Headline", "Body", "Open")
    }
    val controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    // Idling here lets work posted during startup run before the caller looks at the activity.
    idleMain()
    return controller
}

fun grantOverlayPermission() = ShadowSettings.setCanDrawOverlays(true)

fun grantNotificationAccess() {
    // The setting holds flattened component names. This one entry is enough for both the package
    // check and the component check.
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
        ComponentName(app, MediaPlayDetectService::class.java).flattenToString())
}

/** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
fun idleUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
    // The deadline uses wall time. The sleep lets work on other threads progress between idles of
    // the main looper.
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(50)
        idleMain()
    }
    return true
}
