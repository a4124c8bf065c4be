package kim.uno.edgemask.music.widget.colorpicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * Picks a colour with one slider per channel (alpha, red, green, blue) and, once enabled, an
 * editable hex field. The listener hears every change at once; there is no confirm step.
 */
open class ColorPickerDialog(context: Context, initialColor: Int) : Dialog(context),
    SeekBar.OnSeekBarChangeListener, TextWatcher {

    interface ColorChangeListener {
        fun onColorChanged(color: Int)
    }

    private var color = initialColor
    private var listener: ColorChangeListener? = null
    private var alphaSliderVisible = true
    // Set while the controls are filled from the colour, so they do not report it back.
    private var updating = false
    private val preview = View(context)
    /**
     * Slider order is alpha, red, green, blue. A max of 255 fits one 8-bit channel each.
     */
    private val sliders = Array(4) { SeekBar(context).also { it.max = 255 } }
    private val hexValue = EditText(context).also { it.visibility = View.GONE }

    init {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // The padding and the preview height are raw pixels, not dp.
        content.setPadding(32, 32, 32, 32)
        content.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, 120)
        sliders.forEach {
            content.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setOnSeekBarChangeListener(this)
        }
        content.addView(hexValue, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        hexValue.addTextChangedListener(this)
        setContentView(content)
        // The controls are filled before any listener can be set, so the initial colour is never
        // reported.
        showColor()
    }

    fun setAlphaSliderVisible(visible: Boolean) {
        alphaSliderVisible = visible
        // Hiding the alpha slider keeps its value in the colour. showColor runs again so the hex
        // text switches between the ARGB and RGB forms.
        sliders[0].visibility = if (visible) View.VISIBLE else View.GONE
        showColor()
    }

    fun setHexValueEnabled(enabled: Boolean) {
        hexValue.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setOnColorChangedListener(listener: ColorChangeListener?) {
        this.listener = listener
    }

    /**
     * The hex field is left alone when the change came from it, so typing is not overwritten.
     */
    private fun showColor(showHex: Boolean = true) {
        // Setting progress calls onProgressChanged at once. Without this flag the first slider set
        // would rebuild the colour from sliders still holding the old channels.
        updating = true
        preview.setBackgroundColor(color)
        sliders[0].progress = Color.alpha(color)
        sliders[1].progress = Color.red(color)
        sliders[2].progress = Color.green(color)
        sliders[3].progress = Color.blue(color)
        if (showHex) hexValue.setText(
            if (alphaSliderVisible) ColorPickerPreference.toHexArgb(color) else ColorPickerPreference.toHexRgb(color)
        )
        updating = false
    }

    /**
     * The colour is stored and shown first, so the listener sees the controls already in step.
     */
    private fun changeColor(newColor: Int, showHex: Boolean = true) {
        color = newColor
        showColor(showHex)
        listener?.onColorChanged(color)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (updating) return
        // All four sliders are read, so moving one keeps the rest. For example, setting red to
        // 0xAB on 0xFF102030 gives 0xFFAB2030.
        changeColor(Color.argb(sliders[0].progress, sliders[1].progress, sliders[2].progress, sliders[3].progress))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * A hex value that does not parse yet (while typing, or malformed) leaves the colour as it is.
     */
    override fun afterTextChanged(s: Editable?) {
        // showColor's setText re-enters here, and the flag stops that echo.
        if (updating) return
        try {
            val parsed = ColorPickerPreference.parseHex(s.toString())
            // An unchanged value is not reported again. showHex = false keeps the text exactly as
            // typed, even when its case differs from the formatted form.
            if (parsed != color) changeColor(parsed, showHex = false)
        } catch (ignored: IllegalArgumentException) {
        }
    }
}
