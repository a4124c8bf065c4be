/*
 * Holds a list of ViewTyped items, builds holders through the abstract createItemHolder and keeps
 * a map of on-screen holders keyed by adapter position. Attach and detach callbacks keep that map
 * in step with the window. offsetHolders walks the map and gives each visible holder a fraction
 * for how far it sits from the current touch point along the scroll axis. add swaps in a new list,
 * while clear empties the current one in place.
 */
package kim.uno.edgemask.music.widget.recyclerview

import android.support.v4.util.ArrayMap
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

abstract class EdgeMaskAdapter<T : ViewTyped> : RecyclerView.Adapter<BaseViewHolder<T>>() {
    var items: ArrayList<T>? = null
        private set
    open var recyclerView: BaseRecyclerView? = null
    open val enabled = true
    private val attachedHolders = ArrayMap<Int, BaseViewHolder<T>>()

    fun isHorizontal() = recyclerView?.layoutManager?.canScrollHorizontally() == true

    open fun getItem(position: Int) = items?.getOrNull(position)

    override fun getItemCount() = items?.size ?: 0

    /**
     * Positions past the end, or a null list, report view type 0.
     */
    override fun getItemViewType(position: Int) = getItem(position)?.viewType ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) = holder.bind(getItem(position), position)

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<T>) {
        super.onViewDetachedFromWindow(holder)
        attachedHolders.values.remove(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createItemHolder(parent, viewType)

    override fun getItemId(position: Int) = position.toLong()

    override fun onViewAttachedToWindow(holder: BaseViewHolder<T>) {
        super.onViewAttachedToWindow(holder)
        // Keyed by adapterPosition, so a holder attached at a position that is already taken
        // replaces the earlier entry.
        attachedHolders.put(holder.adapterPosition, holder)
    }

    abstract fun createItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T>

    open fun add(item: T) = add(item, Int.MAX_VALUE)

    open fun add(item: T?, index: Int) {
        item ?: return
        items = ArrayList(items ?: arrayListOf()).also {
            // itemCount still reflects the old list here, so the index is clamped to 0..size.
            // Int.MAX_VALUE from add(item) therefore appends, and with 3 items, index 7 inserts at
            // 3.
            it.add(max(0, min(index, itemCount)), item)
        }
    }

    @Suppress("MemberVisibilityCanPrivate")
    open fun clear() {
        items?.clear()
    }

    // Offsets each attached holder by how far its center lies from the touch point, relative to the list's size
    fun offsetHolders(dxs: IntArray, dys: IntArray) {
        attachedHolders.values.isNotEmpty() || return
        val horizontal = isHorizontal()

        attachedHolders.values.forEach {
            val listSize = ((if (horizontal) recyclerView?.width else recyclerView?.height) ?: 0).toFloat()
            val startActual = if (horizontal) it.itemView.left else it.itemView.top
            val endActual = if (horizontal) it.itemView.right else it.itemView.bottom
            // Worked example: in a 1000 px tall list, an item spanning 400 to 600 has a center
            // fraction of 0.5.
            val centerFraction = (startActual + endActual) / 2f / listSize
            val touchPosition = (if (horizontal) recyclerView?.touchX else recyclerView?.touchY) ?: 0f
            val touchFraction = touchPosition / listSize

            // A touch at 200 px in that list gives 0.2, so the offset is 0.3. When enabled, the
            // item under the touch gets 0.
            val offset = if (enabled && touchPosition in startActual.toFloat()..endActual.toFloat()) 0f else centerFraction - touchFraction
            it.offset(offset, dxs, dys)
        }
    }
}
