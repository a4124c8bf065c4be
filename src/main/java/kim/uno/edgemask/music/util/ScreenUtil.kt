/*
 * Estimates system bar sizes in pixels from the display and from platform resources, returning 0
 * when a value cannot be read.
 */
package kim.uno.edgemask.music.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object ScreenUtil {

    @JvmStatic
    fun getNavigationBarSize(context: Context?): Int {
        if (context != null) {
            try {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // For a real size of 1080×2340 against metrics of 1080×2214, the result is max(0,
                // 126) = 126. With the bar on the side, the width gap wins instead.
                val realScreenSize = Point().also {
                    wm.defaultDisplay.getRealSize(it)
                }
                // larger gap between the real display size and the app's display metrics
                return Math.max(
                    realScreenSize.x - DisplayMetricsUtil.getScreenWidth(context),
                    realScreenSize.y - DisplayMetricsUtil.getScreenHeight(context)
                ).toInt()
            } catch (e: Throwable) {
            }
        }
        return 0
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Float {
        try {
            // getIdentifier returns 0 when the platform has no such dimen. getDimension then
            // throws, which is caught, and the method returns 0f.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return context.resources.getDimension(resourceId)
        } catch (e: Throwable) {
        }
        return 0f
    }
}
