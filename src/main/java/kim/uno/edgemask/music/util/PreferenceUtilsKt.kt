/*
 * Reads and writes the app's settings through the Preferences singleton, one string key per
 * setting, and each getter supplies its default when the key is absent. Several Context checks,
 * such as edge lighting, rounded corners and cover color extraction, are true only when
 * isMusicPlaying also holds. isBlockedMediaPlaying queries the active media sessions and stores
 * both its answer and the time of the check under two more keys, so calls within a second reuse
 * that answer. Two View helpers detect a display cutout and collect descendant views of a given
 * class.
 */
package kim.uno.edgemask.music.util

import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Build
import android.view.View
import android.view.ViewGroup
import kim.uno.edgemask.music.MediaPlayDetectService
import kim.uno.edgemask.music.util.state.isFeatureEnabled

fun setEdgeLightingColor(context: Context, edgeLightingColor: Int) {
    Preferences.getInstance(context).put("color_edge_lighting", edgeLightingColor)
}

fun setDebugEnabled(context: Context, enableDebug: Boolean) {
    Preferences.getInstance(context).put("enable_debug", enableDebug)
}

fun setRoundedCornerColor(context: Context, roundedCornerColor: Int) {
    Preferences.getInstance(context).put("color_rounded_corner", roundedCornerColor)
}

fun getEdgeLightingColor(context: Context): Int {
    // Color.parseColor for the default runs on every call, whether or not the key is set.
    return Preferences.getInstance(context).getInt("color_edge_lighting", Color.parseColor("#E91E63"))
}

fun getMixedEdgeLightingColor(context: Context): Int {
    return Preferences.getInstance(context).getInt("color_edge_lighting_mixed", Color.parseColor("#9C27B0"))
}

fun getRoundedCornerColor(context: Context): Int {
    return Preferences.getInstance(context)
        .getInt("color_rounded_corner", Color.BLACK)
}

fun getEdgeLightingSize(context: Context): Int {
    return Preferences.getInstance(context).getInt("size_edge_lighting", 3)
}

fun setNotchEnabled(context: Context, enableNotch: Boolean) {
    Preferences.getInstance(context).put("notch_enable", enableNotch)
}

fun setRoundedCornerEnabled(context: Context, enableRoundedCorner: Boolean) {
    Preferences.getInstance(context).put("enable_rounded_corner", enableRoundedCorner)
}

fun setRoundedCornerSize(context: Context, roundedCornerSize: Int) {
    Preferences.getInstance(context).put("size_rounded_corner", roundedCornerSize)
}

fun setEdgeLightingSpeed(context: Context, edgeLightingSpeed: Int) {
    Preferences.getInstance(context).put("speed_edge_lighting", edgeLightingSpeed)
}

fun setRainbowTransparency(context: Context, rainbowTransparency: Int) {
    Preferences.getInstance(context).put("transparency_edge_lighting_rainbow", rainbowTransparency)
}

fun getRoundedCornerSize(context: Context): Int {
    return Preferences.getInstance(context).getInt("size_rounded_corner", 34)
}

fun getEdgeLightingSpeed(context: Context): Int {
    return Preferences.getInstance(context).getInt("speed_edge_lighting", 3000)
}

fun getRainbowTransparency(context: Context): Int {
    return Preferences.getInstance(context).getInt("transparency_edge_lighting_rainbow", 50)
}

/**
 * Delegates to isFeatureEnabled, and the gated enabled checks below combine its result with their
 * stored flag.
 */
fun isMusicPlaying(context: Context): Boolean {
    return isFeatureEnabled(context)
}

/**
 * Returns true when no session with a package name is playing, or when the playing app is in the
 * blocked list, but debug mode forces false. Example: with blocked packages "a,b", b playing gives
 * true and c playing gives false.
 */
