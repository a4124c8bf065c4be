/*
 * Sets adjustViewBounds on every ImageView added to the watched ViewGroup, so the image's bounds
 * follow its aspect ratio; removed children are ignored.
 */
package kim.uno.edgemask.music.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class AdjustBoundsHierarchyListener : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View?, child: View?) {
        if (child is ImageView) {
            child.adjustViewBounds = true
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {

    }
}
