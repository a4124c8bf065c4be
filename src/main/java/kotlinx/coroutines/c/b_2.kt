package kotlinx.coroutines.c

/**
 * Declares no members; P and Q are invariant and unbounded.
 */
interface b_2<P, Q>