fun isBlockedMediaPlaying(context: Context): Boolean {
    // the last result is reused for one second
    val isCachedResultFresh = getLastMediaCheckTime(context) + 1000 > System.currentTimeMillis()
    // A fresh result comes from the cached flag, without touching the session service or rewriting
    // the check time.
    val playing = if (isCachedResultFresh) {
        isBlockedMediaPlayingCached(context)
    } else {
        try {
            var blockedPlaying = false

            // Below Lollipop there is no MediaSessionManager, so the result stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var playingPackageName: String? = ""

                val mediaSessionManager =
                    context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager

                val sessions =
                    mediaSessionManager.getActiveSessions(ComponentName(context, MediaPlayDetectService::class.java))

                // If several sessions are playing, the last one in the list with a non-empty
                // package name wins.
                for (controller in sessions) {
                    if (controller.playbackState?.state == PlaybackState.STATE_PLAYING) {
                        if (!controller.packageName.isNullOrEmpty()) {
                            playingPackageName = controller.packageName
                        }
                    }
                }

                // The blocked list is one comma-separated string matched exactly piece by piece,
                // so a space around a comma keeps that package from matching.
                blockedPlaying = playingPackageName.isNullOrEmpty()
                        || getBlockedPackages(context).split(",").contains(playingPackageName)


            }
            blockedPlaying
        } catch (ignore: Throwable) {
            false
        }.also {
            setLastMediaCheckTime(context, System.currentTimeMillis())
            setBlockedMediaPlayingCached(context, it)
        }
    }

    // Debug mode is applied after caching, so toggling it takes effect at once instead of after
    // the cache expires.
    return !context.isDebugEnabled() && playing
}

fun Context.isDebugEnabled(): Boolean {
    return Preferences.getInstance(this).getBoolean("enable_debug", false)
}

fun Context.isEdgeLightingEnabled(): Boolean {
    return isMusicPlaying(this) && Preferences.getInstance(this).getBoolean("enable_edge_lighting", true)
}

fun Context.isMixedEdgeLightingEnabled(): Boolean {
    return isMusicPlaying(this) && Preferences.getInstance(this).getBoolean("enable_edge_lighting_mixed", false)
}

fun Context.isRainbowEnabled(): Boolean {
    return Preferences.getInstance(this).getBoolean("enable_edge_lighting_rainbow", false)
}

fun Context.isRotationEnabled(): Boolean {
    return Preferences.getInstance(this).getBoolean("enable_edge_lighting_rotation", false)
}

fun Context.isMediaCoverColorExtractEnabled(): Boolean {
    return isMusicPlaying(this) && Preferences.getInstance(this).getBoolean("enable_media_cover_color_extract", false)
}

fun Context.isNotchEnabled(): Boolean {
    return Preferences.getInstance(this).getBoolean("notch_enable", false)
}

fun Context.isRoundedCornerEnabled(): Boolean {
    return isMusicPlaying(this) && Preferences.getInstance(this).getBoolean("enable_rounded_corner", true)
}

/**
 * Empty by default; after the split an empty list matches no package, because a playing package
 * name is never empty at that point.
 */
fun getBlockedPackages(context: Context) = Preferences.getInstance(context).getString("blocked_packages", "")

fun setMixedEdgeLightingColor(context: Context, edgeLightingMixedColor: Int) {
    Preferences.getInstance(context).put("color_edge_lighting_mixed", edgeLightingMixedColor)
}

fun setEdgeLightingEnabled(context: Context, enableEdgeLighting: Boolean) {
    Preferences.getInstance(context).put("enable_edge_lighting", enableEdgeLighting)
}

fun setEdgeLightingSize(context: Context, edgeLightingSize: Int) {
    Preferences.getInstance(context).put("size_edge_lighting", edgeLightingSize)
}

fun setRainbowEnabled(context: Context, enableRainbow: Boolean) {
    Preferences.getInstance(context).put("enable_edge_lighting_rainbow", enableRainbow)
}

fun setRotationEnabled(context: Context, enableRotation: Boolean) {
    Preferences.getInstance(context).put("enable_edge_lighting_rotation", enableRotation)
}

fun setMediaCoverColorExtractEnabled(context: Context, enableMediaColorCoverExtract: Boolean) {
    Preferences.getInstance(context).put("enable_media_cover_color_extract", enableMediaColorCoverExtract)
}

