package kotlin.a

public fun <T> a(): List<T> = emptyList()

/**
 * Lists of size 0 or 1 are replaced by their shared or single-element forms.
 */
public fun <T> b(list: List<T>): List<T> = when (list.size) {
    0 -> a()
    1 -> a(list[0])
    else -> list
}

public fun Collection<*>.a(): IntRange = IntRange(0, size - 1)

public fun <T> List<T>.a(): Int = size - 1
