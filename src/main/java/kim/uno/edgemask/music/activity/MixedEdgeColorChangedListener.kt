/*
 * Takes each colour picked in the colour picker dialog and saves it as the mixed edge lighting
 * colour. It then reads the stored value back and shows it on the main screen as a
 * hex-plus-opacity label and as a colour swatch, using the mixed-colour views.
 */
package kim.uno.edgemask.music.activity

import android.graphics.Color
import android.view.View
import android.widget.TextView
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.getMixedEdgeLightingColor
import kim.uno.edgemask.music.util.setMixedEdgeLightingColor

class MixedEdgeColorChangedListener(private val clickListener: MixedEdgeColorClickListener) :
    (Int) -> Unit {

    override fun invoke(color: Int) {
        applyColor(color)
    }

    private fun applyColor(color: Int) {
        clickListener.activity.run {
            setMixedEdgeLightingColor(this, color)
            val mixedColor = getMixedEdgeLightingColor(this)
            // Masking with 0xFFFFFF removes alpha, leaving six RGB digits; for example, 0x4000FF00
            // gives "00FF00".
            var hex = "%06X".format(0xFFFFFF and mixedColor)
            // The opacity is truncated; for example, alpha 64 gives 64 / 255 * 100 ≈ 25.1, shown
            // as 25.
            val opacity = (Color.alpha(mixedColor) / 255.0f * 100.0f).toInt()
            val text = "$hex $opacity%"
            findViewById<TextView>(ViewIds.tv_color_edge_lighting_mixed).run {
                setText(text)
            }
            hex = "#$hex"
            findViewById<View>(ViewIds.v_color_edge_lighting_mixed).run {
                // Parsing "#RRGGBB" gives an opaque colour, so the swatch ignores the stored
                // alpha.
                setBackgroundColor(Color.parseColor(hex))
            }
        }
    }
}
