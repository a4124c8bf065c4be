/*
 * Covers MainActivity's settings controls, in four groups. Seek bars update their labels live and
 * store on release. Feature switches need overlay permission and notification access. Two switches
 * open system permission screens. Resume refreshes the screen. Started services and activities are
 * read from the shadow activity, and each read consumes one, so tests drain the launch's own
 * starts before asserting.
 */
package kim.uno.edgemask.music.activity

import android.content.ComponentName
import android.provider.Settings
import android.support.v7.widget.SwitchCompat
import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.MediaPlayDetectService
import kim.uno.edgemask.music.OverlayService
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.app
import kim.uno.edgemask.music.grantNotificationAccess
import kim.uno.edgemask.music.grantOverlayPermission
import kim.uno.edgemask.music.launchMainActivity
import kim.uno.edgemask.music.resetAppState
import kim.uno.edgemask.music.util.getEdgeLightingSize
import kim.uno.edgemask.music.util.getEdgeLightingSpeed
import kim.uno.edgemask.music.util.getNotchHeight
import kim.uno.edgemask.music.util.getNotchInnerOffset
import kim.uno.edgemask.music.util.getNotchInnerRoundedCorners
import kim.uno.edgemask.music.util.getNotchOuterRoundedCorners
import kim.uno.edgemask.music.util.getNotchWidth
import kim.uno.edgemask.music.util.getRainbowTransparency
import kim.uno.edgemask.music.util.getRoundedCornerSize
import kim.uno.edgemask.music.util.isNotchEnabled
import kim.uno.edgemask.music.util.isRoundedCornerEnabled
import kim.uno.edgemask.music.util.setEdgeLightingEnabled
import kim.uno.edgemask.music.util.setRoundedCornerEnabled
import kim.uno.edgemask.music.util.state.isFeatureEnabled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Before
    fun setUp() = resetAppState()

    private fun MainActivity.switch(id: Int) = findViewById<SwitchCompat>(id)

    /**
     * Consumes the next started activity and gives its action, or null when nothing was started.
     */
    private fun MainActivity.startedAction() = shadowOf(this).nextStartedActivity?.action

    /**
     * Consumes the next started service and is true only if it is OverlayService.
     */
    private fun MainActivity.startedOverlay() = shadowOf(this).nextStartedService?.component?.className == OverlayService::class.java.name

    /**
     * One seek-bar case: the ids of the bar and its label, the progress expected on open, the
     * progress to set, the label text, a getter of the stored value and the value it should hold.
     */
    private class Bar(val seek: Int, val label: Int, val initial: Int, val progress: Int, val shown: String, val stored: () -> Int, val expected: Int)

    @Test
    fun seekBarsOpenAtStoredValuesFollowTheirLabelsAndStoreOnRelease() {
        val activity = launchMainActivity().get()
        /**
         * Drains the service start from launch, so startedOverlay sees only restarts caused by the
         * bars.
         */
        shadowOf(activity).nextStartedService
        /**
         * Initial progresses are the values after resetAppState. The inner-offset bar shows and
         * stores -30 at progress 70, which is 30 below its initial 100.
         */
        val bars = listOf(
            Bar(ViewIds.seek_rounded_corner_size, ViewIds.tv_rounded_corner_size, 34, 70, "70", { getRoundedCornerSize(app) }, 70),
            Bar(ViewIds.seek_edge_lighting_size, ViewIds.tv_edge_lighting_size, 3, 12, "12", { getEdgeLightingSize(app) }, 12),
            Bar(ViewIds.seek_edge_lighting_speed, ViewIds.tv_edge_lighting_speed, 3000, 9000, "9000", { getEdgeLightingSpeed(app) }, 9000),
            Bar(ViewIds.seek_edge_lighting_transparency, ViewIds.tv_edge_lighting_transparency, 50, 20, "20", { getRainbowTransparency(app) }, 20),
            Bar(ViewIds.seek_notch_width, ViewIds.tv_notch_width, 500, 640, "640", { getNotchWidth(app) }, 640),
            Bar(ViewIds.seek_notch_height, ViewIds.tv_notch_height, 150, 90, "90", { getNotchHeight(app) }, 90),
            // The signed offset sits around half the bar's max.
            Bar(ViewIds.seek_inner_offset, ViewIds.tv_notch_inner_offset, 100, 70, "-30", { getNotchInnerOffset(app) }, -30),
            Bar(ViewIds.seek_outside_rounded_corners, ViewIds.tv_outside_rounded_size, 33, 10, "10", { getNotchOuterRoundedCorners(app) }, 10),
            Bar(ViewIds.seek_inner_rounded_corners, ViewIds.tv_inner_rounded_size, 33, 55, "55", { getNotchInnerRoundedCorners(app) }, 55),
        )
        for (bar in bars) {
            val seekBar = activity.findViewById<SeekBar>(bar.seek)
            assertEquals(bar.initial, seekBar.progress)
            // Moving the bar updates its label at once but neither stores the value nor restarts
            // the overlay.
            seekBar.progress = bar.progress
            assertEquals(bar.shown, activity.findViewById<TextView>(bar.label).text.toString())
            assertFalse(activity.startedOverlay())
            // Setting progress from code never calls onStopTrackingTouch, so the release is
            // delivered to the listener by hand. Only then is the value stored and the overlay
            // service started again.
            shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
            assertEquals(bar.expected, bar.stored())
            assertTrue("overlay restarted after ${bar.shown}", activity.startedOverlay())
        }
        assertTrue("speed stays under 10000", activity.findViewById<SeekBar>(ViewIds.seek_edge_lighting_speed).max < 10000)
    }

    @Test
    fun featureSwitchesAskForMissingPermissionsAndStoreOnlyWhatIsAllowed() {
        val activity = launchMainActivity().get()
        // Drains the launch's service and activity starts.
        shadowOf(activity).nextStartedService
        shadowOf(activity).clearNextStartedActivities()

        // No overlay permission: the request opens, the switch flips back and nothing is stored.
        activity.switch(ViewIds.switch_rounded_corner_enable).isChecked = true
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, activity.startedAction())
        assertFalse(activity.switch(ViewIds.switch_rounded_corner_enable).isChecked)
        // The preference file is named after R.string.app_name; the key must be absent, not merely
        // false.
        assertFalse(app.getSharedPreferences(app.getString(R.string.app_name), 0).contains("enable_rounded_corner"))

        // Overlay allowed, no notification access.
        grantOverlayPermission()
        activity.switch(ViewIds.switch_notch).isChecked = true
        // The notch also needs notification access, so with only overlay allowed, the listener
        // settings open and the switch flips back.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, activity.startedAction())
        assertFalse(activity.switch(ViewIds.switch_notch).isChecked)
        assertFalse(app.isNotchEnabled())

        // Both granted: stored and the overlay started; turning it off stores false.
        grantNotificationAccess()
        // Drains any earlier service start, so the next check sees only the one the switch causes.
        shadowOf(activity).nextStartedService
        activity.switch(ViewIds.switch_notch).isChecked = true
        assertTrue(app.isNotchEnabled())
        assertTrue(activity.startedOverlay())
        activity.switch(ViewIds.switch_notch).isChecked = false
        assertFalse(app.isNotchEnabled())
        // Turning a feature off asks for no permission.
        assertNull(activity.startedAction())
    }

    @Test
    fun mediaDetectAndSystemOverlaySwitchesOpenTheirRequests() {
        val activity = launchMainActivity().get()
        shadowOf(activity).clearNextStartedActivities()
        activity.switch(ViewIds.switch_media_play_detect_enable).isChecked = true
        val request = shadowOf(activity).nextStartedActivity
        // On SDK R or later the detail screen for MediaPlayDetectService opens, naming the
        // component in the extra.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, request.action)
        assertEquals(ComponentName(app, MediaPlayDetectService::class.java).flattenToString(),
            request.getStringExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME))

        activity.switch(ViewIds.switch_system_overlay_enable).isChecked = true
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, activity.startedAction())
        // Without overlay permission, the request opens and the feature flag stays false.
        assertFalse(isFeatureEnabled(app))
        grantOverlayPermission()
        activity.switch(ViewIds.switch_system_overlay_enable).isChecked = false
        assertTrue(isFeatureEnabled(app))
    }

    @Test
    fun resumeShowsPermissionsAndStoredValuesWithoutFiringTheSwitches() {
        val controller = launchMainActivity()
        val activity = controller.get()
        grantOverlayPermission()
        controller.pause().resume()
        // Resume reads notification access, so media detect is still off at this point.
        assertFalse("media detect shows notification access", activity.switch(ViewIds.switch_media_play_detect_enable).isChecked)
        grantNotificationAccess()
        // Turned on with both permissions granted; the next resume must keep it on.
        activity.switch(ViewIds.switch_system_overlay_enable).isChecked = true
        // Written straight to preferences, bypassing the switches, so only the resume can bring
        // them onto the screen.
        setRoundedCornerEnabled(app, true)
        setEdgeLightingEnabled(app, false)
        // Cleared so that any activity a switch listener started during resume would show up in
        // startedAction.
        shadowOf(activity).clearNextStartedActivities()

        controller.pause().resume()
        assertTrue(activity.switch(ViewIds.switch_media_play_detect_enable).isChecked)
        assertTrue(activity.switch(ViewIds.switch_system_overlay_enable).isChecked)
        assertTrue(activity.switch(ViewIds.switch_rounded_corner_enable).isChecked)
        assertFalse(activity.switch(ViewIds.switch_edge_lighting_enable).isChecked)
        // Nothing was started, so resume set the switches without their listeners asking for
        // permissions.
        assertNull(activity.startedAction())
        // The refresh leaves the stored value unchanged.
        assertTrue(app.isRoundedCornerEnabled())
    }
}
