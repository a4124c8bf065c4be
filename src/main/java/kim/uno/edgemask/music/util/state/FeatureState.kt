package kim.uno.edgemask.music.util.state

import android.content.Context
import kim.uno.edgemask.music.util.Preferences

/**
 * Key of the system overlay's on/off, which PermissionUtil.enableSystemOverlay turns on.
 */
internal const val FEATURE_ENABLED_KEY = "enable_system_overlay"

/**
 * This reads false until enableSystemOverlay has stored true.
 */
fun isFeatureEnabled(context: Context): Boolean {
    return Preferences.getInstance(context).getBoolean(FEATURE_ENABLED_KEY, false)
}
