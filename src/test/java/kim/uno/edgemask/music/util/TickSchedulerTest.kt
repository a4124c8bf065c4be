/*
 * Tests TickScheduler's listener list and its timer. A TickCounter advances once a second and
 * wraps at its threshold. A keyed add replaces the earlier entry under the same key, and a removal
 * drops every matching entry. The private timer field, read by reflection, goes null once the list
 * is empty.
 */
package kim.uno.edgemask.music.util

import kim.uno.edgemask.music.idleUntil
import kim.uno.edgemask.music.resetAppState
import kim.uno.edgemask.music.util.TickScheduler.TickCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TickSchedulerTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * get(TickScheduler) reads the field from the Kotlin object's single instance.
     */
    private fun timer() = TickScheduler::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(TickScheduler)

    private fun counters() = TickScheduler.listenerEntries.map { it.getListener() }

    @Test
    fun countersTickOnceASecondAndCycleAtTheirThreshold() {
        val counter = TickCounter(2)
        TickScheduler.addListener(counter)
        val seen = mutableListOf<Int>()
        assertTrue(idleUntil(4000) {
            // Records each change of count, so with threshold 2 the values go 0, 1, 0, 1.
            if (seen.lastOrNull() != counter.count) seen.add(counter.count)
            seen.size == 4
        })
        assertEquals(listOf(0, 1, 0, 1), seen)
    }

    @Test
    fun keysReplaceRemovalTakesEveryMatchAndTheTimerStopsWhenNoneIsLeft() {
        val first = TickCounter(5)
        val second = TickCounter(5)
        val other = TickCounter(5)
        TickScheduler.addListenerWithKey(7L, first)
        TickScheduler.addListenerWithKey(7L, second)
        // The second add under key 7 replaced first.
        assertEquals(listOf(second), counters())

        TickScheduler.addListener(other)
        TickScheduler.addListenerWithKey(9L, other)
        TickScheduler.addListener(other)
        assertEquals(listOf(second, other, other), counters())
        // Key 0 with other removed all three of its entries, including the one under key 9, but
        // left key 7's entry, so the timer keeps running.
        TickScheduler.removeListener(0L, other)
        assertEquals(listOf(second), counters())
        assertNotNull(timer())

        TickScheduler.removeListener(7L)
        assertEquals(emptyList<TickCounter>(), counters())
        // The last removal empties the list and clears the timer.
        assertNull(timer())
    }
}
