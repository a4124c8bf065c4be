/*
 * A preference that holds one colour int: clicking it opens a ColorPickerDialog seeded with the
 * persisted colour, and because the preference is the dialog's change listener, each picked colour
 * is persisted as it arrives. The ColorHelper companion turns colour ints into "#AARRGGBB" or
 * "#RRGGBB" text and parses hex text back into an int.
 */
package kim.uno.edgemask.music.widget.colorpicker

import android.content.Context
import android.graphics.Color
import android.preference.Preference
import android.preference.Preference.OnPreferenceClickListener

class ColorPickerPreference protected constructor(context: Context?) : Preference(context), OnPreferenceClickListener,
    ColorPickerDialog.ColorChangeListener {
    init {
        // The preference acts as its own click listener, so no caller has to wire up the dialog.
        onPreferenceClickListener = this
    }

    /**
     * Opens the picker with the stored colour; each change is stored at once.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        // Color.BLACK is the starting colour when nothing has been persisted yet.
        ColorPickerDialog(context, getPersistedInt(Color.BLACK)).also { it.setOnColorChangedListener(this) }.show()
        return true
    }

    override fun onColorChanged(color: Int) {
        persistInt(color)
    }

    companion object ColorHelper {
        fun toHexArgb(color: Int): String {
            var alpha = Integer.toHexString(Color.alpha(color))
            var red = Integer.toHexString(Color.red(color))
            var green = Integer.toHexString(Color.green(color))
            var blue = Integer.toHexString(Color.blue(color))

            // Integer.toHexString drops leading zeros, so channel 5 becomes "5"; padding keeps
            // every channel at two digits.
            if (alpha.length == 1) alpha = "0$alpha"
            if (red.length == 1) red = "0$red"
            if (green.length == 1) green = "0$green"
            if (blue.length == 1) blue = "0$blue"

            // For example, 0xFF00800F gives "#ff00800f", in lowercase.
            return "#$alpha$red$green$blue"
        }

        /**
         * Same padding as toHexArgb, but the alpha channel is dropped.
         */
        fun toHexRgb(color: Int): String {
            var red = Integer.toHexString(Color.red(color))
            var green = Integer.toHexString(Color.green(color))
            var blue = Integer.toHexString(Color.blue(color))

            if (red.length == 1) red = "0$red"
            if (green.length == 1) green = "0$green"
            if (blue.length == 1) blue = "0$blue"

            return "#$red$green$blue"
        }

        // Prefix with '#' if missing so Color.parseColor accepts it
        fun parseHex(argb: String): Int {
            var argb = argb
            if (!argb.startsWith("#")) argb = "#$argb"
            // Color.parseColor throws IllegalArgumentException for text it cannot read.
            return Color.parseColor(argb)
        }
    }
}
