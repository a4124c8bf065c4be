/*
 * Re-enables the given BaseRecyclerView whenever the view carrying this listener is clicked.
 */
package kim.uno.edgemask.music.widget.recyclerview

import android.view.View

internal class EnableOnClickListener(internal val recyclerView: BaseRecyclerView) : View.OnClickListener {

    override fun onClick(view: View?) {
        recyclerView.enabled(true)
    }
}
