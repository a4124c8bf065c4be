/*
 * Shows the speed slider's value in its label while it moves. Only on release does it save the
 * speed and call MainActivity.postStartOverlay, so intermediate drag positions are never saved.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.setEdgeLightingSpeed

class SpeedSeekListener(private val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The value comes from the slider looked up by id, not from the progress parameter.
        val progressValue = activity.findViewById<SeekBar>(ViewIds.seek_edge_lighting_speed).progress
        activity.findViewById<TextView>(ViewIds.tv_edge_lighting_speed).text =
            progressValue.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Failures from saving or restarting the overlay are silently ignored.
        try {
            seekBar?.let {
                setEdgeLightingSpeed(activity, seekBar.progress)
                MainActivity.postStartOverlay(activity)
            }
        } catch (ignored: Throwable) {
        }
    }
}
