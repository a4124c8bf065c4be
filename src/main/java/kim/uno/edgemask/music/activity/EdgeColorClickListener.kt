/*
 * On click, opens a colour picker seeded with the current edge lighting colour. Each picked colour
 * goes to an EdgeColorChangedListener, which reaches the activity through the public activity
 * field.
 */
package kim.uno.edgemask.music.activity

import android.view.View
import kim.uno.edgemask.music.util.display.WrapperColorPickerDialog
import kim.uno.edgemask.music.util.getEdgeLightingColor

class EdgeColorClickListener(val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        WrapperColorPickerDialog(activity, getEdgeLightingColor(activity)).run {
            setOnColorChangedListener(EdgeColorChangedListener(this@EdgeColorClickListener))
            show()
        }
    }
}
