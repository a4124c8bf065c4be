/*
 * A process-wide cache of Typefaces keyed by asset path, so each font file is read from assets
 * once and the same Typeface object is returned after that.
 */
package kim.uno.edgemask.music.util

import android.content.Context
import android.graphics.Typeface
import android.support.v4.util.ArrayMap

object FontCache {

    private var cache: ArrayMap<String, Typeface>? = null

    @JvmStatic
    fun getTypeface(context: Context, font: String): Typeface? {

        if (cache == null) {
            cache = ArrayMap()
        }

        // Loads the font when the path is absent or mapped to null; a missing asset makes
        // createFromAsset throw out of this method.
        if ((cache != null && !cache!!.containsKey(font)) || cache!![font] == null) {
            cache?.put(font, Typeface.createFromAsset(context.assets, font))
        }

        return cache?.get(font)

    }

}
