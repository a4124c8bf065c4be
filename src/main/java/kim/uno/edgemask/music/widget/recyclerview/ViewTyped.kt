/*
 * Supplies the per-item view type that EdgeMaskAdapter returns from getItemViewType.
 */
package kim.uno.edgemask.music.widget.recyclerview

interface ViewTyped {
    val viewType: Int
}
