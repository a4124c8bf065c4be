/*
 * Handles a row switch toggle. It records the new state on the AppItem, has
 * ExcludedPlayersSettingAdapter save the updated exclusion list, and sets the row to full opacity
 * when checked or 0.5 when unchecked, matching ExcludedPlayerHolder.
 */
package kim.uno.edgemask.music.adapter

import android.widget.CompoundButton
import kim.uno.edgemask.music.util.AppItem

class ItemCheckedListener(private val holder: ExcludedPlayerHolder, private val item: AppItem) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Errors are ignored, including a holder adapter that is not an
        // ExcludedPlayersSettingAdapter, which makes the cast throw.
        try {
            item.isSelected = isChecked
            (holder.adapter as ExcludedPlayersSettingAdapter).updateExclusion(item)
            holder.itemView.alpha = if (item.isSelected) {
                1.0f
            } else {
                0.5f
            }
        } catch (ignored: Throwable) {
        }
    }
}
