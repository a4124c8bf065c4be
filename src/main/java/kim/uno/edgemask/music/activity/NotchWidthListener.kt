/*
 * Shows the notch width as the seek bar moves. On release it saves that progress as the width and
 * asks the activity to restart the overlay.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.setNotchWidth

class NotchWidthListener(val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        activity.findViewById<TextView>(R.id.tv_notch_width).text = activity.findViewById<SeekBar>(
            R.id.seek_notch_width
        ).progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Progress is saved as is, so the stored width uses the seek bar's own range.
        setNotchWidth(
            activity,
            activity.findViewById<SeekBar>(R.id.seek_notch_width).progress
        )
        MainActivity.postStartOverlay(activity)
    }
}
