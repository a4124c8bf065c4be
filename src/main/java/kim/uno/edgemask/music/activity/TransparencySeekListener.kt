/*
 * Shows the transparency slider's value in its label during a drag. On release, it saves that
 * value as the rainbow transparency and calls MainActivity.postStartOverlay, so only the final
 * position is persisted.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.setRainbowTransparency

class TransparencySeekListener(private val activity: MainActivity) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The progress is read from the slider found by id instead of from the callback arguments.
        val progressValue = activity.findViewById<SeekBar>(ViewIds.seek_edge_lighting_transparency).progress
        activity.findViewById<TextView>(ViewIds.tv_edge_lighting_transparency).text =
            progressValue.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Errors while saving or restarting the overlay are swallowed.
        try {
            seekBar?.let {
                setRainbowTransparency(activity, seekBar.progress)
                MainActivity.postStartOverlay(activity)
            }
        } catch (ignored: Throwable) {
        }
    }
}
