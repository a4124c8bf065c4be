/*
 * When the animation starts, makes the target transparent and visible so it can be animated into
 * view. A null target is ignored.
 */
package kim.uno.edgemask.music.widget.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ShowViewStartListener(internal val target: View?) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator?) {
        super.onAnimationStart(animation)
        target?.alpha = 0f
        target?.visibility = View.VISIBLE
    }
}
