/*
 * Hosts the screen where installed apps can be marked as excluded players. onCreate pads the
 * header below the status bar and pads the list above the navigation bar. It then builds an
 * ExcludedPlayersSettingAdapter and hooks the search field to it, so every text change rebuilds
 * the list. onActivityResult swaps a returned AppItem into the adapter's list at the same
 * position.
 */
package kim.uno.edgemask.music.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.adapter.ExcludedPlayersSettingAdapter
import kim.uno.edgemask.music.util.AppItem
import kim.uno.edgemask.music.util.ScreenUtil
import kim.uno.edgemask.music.widget.recyclerview.BaseRecyclerView

class ExcludedPlayersSettingActivity : AppCompatActivity() {

    /**
     * The setter is private, but SearchTextWatcher reads this to trigger refreshes; it stays null
     * until setupRecyclerView runs.
     */
    var adapter: ExcludedPlayersSettingAdapter? = null
        private set

    private fun setupRecyclerView() {
        // The adapter receives rl_progress and hides it after a successful refresh.
        adapter = ExcludedPlayersSettingAdapter(
            this,
            findViewById(ViewIds.rl_progress)
        )
        findViewById<BaseRecyclerView>(ViewIds.recycler_view).adapter = adapter!!
        // refreshList reads et_search itself, so the first fill already uses any text in the
        // field; the watcher is attached only after this fill.
        adapter!!.refreshList()
        findViewById<EditText>(ViewIds.et_search).addTextChangedListener(SearchTextWatcher(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only an item already in the list is replaced. indexOf matches by AppItem equality,
            // and removing then re-inserting at the same index keeps the row's position while
            // storing the returned instance.
            if (data.hasExtra("item")) {
                val item = data.getSerializableExtra("item") as AppItem
                val list = adapter?.items
                if (list != null) {
                    val index = list.indexOf(item)
                    if (index != -1) {
                        list.removeAt(index)
                        list.add(index, item)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_excluded_players_setting)
        val header = findViewById<RelativeLayout>(ViewIds.rl_header)
        // Adding the status bar height to the top padding keeps the header content out from under
        // the status bar.
        header.setPadding(
            header.paddingLeft,
            header.paddingTop + ScreenUtil.getStatusBarHeight(this).toInt(),
            header.paddingRight,
            header.paddingBottom
        )
        val recyclerView = findViewById<BaseRecyclerView>(ViewIds.recycler_view)
        // Growing the bottom padding by the navigation bar size lets the last rows scroll clear of
        // that bar.
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            recyclerView.paddingBottom + ScreenUtil.getNavigationBarSize(this)
        )
        // The progress overlay starts hidden before the first refresh.
        findViewById<RelativeLayout>(ViewIds.rl_progress).visibility = View.GONE
        setupRecyclerView()
    }
}
