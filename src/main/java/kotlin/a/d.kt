package kotlin.a

/**
 * Returns a List over the array's elements.
 */
public fun <T> Array<out T>.a(): List<T> {
    return asList()
}
