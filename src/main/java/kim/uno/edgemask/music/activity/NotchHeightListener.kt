/*
 * Shows the notch height as the seek bar moves. On release it saves that progress as the height
 * and asks the activity to restart the overlay.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.setNotchHeight

class NotchHeightListener(val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        activity.findViewById<TextView>(R.id.tv_notch_height).text = activity.findViewById<SeekBar>(
            R.id.seek_notch_height
        ).progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Progress is read from the seek bar found by id rather than the callback argument, and
        // saved unchanged.
        setNotchHeight(
            activity,
            activity.findViewById<SeekBar>(R.id.seek_notch_height).progress
        )
        MainActivity.postStartOverlay(activity)
    }
}
