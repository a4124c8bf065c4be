/*
 * Shows the outer rounded-corner size as the seek bar moves. On release it stores that progress
 * and asks the activity to restart the overlay, so the overlay changes only when the drag ends.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.setNotchOuterRoundedCorners

class OutsideRoundedListener(val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        activity.findViewById<TextView>(R.id.tv_outside_rounded_size).text = activity.findViewById<SeekBar>(
            R.id.seek_outside_rounded_corners
        ).progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The value is the raw progress of the seek bar found by id, not the callback argument.
        setNotchOuterRoundedCorners(
            activity,
            activity.findViewById<SeekBar>(R.id.seek_outside_rounded_corners).progress
        )
        MainActivity.postStartOverlay(activity)
    }
}
