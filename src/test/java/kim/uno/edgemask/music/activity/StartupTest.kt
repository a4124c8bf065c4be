/*
 * Robolectric tests of the main activity's startup and of NativeAdCache. Each test starts from
 * resetAppState, on a fixed-size xxhdpi screen with native graphics, so a screenshot can be drawn.
 * With no ad fill, the test waits on the looper until the progress view goes, then expects the
 * overlay permission screen and the service start. With both ads served and both permissions
 * granted, startup runs once while the activity launches, and a later delay adds no second start.
 * The cache test counts callback answers against loads that fail, are in flight or are already
 * cached.
 */
package kim.uno.edgemask.music.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAd
import kim.uno.edgemask.music.OverlayService
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.app
import kim.uno.edgemask.music.grantNotificationAccess
import kim.uno.edgemask.music.grantOverlayPermission
import kim.uno.edgemask.music.idleMain
import kim.uno.edgemask.music.idleUntil
import kim.uno.edgemask.music.launchMainActivity
import kim.uno.edgemask.music.resetAppState
import kim.uno.edgemask.music.util.EdgeMaskApplication
import kim.uno.edgemask.music.util.NativeAdCache
import kim.uno.edgemask.music.util.setEdgeLightingColor
import kim.uno.edgemask.music.util.setRoundedCornerSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartupTest {

    @Before
    fun setUp() = resetAppState()

    @Test
    fun startsFromLauncherAndFinishesStartupWithoutAds() {
        assertTrue(app is EdgeMaskApplication)
        // Both settings are stored before launch, so the assertions below show that the activity
        // reads them when it builds its views.
        setRoundedCornerSize(app, 60)
        // Alpha 0x80 is 128 of 255, about 50.2%, which the label shows as "00FF00 50%".
        setEdgeLightingColor(app, 0x8000FF00.toInt())
        val activity = launchMainActivity(serveAds = false).get()

        assertEquals(60, activity.findViewById<SeekBar>(ViewIds.seek_rounded_corner_size).progress)
        assertEquals("60", activity.findViewById<TextView>(ViewIds.tv_rounded_corner_size).text.toString())
        assertEquals("00FF00 50%", activity.findViewById<TextView>(ViewIds.tv_color_edge_lighting).text.toString())
        // Progress still shows because no ad has answered yet and the startup callback has not
        // run.
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.rl_progress).visibility)
        // Launch stops the overlay service first and has not started it yet.
        assertEquals(OverlayService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        assertNull(shadowOf(activity).nextStartedService)

        // No ad fills, so the 5 s delay task runs the startup callback.
        assertTrue(idleUntil(8000) { activity.findViewById<View>(ViewIds.rl_progress).visibility == View.GONE })
        // Runs the tasks the callback left on the main looper before the ad slots are checked.
        idleMain()
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.container_ad_view_facebook).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.container_ad_view).visibility)
        // Overlay permission was never granted in this test, so startup opens its settings screen
        // before it starts the service.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertEquals(OverlayService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        showScreen(activity)
    }

    @Test
    fun bothAdsFillTheirSlotsAndStartupRunsOnce() {
        // Both grants are given before launch, so startup should need no settings screen.
        grantOverlayPermission()
        grantNotificationAccess()
        val controller = launchMainActivity(serveAds = true)
        val activity = controller.get()

        // Progress is already gone when launch returns, so the filled loads ended startup without
        // waiting for the delay.
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.rl_progress).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.container_ad_view_facebook).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.container_ad_view).visibility)
        val texts = listOf(ViewIds.native_ad_title, ViewIds.native_ad_sponsored_label, ViewIds.ad_headline, ViewIds.ad_body)
            .map { activity.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Advertiser", "Sponsored", "Headline", "Body"), texts)
        val buttons = listOf(ViewIds.native_ad_call_to_action, ViewIds.ad_call_to_action)
            .map { (activity.findViewById<LinearLayout>(it).getChildAt(0) as TextView).text.toString() }
        assertEquals(listOf("Install", "Open"), buttons)
        assertEquals(OverlayService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)

        // The delay task finds the callback already used.
        Thread.sleep(5500)
        idleMain()
        assertNull(shadowOf(activity).nextStartedService)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Destroying the activity must clear both ad fields.
        controller.pause().stop().destroy()
        assertNull(activity.nativeAd)
        assertNull(activity.unifiedNativeAd)
    }

    @Test
    fun nativeAdCacheQueuesCallbacksDuringALoadAndKeepsOneAd() {
        var calls = 0
        // No ad is served, so this load fails.
        NativeAdCache.loadAd(app) { calls++ }
        idleMain()
        assertEquals("a failed load still answers", 1, calls)
        assertNull(NativeAdCache.peekAd())

        // Only the next AdLoader load gets this ad.
        AdLoader.serveNextLoad("First", null, "Go")
        NativeAdCache.loadAd(app) { calls++ }
        // Asked while the first load is still in flight, so it answers nothing yet.
        NativeAdCache.loadAd(app) { calls++ }
        assertEquals(1, calls)
        // The posted load result answers both queued callbacks, taking calls from 1 to 3.
        idleMain()
        assertEquals(3, calls)
        // An ad is already cached, so "Second" is not kept.
        NativeAdCache.addAd(UnifiedNativeAd("Second", null, null))
        assertEquals("First", NativeAdCache.peekAd()!!.headline)
        // Answers at once, before any looper idle.
        NativeAdCache.loadAd(app) { calls++ }
        assertEquals("a cached ad answers at once", 4, calls)
    }

    /** Saves a screenshot to target/screen.png and prints what the screen holds. */
    private fun showScreen(activity: MainActivity) {
        val root = activity.window.decorView
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect; the path is relative to the
        // working directory.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${activity.javaClass.simpleName} (screenshot: target/screen.png)")
        printViews(activity.findViewById(android.R.id.content), "")
    }

    private fun printViews(view: View, indent: String) {
        // An INVISIBLE or GONE view is skipped along with all its children.
        if (view.visibility != View.VISIBLE) return
        // Ids with no resource entry make getResourceEntryName throw; runCatching turns that into
        // null, so no name is printed.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // CompoundButton extends TextView, so it must come first, or buttons would lose their on
        // or off state.
        val state = when (view) {
            is CompoundButton -> " \"${view.text}\" ${if (view.isChecked) "on" else "off"}"
            is TextView -> " \"${view.text}\""
            is SeekBar -> " ${view.progress}/${view.max}"
            else -> ""
        }
        // Prints, for example, `TextView #tv_rounded_corner_size "60"`.
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$state")
        // Indent grows by two spaces per level.
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
