/*
 * Binds one installed app to a row of the excluded players list, showing its icon, its name and a
 * switch for whether it is excluded. Unchecked rows are dimmed to half opacity. The switch gets an
 * ItemCheckedListener that pushes toggles back through the adapter.
 */
package kim.uno.edgemask.music.adapter

import android.content.pm.PackageManager
import android.support.v7.widget.SwitchCompat
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.util.AppItem
import kim.uno.edgemask.music.widget.recyclerview.BaseViewHolder
import kim.uno.edgemask.music.widget.recyclerview.EdgeMaskAdapter

class ExcludedPlayerHolder(adapter: EdgeMaskAdapter<*>, parent: ViewGroup) :
    BaseViewHolder<AppItem>(adapter, parent, R.layout.holder_excluded_players_setting) {

    private val packageManager: PackageManager? = context.packageManager

    override fun bind(item: AppItem?, position: Int) {
        super.bind(item, position)
        // The row's top and bottom padding are reset to zero on every bind.
        itemView.setPadding(itemView.paddingLeft, 0, itemView.paddingRight, 0)
        // getApplicationIcon throws NameNotFoundException for an unknown package. In that case
        // resource 0 clears the icon, so a recycled row does not keep the previous app's icon.
        try {
            itemView.findViewById<ImageView>(ViewIds.iv_icon).setImageDrawable(
                packageManager!!.getApplicationIcon(item!!.packageName)
            )
        } catch (e: Throwable) {
            itemView.findViewById<ImageView>(ViewIds.iv_icon).setImageResource(0)
        }
        itemView.findViewById<TextView>(ViewIds.tv_name).text = item!!.name
        // The old listener is detached before isChecked is set. Otherwise, restoring the state on
        // a recycled row would fire the previous item's listener and rewrite that item's
        // exclusion.
        itemView.findViewById<SwitchCompat>(ViewIds.switch_notch).setOnCheckedChangeListener(null)
        itemView.findViewById<SwitchCompat>(ViewIds.switch_notch).isChecked = item.isSelected
        // Excluded apps are drawn at full opacity and the rest at 0.5, matching
        // ItemCheckedListener.
        itemView.alpha = if (item.isSelected) {
            1.0f
        } else {
            0.5f
        }
        itemView.findViewById<SwitchCompat>(ViewIds.switch_notch)
            .setOnCheckedChangeListener(ItemCheckedListener(this, item))
    }
}
