/*
 * A settings screen for a screen overlay with rounded corners, edge lighting and a notch. onCreate
 * fills every seek bar, colour swatch and row from stored settings, shows the rl_progress cover,
 * stops OverlayService, and starts two ad loads plus a background delay task that share one
 * startup callback holder. Switch changes arrive in onCheckedChanged, which asks for overlay
 * permission and notification access before a feature is turned on, saves the flag and restarts
 * the service. startOverlayServiceIfHidden does nothing while rl_progress is visible. onResume
 * re-syncs the switches without firing their listener, and the companion helpers let other classes
 * call the private steps.
 */
package kim.uno.edgemask.music.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import kim.uno.edgemask.music.OverlayService
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.NativeAdCache
import kim.uno.edgemask.music.util.ScreenUtil
import kim.uno.edgemask.music.util.permission.PermissionUtil
import kim.uno.edgemask.music.util.getEdgeLightingColor
import kim.uno.edgemask.music.util.getEdgeLightingSize
import kim.uno.edgemask.music.util.getEdgeLightingSpeed
import kim.uno.edgemask.music.util.getMixedEdgeLightingColor
import kim.uno.edgemask.music.util.getNotchHeight
import kim.uno.edgemask.music.util.getNotchInnerOffset
import kim.uno.edgemask.music.util.getNotchInnerRoundedCorners
import kim.uno.edgemask.music.util.getNotchOuterRoundedCorners
import kim.uno.edgemask.music.util.getNotchWidth
import kim.uno.edgemask.music.util.getRainbowTransparency
import kim.uno.edgemask.music.util.getRoundedCornerColor
import kim.uno.edgemask.music.util.getRoundedCornerSize
import kim.uno.edgemask.music.util.isEdgeLightingEnabled
import kim.uno.edgemask.music.util.isMediaCoverColorExtractEnabled
import kim.uno.edgemask.music.util.isMixedEdgeLightingEnabled
import kim.uno.edgemask.music.util.isMusicPlaying
import kim.uno.edgemask.music.util.isNotchEnabled
import kim.uno.edgemask.music.util.isRainbowEnabled
import kim.uno.edgemask.music.util.isRotationEnabled
import kim.uno.edgemask.music.util.isRoundedCornerEnabled
import kim.uno.edgemask.music.util.setDebugEnabled
import kim.uno.edgemask.music.util.setEdgeLightingEnabled
import kim.uno.edgemask.music.util.setMediaCoverColorExtractEnabled
import kim.uno.edgemask.music.util.setMixedEdgeLightingEnabled
import kim.uno.edgemask.music.util.setNotchEnabled
import kim.uno.edgemask.music.util.setRainbowEnabled
import kim.uno.edgemask.music.util.setRotationEnabled
import kim.uno.edgemask.music.util.setRoundedCornerEnabled
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Ad objects kept so onDestroy can release them; both are destroyed and set back to null
     * there.
     */
    var unifiedNativeAd: UnifiedNativeAd? = null
    var nativeAd: NativeAd? = null

    /**
     * Set in onPause and cleared in onResume, so ensurePermissions runs only on a resume that
     * follows a pause. The first onResume after onCreate never asks for permissions.
     */
    private var wasPaused: Boolean = false

    /**
     * Fills the three colour rows in this order: rounded corner, edge lighting, mixed lighting.
     */
    private fun initColorSettings() {
        initRoundedCornerColor()
        initEdgeLightingColor()
        initMixedLightingColor()
    }

    /**
     * The excluded-players row is shown and clickable only on API 21 and above. Below that it is
     * hidden and gets no click listener.
     */
    private fun initExcludedPlayersSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<LinearLayout>(ViewIds.ll_excluded_players_setting).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.ll_excluded_players_setting).setOnClickListener(ExcludedPlayersClickListener(this))
        } else {
            findViewById<LinearLayout>(ViewIds.ll_excluded_players_setting).visibility = View.GONE
        }
    }

    /**
     * On API 23 and above, NotchVisibilityRunnable is posted to the decor view, so it runs on the
     * UI thread after onCreate returns rather than inside it.
     */
    private fun initNotchSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.post(NotchVisibilityRunnable(this))
        }
        val notchWidth = getNotchWidth(this)

        findViewById<TextView>(ViewIds.tv_notch_width).text = "$notchWidth"
        // The stored value is applied before the listener is attached on the next statement, so
        // this initial setProgress does not reach NotchWidthListener. Every seek bar in this class
        // is set up in the same order.
        findViewById<SeekBar>(ViewIds.seek_notch_width).progress = notchWidth

        findViewById<SeekBar>(ViewIds.seek_notch_width).setOnSeekBarChangeListener(NotchWidthListener(this))

        val notchHeight = getNotchHeight(this)

        findViewById<TextView>(ViewIds.tv_notch_height).text = "$notchHeight"
        findViewById<SeekBar>(ViewIds.seek_notch_height).progress = notchHeight
        findViewById<SeekBar>(ViewIds.seek_notch_height).setOnSeekBarChangeListener(NotchHeightListener(this))


        val offset = getNotchInnerOffset(this)
        findViewById<TextView>(ViewIds.tv_notch_inner_offset).text = "$offset"
        // The stored offset can be negative, so the bar is centred by adding half its max. If max
        // were 100, an offset of -10 gives progress 40 and 0 gives 50. The text view shows the raw
        // offset, not the shifted progress.
        findViewById<SeekBar>(ViewIds.seek_inner_offset).progress = offset + findViewById<SeekBar>(ViewIds.seek_inner_offset).max / 2
        findViewById<SeekBar>(ViewIds.seek_inner_offset).setOnSeekBarChangeListener(InnerOffsetListener(this))

        val outsideSize = getNotchOuterRoundedCorners(this)
        findViewById<TextView>(ViewIds.tv_outside_rounded_size).text = "$outsideSize"
        findViewById<SeekBar>(ViewIds.seek_outside_rounded_corners).progress = outsideSize
        findViewById<SeekBar>(ViewIds.seek_outside_rounded_corners).setOnSeekBarChangeListener(OutsideRoundedListener(this))


        val innerSize = getNotchInnerRoundedCorners(this)
        findViewById<TextView>(ViewIds.tv_inner_rounded_size).text = "$innerSize"
        findViewById<SeekBar>(ViewIds.seek_inner_rounded_corners).progress = innerSize
        findViewById<SeekBar>(ViewIds.seek_inner_rounded_corners).setOnSeekBarChangeListener(InnerRoundedListener(this))
    }

    /**
     * Edge lighting colour row: the label shows RGB hex and alpha as a percentage, and the swatch
     * shows the opaque colour.
     */
    private fun initEdgeLightingColor() {
        val color = getEdgeLightingColor(this)
        // The mask drops the alpha byte and %06X zero-pads to six hex digits. For example,
        // 0x80FF0000 becomes "FF0000".
        val hexColor = String.format("%06X", 0xFFFFFF and color)

        // Alpha is scaled from 0..255 to 0..100 and then truncated. For 0x80 it is 128 / 255 * 100
        // = 50.19, shown as "50%".
        val alpha = Color.alpha(color) / 255f * 100
        findViewById<TextView>(ViewIds.tv_color_edge_lighting).text = "$hexColor ${alpha.toInt()}%"
        // Parsing a six-digit "#RRGGBB" gives a fully opaque colour, so the swatch ignores the
        // stored alpha that the label reports.
        findViewById<View>(ViewIds.v_color_edge_lighting).setBackgroundColor(Color.parseColor("#$hexColor"))
        findViewById<View>(ViewIds.v_color_edge_lighting).setOnClickListener(EdgeColorClickListener(this))
    }

    private fun initMixedLightingColor() {
        // Same steps as initEdgeLightingColor, but for the mixed lighting colour and its own views
        // and click listener.
        val color = getMixedEdgeLightingColor(this)
        val hexColor = String.format("%06X", 0xFFFFFF and color)

        val alpha = Color.alpha(color) / 255f * 100
        findViewById<TextView>(ViewIds.tv_color_edge_lighting_mixed).text = "$hexColor ${alpha.toInt()}%"
        findViewById<View>(ViewIds.v_color_edge_lighting_mixed).setBackgroundColor(Color.parseColor("#$hexColor"))
        findViewById<View>(ViewIds.v_color_edge_lighting_mixed).setOnClickListener(MixedEdgeColorClickListener(this))

    }

    private fun initEdgeTransparencySeek() {
        // setProgress clamps to the bar's range, so the label reads the bar back and shows the
        // clamped value rather than the raw stored one.
        findViewById<SeekBar>(ViewIds.seek_edge_lighting_transparency).progress = getRainbowTransparency(this)
        findViewById<TextView>(ViewIds.tv_edge_lighting_transparency).text = "${findViewById<SeekBar>(ViewIds.seek_edge_lighting_transparency).progress}"
        findViewById<SeekBar>(ViewIds.seek_edge_lighting_transparency).setOnSeekBarChangeListener(TransparencySeekListener(this))
    }

    private fun initEdgeSizeSeek() {
        findViewById<SeekBar>(ViewIds.seek_edge_lighting_size).progress = getEdgeLightingSize(this)
        findViewById<TextView>(ViewIds.tv_edge_lighting_size).text = "${findViewById<SeekBar>(ViewIds.seek_edge_lighting_size).progress}"
        findViewById<SeekBar>(ViewIds.seek_edge_lighting_size).setOnSeekBarChangeListener(SizeSeekListener(this))
    }

    private fun initEdgeSpeedSeek() {
        findViewById<SeekBar>(ViewIds.seek_edge_lighting_speed).progress = getEdgeLightingSpeed(this)
        findViewById<TextView>(ViewIds.tv_edge_lighting_speed).text = "${findViewById<SeekBar>(ViewIds.seek_edge_lighting_speed).progress}"
        findViewById<SeekBar>(ViewIds.seek_edge_lighting_speed).setOnSeekBarChangeListener(SpeedSeekListener(this))
    }

    private fun initRoundedCornerColor() {
        // Unlike the edge lighting swatches, this swatch uses the stored colour with its alpha.
        // The label shows only the RGB part.
        findViewById<View>(ViewIds.v_color_rounded_corner).setBackgroundColor(getRoundedCornerColor(this))
        findViewById<TextView>(ViewIds.tv_color_rounded_corner).text = String.format("%06X", 0xFFFFFF and getRoundedCornerColor(this))
        findViewById<View>(ViewIds.v_color_rounded_corner).setOnClickListener(ColorPickerClickListener(this))
    }

    private fun initRoundedCornerSizeSeek() {
        findViewById<SeekBar>(ViewIds.seek_rounded_corner_size).progress = getRoundedCornerSize(this)
        findViewById<TextView>(ViewIds.tv_rounded_corner_size).text = "${findViewById<SeekBar>(ViewIds.seek_rounded_corner_size).progress}"
        findViewById<SeekBar>(ViewIds.seek_rounded_corner_size).setOnSeekBarChangeListener(RoundedCornerSizeListener(this))
    }

    private fun initSeekBars() {
        initRoundedCornerSizeSeek()
        initEdgeSizeSeek()
        initEdgeSpeedSeek()
        initEdgeTransparencySeek()
    }

    companion object {
        /**
         * Calls ensurePermissions directly on the caller's thread. It is internal, so it is
         * reachable from other classes in the same module.
         */
        internal fun postPermissionCheck(activity: MainActivity) {
            activity.ensurePermissions()
        }

        /**
         * Runs NativeAdUpdater on the UI thread through scheduleUiUpdate.
         */
        internal fun postUiRefresh(activity: MainActivity) {
            activity.scheduleUiUpdate()
        }

        internal fun postStartOverlay(activity: MainActivity) {
            // Reads rl_progress, so it returns through runOnUiThread like scheduleUiUpdate and
            // runs after the UI refresh that hides it.
            activity.runOnUiThread { activity.startOverlayServiceIfHidden() }
        }
    }

    /**
     * The switch that fired is matched against each switch looked up by id. The media-detect
     * switch always opens the media-detect request, whatever its new state. The system-overlay
     * switch asks for overlay permission if it is missing, and otherwise enables the overlay.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView) {
            findViewById<SwitchCompat>(ViewIds.switch_media_play_detect_enable) -> PermissionUtil.requestMediaPlayDetect(this)

            findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable) ->
                if (!PermissionUtil.hasOverlayPermission(this)) {
                    PermissionUtil.requestOverlayPermission(this)
                } else {
                    PermissionUtil.enableSystemOverlay(this)
                }

            findViewById<SwitchCompat>(ViewIds.switch_rounded_corner_enable) -> {
                // Turning a feature on needs overlay permission first, then notification access.
                // Only the first missing one is requested, and the switch is unchecked. That
                // uncheck re-enters this method with isChecked false while the listener is still
                // attached.
                if (isChecked) {
                    if (!PermissionUtil.hasOverlayPermission(this)) {
                        PermissionUtil.requestOverlayPermission(this)
                        buttonView?.isChecked = false
                    } else if (!PermissionUtil.hasNotificationAccess(this)) {
                        PermissionUtil.requestNotificationAccess(this)
                        buttonView?.isChecked = false
                    }
                }
                // This guard stops the outer call from saving after the switch was forced off.
                // Trace: the user turns it on with no permission, the nested call saves false and
                // restarts, then the outer call sees true != false and skips. Turning a switch off
                // always passes, so false is saved.
                if (buttonView != null && isChecked == buttonView.isChecked) {
                    setRoundedCornerEnabled(this, isChecked)
                    startOverlayServiceIfHidden()
                }
            }

            // Edge lighting switch: same permission gating and save-then-restart steps as the
            // rounded corner switch.
            findViewById<SwitchCompat>(ViewIds.switch_edge_lighting_enable) -> {
                if (isChecked) {
                    if (!PermissionUtil.hasOverlayPermission(this)) {
                        PermissionUtil.requestOverlayPermission(this)
                        buttonView?.isChecked = false
                    } else if (!PermissionUtil.hasNotificationAccess(this)) {
                        PermissionUtil.requestNotificationAccess(this)
                        buttonView?.isChecked = false
                    }
                }
                if (buttonView != null && isChecked == buttonView.isChecked) {
                    setEdgeLightingEnabled(this, isChecked)
                    startOverlayServiceIfHidden()
                }
            }

            // Rotation switch: same gating, saving the rotation flag.
            findViewById<SwitchCompat>(ViewIds.switch_edge_lighting_rotation) -> {
                if (isChecked) {
                    if (!PermissionUtil.hasOverlayPermission(this)) {
                        PermissionUtil.requestOverlayPermission(this)
                        buttonView?.isChecked = false
                    } else if (!PermissionUtil.hasNotificationAccess(this)) {
                        PermissionUtil.requestNotificationAccess(this)
                        buttonView?.isChecked = false
                    }
                }
                if (buttonView != null && isChecked == buttonView.isChecked) {
                    setRotationEnabled(this, isChecked)
                    startOverlayServiceIfHidden()
                }
            }

            // Mixed lighting switch: same gating, saving the mixed lighting flag.
            findViewById<SwitchCompat>(ViewIds.switch_edge_lighting_mixed_enable) -> {
                if (isChecked) {
                    if (!PermissionUtil.hasOverlayPermission(this)) {
                        PermissionUtil.requestOverlayPermission(this)
                        buttonView?.isChecked = false
                    } else if (!PermissionUtil.hasNotificationAccess(this)) {
                        PermissionUtil.requestNotificationAccess(this)
                        buttonView?.isChecked = false
                    }
                }
                if (buttonView != null && isChecked == buttonView.isChecked) {
                    setMixedEdgeLightingEnabled(this, isChecked)
                    startOverlayServiceIfHidden()
                }
            }

            // Cover-colour extraction switch: same gating, saving its flag.
            findViewById<SwitchCompat>(ViewIds.switch_media_cover_color_extract_enable) -> {
                if (isChecked) {
                    if (!PermissionUtil.hasOverlayPermission(this)) {
                        PermissionUtil.requestOverlayPermission(this)
                        buttonView?.isChecked = false
                    } else if (!PermissionUtil.hasNotificationAccess(this)) {
                        PermissionUtil.requestNotificationAccess(this)
                        buttonView?.isChecked = false
                    }
                }
                if (buttonView != null && isChecked == buttonView.isChecked) {
                    setMediaCoverColorExtractEnabled(this, isChecked)
                    startOverlayServiceIfHidden()
                }
            }

            // Rainbow switch: same gating, saving the rainbow flag.
            findViewById<SwitchCompat>(ViewIds.switch_edge_lighting_rainbow) -> {
                if (isChecked) {
                    if (!PermissionUtil.hasOverlayPermission(this)) {
                        PermissionUtil.requestOverlayPermission(this)
                        buttonView?.isChecked = false
                    } else if (!PermissionUtil.hasNotificationAccess(this)) {
                        PermissionUtil.requestNotificationAccess(this)
                        buttonView?.isChecked = false
                    }
                }
                if (buttonView != null && isChecked == buttonView.isChecked) {
                    setRainbowEnabled(this, isChecked)
                    startOverlayServiceIfHidden()
                }
            }

            // Notch switch: same gating, saving the notch flag.
            findViewById<SwitchCompat>(ViewIds.switch_notch) -> {
                if (isChecked) {
                    if (!PermissionUtil.hasOverlayPermission(this)) {
                        PermissionUtil.requestOverlayPermission(this)
                        buttonView?.isChecked = false
                    } else if (!PermissionUtil.hasNotificationAccess(this)) {
                        PermissionUtil.requestNotificationAccess(this)
                        buttonView?.isChecked = false
                    }
                }
                if (buttonView != null && isChecked == buttonView.isChecked) {
                    setNotchEnabled(this, isChecked)
                    startOverlayServiceIfHidden()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Zero animation resources switch off the enter transition for this activity.
        overridePendingTransition(0, 0)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")

        // The navigation bar height is added to the existing bottom padding so the last rows can
        // scroll clear of it. The addition is cumulative, so it must run only once per view
        // hierarchy.
        findViewById<LinearLayout>(ViewIds.ll_content).setPadding(
                findViewById<LinearLayout>(ViewIds.ll_content).paddingLeft,
                findViewById<LinearLayout>(ViewIds.ll_content).paddingTop,
                findViewById<LinearLayout>(ViewIds.ll_content).paddingRight,
                findViewById<LinearLayout>(ViewIds.ll_content).paddingBottom + ScreenUtil.getNavigationBarSize(this)
        )

        initSeekBars()
        initColorSettings()
        initExcludedPlayersSetting()
        initNotchSettings()

        // The progress cover is shown and the service is stopped together. Until the cover becomes
        // GONE, every startOverlayServiceIfHidden call is skipped, including the one from the
        // first onResume.
        findViewById<RelativeLayout>(ViewIds.rl_progress).visibility = View.VISIBLE
        stopService(Intent(this, OverlayService::class.java))

        // A single mutable holder is passed to the ad listener, the ad-ready callback and the
        // delay task, so a change to its element by any one of them is seen by the others.
        val startupCallback = Ref.ObjectRef<(() -> Unit)?>().also { it.element = StartupCallback(this) }

        // The ad is stored in nativeAd so onDestroy can release it.
        val fbNativeAd = NativeAd(this, "YOUR_PLACEMENT_ID")
        fbNativeAd.setAdListener(FacebookAdListener(this, startupCallback))
        fbNativeAd.loadAd()
        nativeAd = fbNativeAd

        // A second ad source loaded through NativeAdCache, reporting through the same shared
        // callback holder.
        NativeAdCache.loadAd(this, AdReadyCallback(this, startupCallback))


        // The delay task runs on a background dispatcher. Any view work it triggers must go back
        // through runOnUiThread, as postUiRefresh and postStartOverlay do. The scope is created
        // here and not kept, so nothing in this class cancels it.
        CoroutineScope(Dispatchers.Default).launch { FinishingDelayTask(this@MainActivity, startupCallback).run() }
    }

    override fun onDestroy() {
        unifiedNativeAd?.destroy()
        unifiedNativeAd = null

        // The media view, view registration and ad are released only when the ad reports itself
        // loaded.
        if (nativeAd?.isAdLoaded == true) {
            findViewById<MediaView>(ViewIds.native_ad_media).destroy()
            nativeAd?.unregisterView()
            nativeAd?.destroy()
            nativeAd = null
        }
        super.onDestroy()
    }

    /**
     * Debug mode is switched off, and the service is started if the cover is hidden, so the
     * overlay keeps running while the screen is in the background.
     */
    override fun onPause() {
        wasPaused = true
        setDebugEnabled(this, false)
        startOverlayServiceIfHidden()
        super.onPause()
    }

    /**
     * The switches are synced first, so the service started below and any later toggles work from
     * the current permission state.
     */
    override fun onResume() {
        super.onResume()
        syncSwitchStates()
        setDebugEnabled(this, true)
        startOverlayServiceIfHidden()

        if (wasPaused) {
            wasPaused = false
            ensurePermissions()
        }
    }

    /**
     * Each switch depends on the one set before it, so the order matters. Media detect follows
     * notification access. System overlay needs media detect and music playing. Every feature
     * switch needs system overlay plus its stored flag. For example, without notification access
     * every switch shows off, whatever flags are saved.
     */
    private fun syncSwitchStates() {
        setSwitchCheckedSilently(findViewById(ViewIds.switch_media_play_detect_enable), PermissionUtil.hasNotificationAccess(this))
        setSwitchCheckedSilently(findViewById(ViewIds.switch_system_overlay_enable), findViewById<SwitchCompat>(ViewIds.switch_media_play_detect_enable).isChecked && isMusicPlaying(this))
        setSwitchCheckedSilently(findViewById(ViewIds.switch_rounded_corner_enable), findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable).isChecked && isRoundedCornerEnabled())
        setSwitchCheckedSilently(findViewById(ViewIds.switch_edge_lighting_enable), findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable).isChecked && isEdgeLightingEnabled())
        setSwitchCheckedSilently(findViewById(ViewIds.switch_edge_lighting_rotation), findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable).isChecked && isRotationEnabled())
        setSwitchCheckedSilently(findViewById(ViewIds.switch_edge_lighting_mixed_enable), findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable).isChecked && isMixedEdgeLightingEnabled())
        setSwitchCheckedSilently(findViewById(ViewIds.switch_media_cover_color_extract_enable), findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable).isChecked && isMediaCoverColorExtractEnabled())
        setSwitchCheckedSilently(findViewById(ViewIds.switch_edge_lighting_rainbow), findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable).isChecked && isRainbowEnabled())
        setSwitchCheckedSilently(findViewById(ViewIds.switch_notch), findViewById<SwitchCompat>(ViewIds.switch_system_overlay_enable).isChecked && isNotchEnabled())
    }

    /**
     * The listener is detached so this programmatic change does not trigger permission requests or
     * saving. Re-attaching `this` is also how every switch first gets its listener.
     */
    private fun setSwitchCheckedSilently(switch: SwitchCompat, checked: Boolean) {
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = checked
        switch.setOnCheckedChangeListener(this)
    }

    /**
     * Skipped once the activity is finishing. At most one permission screen opens per call, and
     * overlay permission is checked before notification access.
     */
    private fun ensurePermissions() {
        if (isFinishing) return
        if (!PermissionUtil.hasOverlayPermission(this)) {
            PermissionUtil.requestOverlayPermission(this)
        } else if (!PermissionUtil.hasNotificationAccess(this)) {
            PermissionUtil.requestNotificationAccess(this)
        }
    }

    /**
     * runOnUiThread runs NativeAdUpdater at once when already on the UI thread, and otherwise
     * posts it there.
     */
    private fun scheduleUiUpdate() {
        runOnUiThread(NativeAdUpdater(this))
    }

    /**
     * Only GONE counts as hidden, so a cover that is INVISIBLE still blocks the start.
     * ContextCompat chooses startForegroundService or startService depending on the API level.
     */
    private fun startOverlayServiceIfHidden() {
        if (findViewById<RelativeLayout>(ViewIds.rl_progress).visibility == View.GONE) {
            ContextCompat.startForegroundService(this, Intent(this, OverlayService::class.java))
        }
    }
}
