/*
 * Feeds each frame of an integer scroll animation into BaseRecyclerView.onScroll along a single
 * axis.
 */
package kim.uno.edgemask.music.widget.recyclerview

import android.animation.ValueAnimator

internal class ScrollAnimatorUpdateListener(
    private val recyclerView: BaseRecyclerView,
    private val index: Int,
    private val horizontal: Boolean
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The animator must produce Int values, or this cast throws.
        val value = animator.animatedValue as Int
        recyclerView.onScroll(x = if (horizontal) value else 0, y = if (horizontal) 0 else value)
        // Runs after onScroll so the offsets use the updated scroll arrays.
        recyclerView.adapter.offsetHolders(recyclerView.scrollXs, recyclerView.scrollYs)
    }
}
