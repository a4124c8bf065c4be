/*
 * Takes each colour picked in the colour picker dialog and saves it as the edge lighting colour.
 * It then reads the stored value back and shows it on the main screen in two ways: as a label with
 * a hex code and an opacity percentage, and as a colour swatch.
 */
package kim.uno.edgemask.music.activity

import android.graphics.Color
import android.widget.TextView
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.getEdgeLightingColor
import kim.uno.edgemask.music.util.setEdgeLightingColor
import android.view.View

class EdgeColorChangedListener(private val clickListener: EdgeColorClickListener) : (Int) -> Unit {

    override fun invoke(color: Int) {
        applyColor(color)
    }

    private fun applyColor(color: Int) {
        clickListener.activity.run {
            setEdgeLightingColor(this, color)
            val edgeColor = getEdgeLightingColor(this)
            // The 0xFFFFFF mask drops the alpha byte, so only six RGB digits are printed; for
            // example, 0x80FF0000 becomes "FF0000".
            var hex = "%06X".format(0xFFFFFF and edgeColor)
            // The alpha byte becomes a truncated percentage; for example, alpha 128 gives 128 /
            // 255 * 100 ≈ 50.2, shown as 50.
            val opacity = (Color.alpha(edgeColor) / 255.0f * 100.0f).toInt()
            val text = "$hex $opacity%"
            findViewById<TextView>(ViewIds.tv_color_edge_lighting).run {
                setText(text)
            }
            hex = "#$hex"
            findViewById<View>(ViewIds.v_color_edge_lighting).run {
                // The swatch is parsed from "#RRGGBB" with no alpha, so it is always drawn fully
                // opaque, whatever opacity was stored.
                setBackgroundColor(Color.parseColor(hex))
            }
        }
    }
}
