/*
 * Shows the size slider's value in its label while it moves. Only when the user lifts their finger
 * does it save the size and call MainActivity.postStartOverlay, so dragging does not persist every
 * step.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.setEdgeLightingSize

class SizeSeekListener(private val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The progress is read from the slider found by id rather than from the callback's
        // progress argument.
        val progressValue = activity.findViewById<SeekBar>(ViewIds.seek_edge_lighting_size).progress
        activity.findViewById<TextView>(ViewIds.tv_edge_lighting_size).text =
            progressValue.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Any failure while saving or restarting the overlay is ignored.
        try {
            seekBar?.let {
                setEdgeLightingSize(activity, seekBar.progress)
                MainActivity.postStartOverlay(activity)
            }
        } catch (ignored: Throwable) {
        }
    }
}
