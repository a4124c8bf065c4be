/*
 * Passes ordinary RecyclerView scroll deltas to BaseRecyclerView.onScroll and then recomputes
 * holder offsets from its scroll arrays.
 */
package kim.uno.edgemask.music.widget.recyclerview

import android.support.v7.widget.RecyclerView

class ScrollUpdateListener internal constructor(internal val recyclerView: BaseRecyclerView): RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Deltas are applied only while the view has no animator; otherwise they are dropped.
        if (this.recyclerView.animator == null) {
            this.recyclerView.onScroll(dx, dy)
            this.recyclerView.adapter.offsetHolders(this.recyclerView.scrollXs, this.recyclerView.scrollYs)
        }
    }
}
