/*
 * Shows the rounded-corner size as the seek bar moves. On release it saves the size and restarts
 * the overlay.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.setRoundedCornerSize

class RoundedCornerSizeListener(val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        activity.findViewById<TextView>(R.id.tv_rounded_corner_size).text = activity.findViewById<SeekBar>(
            R.id.seek_rounded_corner_size
        ).progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Any throwable from saving or restarting is swallowed, including one from a null seekBar;
        // a failed save skips the overlay restart.
        try {
            setRoundedCornerSize(activity, seekBar!!.progress)
            MainActivity.postStartOverlay(activity)
        } catch (ignored: Throwable) {

        }
    }
}
