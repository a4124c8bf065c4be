/*
 * Reads the current Resources display metrics to convert dp values and to report the metrics'
 * width and height in pixels.
 */
package kim.uno.edgemask.music.util

import android.content.Context
import android.util.DisplayMetrics

object DisplayMetricsUtil {

    private fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    // scales by density and additionally by densityDpi relative to 320 dpi
    fun dpToPx(context: Context, dp: Float): Float {
        // For example, density 3, densityDpi 480 and dp 10 give 3 × 10 × 1.5 = 45 px, while
        // density 2 at 320 dpi gives 2 × 10 × 1 = 20.
        return getDisplayMetrics(context).density * dp * (getDisplayMetrics(context).densityDpi * 0.003125f)
    }

    fun getScreenWidth(context: Context): Float {
        return getDisplayMetrics(context).widthPixels.toFloat()
    }

    fun getScreenHeight(context: Context): Float {
        return getDisplayMetrics(context).heightPixels.toFloat()
    }
}
