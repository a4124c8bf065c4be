/*
 * On click, opens a colour picker seeded with the current mixed edge lighting colour. Each picked
 * colour is routed to a MixedEdgeColorChangedListener, which uses the public activity field to
 * save and display it.
 */
package kim.uno.edgemask.music.activity

import android.view.View
import kim.uno.edgemask.music.util.display.WrapperColorPickerDialog
import kim.uno.edgemask.music.util.getMixedEdgeLightingColor

class MixedEdgeColorClickListener(val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        WrapperColorPickerDialog(activity, getMixedEdgeLightingColor(activity)).run {
            setOnColorChangedListener(MixedEdgeColorChangedListener(this@MixedEdgeColorClickListener))
            show()
        }
    }
}
