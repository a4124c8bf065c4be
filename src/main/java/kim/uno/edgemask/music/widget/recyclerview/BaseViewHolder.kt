/*
 * Base holder for EdgeMaskAdapter rows that reads its context from the adapter's recycler view, so
 * the adapter's recyclerView must be set before any holder is built, or the non-null assertion
 * throws.
 */
package kim.uno.edgemask.music.widget.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseViewHolder<T : ViewTyped>(
    @Suppress("MemberVisibilityCanBePrivate")
    open val adapter: EdgeMaskAdapter<*>,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    protected val context: Context = this.adapter.recyclerView!!.context

    /**
     * Inflates resId against parent without attaching it, leaving RecyclerView to add the view
     * itself.
     */
    constructor(adapter: EdgeMaskAdapter<*>, parent: ViewGroup, resId: Int) : this(adapter, LayoutInflater
        .from(adapter.recyclerView!!.context).inflate(resId, parent, false))

    @Suppress("MemberVisibilityCanBePrivate")
    open fun bind(item: T?, position: Int) = Unit

    /**
     * Does nothing by default; subclasses receive the distance fraction computed in
     * EdgeMaskAdapter.offsetHolders.
     */
    open fun offset(amount: Float, dxs: IntArray, dys: IntArray) = Unit
}
