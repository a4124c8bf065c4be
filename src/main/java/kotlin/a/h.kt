package kotlin.a

/**
 * Result is immutable and holds exactly one element.
 */
public fun <T> a(element: T): List<T> = java.util.Collections.singletonList(element)
