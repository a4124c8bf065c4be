/*
 * Sorts AppItems by name using case-sensitive String ordering; an item without a name throws.
 */
package kim.uno.edgemask.music.util

internal object AppNameComparator : Comparator<AppItem> {
    override fun compare(a: AppItem, b: AppItem): Int {
        return a.name!!.compareTo(b.name!!)
    }
}
