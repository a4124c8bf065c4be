/*
 * Opens a color picker preset to the stored rounded-corner color with the alpha slider hidden. On
 * each reported color it repaints the clicked view, shows the hex value in the label and saves the
 * color.
 */
package kim.uno.edgemask.music.activity

import android.view.View
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.getRoundedCornerColor
import kim.uno.edgemask.music.util.setRoundedCornerColor
import kim.uno.edgemask.music.util.display.WrapperColorPickerDialog

class ColorPickerClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val colorPickerDialog = WrapperColorPickerDialog(
            activity,
            getRoundedCornerColor(
                activity
            )
        )
        colorPickerDialog.setAlphaSliderVisible(false)
        colorPickerDialog.setOnColorChangedListener { argb: Int ->
            view!!.setBackgroundColor(argb)
            val tvRoundedCornerColor = activity.findViewById<TextView>(R.id.tv_color_rounded_corner)
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFF3366CC shows as "3366CC", always
            // six digits.
            tvRoundedCornerColor.text = String.format("%06X", 0xFFFFFF and argb)
            setRoundedCornerColor(
                activity,
                argb
            )
        }
        colorPickerDialog.setHexValueEnabled(true)
        colorPickerDialog.show()
    }

}
