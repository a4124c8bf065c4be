/*
 * Rebuilds the excluded players list on every text change in the search field. refreshList reads
 * the field's current text itself, so the callback arguments go unused.
 */
package kim.uno.edgemask.music.activity

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(private val activity: ExcludedPlayersSettingActivity) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.adapter?.refreshList()
    }
}
