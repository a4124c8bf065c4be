/*
 * Seek bar listener for the notch inner offset. It maps progress to a value centred on zero and
 * shows it while dragging; on release it saves the value and asks the activity to restart the
 * overlay.
 */
package kim.uno.edgemask.music.activity

import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.setNotchInnerOffset

class InnerOffsetListener(private val activity: MainActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val seekBarInnerOffset = activity.findViewById<SeekBar>(
            R.id.seek_inner_offset
        )
        // Half the max is subtracted, so with max 100, progress 30 shows -20 and 50 shows 0; the
        // value comes from the seek bar found by id, not the callback argument.
        activity.findViewById<TextView>(R.id.tv_notch_inner_offset).text =
            (seekBarInnerOffset.progress - seekBarInnerOffset.max / 2).toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val seekBarInnerOffset = activity.findViewById<SeekBar>(
            R.id.seek_inner_offset
        )
        setNotchInnerOffset(
            activity,
            seekBarInnerOffset.progress - seekBarInnerOffset.max / 2
        )
        MainActivity.postStartOverlay(activity)
    }
}