fun getNotchHeight(context: Context): Int {
    return Preferences.getInstance(context).getInt("notch_height", 150)
}

fun setNotchWidth(context: Context, notchWidth: Int) {
    Preferences.getInstance(context).put("notch_width", notchWidth)
}

fun getNotchInnerRoundedCorners(context: Context): Int {
    return Preferences.getInstance(context).getInt("notch_inner_rounded_corners", 33)
}

fun getNotchOuterRoundedCorners(context: Context): Int {
    return Preferences.getInstance(context).getInt("notch_outside_rounded_corners", 33)
}

fun getNotchWidth(context: Context): Int {
    return Preferences.getInstance(context).getInt("notch_width", 500)
}

fun setBlockedPackages(context: Context, blockedPackages: String) {
    Preferences.getInstance(context).put("blocked_packages", blockedPackages)
}

/**
 * Holds the time in milliseconds of the last media check. A value of 0 means no check has run, so
 * the first call always queries.
 */
fun getLastMediaCheckTime(context: Context) = Preferences.getInstance(context)
    .getLong("blocked_packages_checksum", 0L)

/**
 * Last answer stored by isBlockedMediaPlaying; false until the first check completes.
 */
fun isBlockedMediaPlayingCached(context: Context) = Preferences.getInstance(context)
    .getBoolean("blocked_packages_temp", false)

fun setMixedEdgeLightingEnabled(context: Context, enableEdgeLightingMixed: Boolean) {
    Preferences.getInstance(context).put("enable_edge_lighting_mixed", enableEdgeLightingMixed)
}

fun setNotchHeight(context: Context, notchHeight: Int) {
    Preferences.getInstance(context).put("notch_height", notchHeight)
}

fun setNotchInnerOffset(context: Context, notchInnerOffset: Int) {
    Preferences.getInstance(context).put("notch_inner_offset", notchInnerOffset)
}

fun setNotchInnerRoundedCorners(context: Context, notchInnerRoundedCorners: Int) {
    Preferences.getInstance(context).put("notch_inner_rounded_corners", notchInnerRoundedCorners)
}

fun setNotchOuterRoundedCorners(context: Context, notchOuterRoundedCorners: Int) {
    Preferences.getInstance(context).put("notch_outside_rounded_corners", notchOuterRoundedCorners)
}

fun getNotchInnerOffset(context: Context) = Preferences.getInstance(context).getInt("notch_inner_offset", 0)

/**
 * Written together with setBlockedMediaPlayingCached, and the pair forms the one-second cache.
 */
fun setLastMediaCheckTime(context: Context, checkTime: Long) {
    Preferences.getInstance(context).put("blocked_packages_checksum", checkTime)
}

fun setBlockedMediaPlayingCached(context: Context, blockedPlaying: Boolean) {
    Preferences.getInstance(context).put("blocked_packages_temp", blockedPlaying)
}

/**
 * True only on API 28 and above when the root window insets report a cutout with at least one
 * bounding rect; missing insets or cutout, and any throwable, give false. rootWindowInsets is null
 * while the view is detached, so a detached view reports no notch.
 */
fun View.hasNotch(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        return false
    try {
        return rootWindowInsets?.displayCutout?.boundingRects?.let { it.size > 0 } ?: false
    } catch (ignore: Throwable) {
        //ignore
    }
    return false
}

/**
 * Depth-first, pre-order search of all descendants: a matching child is added before its own
 * descendants, and a matching ViewGroup is both added and searched. Returns null, not an empty
 * list, when the receiver is not a ViewGroup or nothing matches; the receiver itself is never
 * tested.
 */
fun <T : View> View.findChildrenOfType(clazz: Class<T>): ArrayList<T>? {
    if (this !is ViewGroup)
        return null

    val result = ArrayList<T>()

    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (clazz.isInstance(child)) {
            // The unchecked cast is backed by the isInstance check above.
            result.add(child as T)
        }

        if (child is ViewGroup) {
            // Nested calls return null when they find nothing, so only non-empty results are
            // merged.
            child.findChildrenOfType(clazz)?.let { result.addAll(it) }
        }
    }

    return if (result.size > 0) result else null
}
