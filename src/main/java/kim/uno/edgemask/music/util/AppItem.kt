/*
 * A serializable list row for one installed app, with a selection flag; every item reports view
 * type 0.
 */
package kim.uno.edgemask.music.util

import java.io.Serializable
import kim.uno.edgemask.music.widget.recyclerview.ViewTyped

open class AppItem : ViewTyped, Serializable {
    var isSelected: Boolean = false
    var name: String? = null
    var packageName: String? = null
    var uid: Int = 0

    override val viewType: Int
        get() = 0

    /**
     * Equality rests on packageName alone: a String matches when it equals the package name, and
     * two items with null package names are equal.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is String -> other == packageName
            is AppItem -> other.packageName == packageName
            else -> super.equals(other)
        }
    }
}
