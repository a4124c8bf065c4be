/*
 * Shows the inner rounded-corner size while the seek bar moves. Only on release does it store the
 * size and ask the activity to restart the overlay, so the overlay is not restarted at every step.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.setNotchInnerRoundedCorners

class InnerRoundedListener(private val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        activity.findViewById<TextView>(R.id.tv_inner_rounded_size).text = activity.findViewById<SeekBar>(
            R.id.seek_inner_rounded_corners
        ).progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Progress is stored unchanged, with no centring as for the inner offset.
        setNotchInnerRoundedCorners(
            activity,
            activity.findViewById<SeekBar>(R.id.seek_inner_rounded_corners).progress
        )

        MainActivity.postStartOverlay(activity)
    }
}
