package kim.uno.edgemask.music.widget.recyclerview

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * RecyclerView for an EdgeMaskAdapter: it keeps the last touch point and the scrolled distance,
 * which the adapter uses to offset its attached holders.
 */
class BaseRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var touchX = 0f
        private set
    var touchY = 0f
        private set
    // Distance scrolled so far along each axis.
    val scrollXs = IntArray(1)
    val scrollYs = IntArray(1)
    // Set while an animated scroll runs; ScrollUpdateListener leaves those scrolls to it.
    var animator: ValueAnimator? = null

    init {
        addOnScrollListener(ScrollUpdateListener(this))
    }

    /**
     * This cast fails when no adapter or some other type is set, so call it only after setAdapter
     * with an EdgeMaskAdapter.
     */
    override fun getAdapter(): EdgeMaskAdapter<*> = super.getAdapter() as EdgeMaskAdapter<*>

    /**
     * The adapter learns this view before any holder is created, as BaseViewHolder needs.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        (adapter as? EdgeMaskAdapter<*>)?.recyclerView = this
        super.setAdapter(adapter)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The point is recorded before super dispatches, so handlers reached from this event see
        // this event's coordinates.
        touchX = ev.x
        touchY = ev.y
        return super.dispatchTouchEvent(ev)
    }

    fun onScroll(x: Int, y: Int) {
        // These are running sums; nothing here ever resets them.
        scrollXs[0] += x
        scrollYs[0] += y
    }

    fun onScrollAnimationEnd() {
        animator = null
    }

    fun enabled(enabled: Boolean) {
        isEnabled = enabled
    }
}
