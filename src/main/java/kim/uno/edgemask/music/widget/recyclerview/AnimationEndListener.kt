/*
 * Relays the end of a scroll animation to the owning BaseRecyclerView by calling
 * onScrollAnimationEnd once the animator finishes.
 */
package kim.uno.edgemask.music.widget.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class AnimationEndListener(
    private val recyclerView: BaseRecyclerView,
    private val index: Int,
    private val horizontal: Boolean
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        recyclerView.onScrollAnimationEnd()
    }
}
