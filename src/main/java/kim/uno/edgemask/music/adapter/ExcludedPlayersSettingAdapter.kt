/*
 * Backs the excluded players list, using the comma-separated blocked package string as its source.
 * refreshList rebuilds the rows from installed apps filtered by the search text, marking excluded
 * apps and putting them first. updateExclusion edits the in-memory package list when a switch
 * flips and saves it as one string. excludedPackages is shared by both methods, and each refresh
 * reloads it from storage.
 */
package kim.uno.edgemask.music.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.activity.ExcludedPlayersSettingActivity
import kim.uno.edgemask.music.util.AppItem
import kim.uno.edgemask.music.util.InstalledApplicationsUtil
import kim.uno.edgemask.music.util.getBlockedPackages
import kim.uno.edgemask.music.util.setBlockedPackages
import kim.uno.edgemask.music.widget.recyclerview.BaseViewHolder
import kim.uno.edgemask.music.widget.recyclerview.EdgeMaskAdapter
import kim.uno.edgemask.music.widget.recyclerview.ViewTyped

class ExcludedPlayersSettingAdapter(private val context: Context, private val progressView: View) :
    EdgeMaskAdapter<ViewTyped>() {

    /**
     * This is the working copy of blocked package names: refreshList replaces it and
     * updateExclusion edits and saves it.
     */
    private var excludedPackages = ArrayList<String>()

    /**
     * Every view type gets the same holder. The cast is unchecked because ExcludedPlayerHolder
     * binds AppItem while the adapter is typed on ViewTyped.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ViewTyped> =
        ExcludedPlayerHolder(this, parent) as BaseViewHolder<ViewTyped>

    fun updateExclusion(item: AppItem) {
        if (item.isSelected) {
            // The contains check keeps a newly checked app from being appended twice.
            if (!excludedPackages.contains(item.packageName)) {
                excludedPackages.add(item.packageName!!)
            }
        } else {
            // The loop removes every copy, because refreshList appends each matched excluded name
            // again, so duplicates can exist.
            while (excludedPackages.contains(item.packageName)) {
                excludedPackages.remove(item.packageName)
            }
        }
        // Empty entries and repeats are dropped before joining. For example, splitting an empty
        // stored string gives [""], and that entry should not be saved back.
        setBlockedPackages(context, excludedPackages.filter { it.isNotEmpty() }.distinct().joinToString(","))
    }

    fun refreshList() {
        try {
            // Existing rows are cleared first, so the list is rebuilt from nothing on each call.
            clear()
            excludedPackages = ArrayList(getBlockedPackages(context).split(","))
            // This cast assumes the context is ExcludedPlayersSettingActivity; any other context
            // throws into the catch below.
            var searchKeyword = (context as ExcludedPlayersSettingActivity).findViewById<EditText>(ViewIds.et_search)
                .text.toString()
            // Trimming means a keyword such as "  mus " matches as "mus".
            searchKeyword = if (searchKeyword.isEmpty()) {
                ""
            } else {
                searchKeyword.trim()
            }
            // If loadInstalledApps returns null, the list simply stays empty instead of
            // failing.
            for (appItem in InstalledApplicationsUtil.loadInstalledApps(context) ?: emptyList<AppItem>()) {
                // Apps already present, matched by AppItem equality, are not added again.
                if (items?.contains(appItem) != true) {
                    // The name match ignores case; for example, "mus" keeps "Music" but skips
                    // "Radio". When a keyword is set, apps with a null name are dropped.
                    if (searchKeyword.isNotEmpty() && appItem.name?.contains(searchKeyword, true) != true) {
                        continue
                    }
                    // Excluded apps are added at position 0, ahead of the appended non-excluded
                    // apps, so they appear at the top in reverse load order.
                    if (excludedPackages.contains(appItem.packageName)) {
                        appItem.isSelected = true
                        add(appItem, 0)
                        excludedPackages.add(appItem.packageName!!)
                    } else {
                        appItem.isSelected = false
                        add(appItem)
                    }
                }
            }
            notifyDataSetChanged()
            progressView.visibility = View.GONE
        } catch (e: Throwable) {
            // Any failure while rebuilding closes the screen, unless the activity is already
            // finishing.
            if (context is Activity && !context.isFinishing) {
                context.finish()
            }
        }
    }
}
