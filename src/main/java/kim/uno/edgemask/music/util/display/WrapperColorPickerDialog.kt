package kim.uno.edgemask.music.util.display

import android.content.Context
import kim.uno.edgemask.music.widget.colorpicker.ColorPickerDialog

/**
 * ColorPickerDialog whose change listener is a plain function of the picked colour.
 */
class WrapperColorPickerDialog(context: Context, color: Int) : ColorPickerDialog(context, color) {

    /**
     * ColorChangeListener is not a fun interface, so a lambda can only reach this overload.
     */
    fun setOnColorChangedListener(listener: (Int) -> Unit) {
        setOnColorChangedListener(object : ColorChangeListener {
            override fun onColorChanged(color: Int) = listener(color)
        })
    }
}
