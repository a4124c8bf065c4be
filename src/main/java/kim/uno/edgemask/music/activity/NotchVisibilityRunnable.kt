/*
 * Shows the ll_notch_without_cutout section unless the device runs Android P or later and the
 * window's decor view reports a notch; in that case the section is hidden.
 */
package kim.uno.edgemask.music.activity

import android.os.Build
import android.view.View
import android.widget.LinearLayout
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.hasNotch

class NotchVisibilityRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        // Any exception, including a failed view lookup, is swallowed and leaves the section's
        // visibility as it was.
        try {
            // Below API 28 the notch check is skipped, and control falls through to making the
            // section visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (activity.window.decorView.hasNotch()) {
                    activity.findViewById<LinearLayout>(ViewIds.ll_notch_without_cutout).visibility = View.GONE
                    return
                }
            }
            activity.findViewById<LinearLayout>(ViewIds.ll_notch_without_cutout).visibility = View.VISIBLE
        } catch (ignored: Throwable) {
        }
    }
}
