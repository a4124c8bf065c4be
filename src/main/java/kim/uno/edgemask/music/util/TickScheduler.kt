/*
 * Keeps the registered tick listeners and one java.util.Timer that runs about once a second while
 * listeners exist. Adding a listener starts the timer, and each run passes through TickTimerTask
 * and TickHandler to every TickCounter. Removing the last listener stops the timer. Key 0 means
 * entries are found by listener identity; any other key names a slot that holds one listener.
 */
package kim.uno.edgemask.music.util

import java.util.Timer

object TickScheduler {

    private var timer: Timer? = null
    private val listeners = ArrayList<ListenerEntry>()

    internal val listenerEntries: ArrayList<ListenerEntry>
        get() = listeners

    internal fun ensureTimer() {
        startTimer()
    }

    fun addListener(listener: TickCounter) {
        addListenerWithKey(0L, listener)
    }

    /**
     * Null listeners are ignored, and the timer is started only when a new entry is added.
     */
    fun addListenerWithKey(key: Long, listener: TickCounter?) {
        if (listener == null) {
            return
        }
        if (!hasListener(key, listener)) {
            listeners.add(ListenerEntry(key, listener))
            startTimer()
        }
    }

    /**
     * With key 0, every entry holding this exact listener is removed, and nothing is removed when
     * listener is null. With any other key, every entry with that key is removed, whatever its
     * listener.
     */
    fun removeListener(key: Long, listener: TickCounter? = null) {
        if (listeners.size <= 0) {
            return
        }
        try {
            val toRemove = ArrayList<Int>()
            val listenerSize = listeners.size
            for (index in 0 until listenerSize) {
                if (listeners[index].matches(if (key == 0L) listener else key)) {
                    toRemove.add(index)
                }
            }
            // Indices are removed in descending order, so each removal leaves the indices still to
            // remove pointing at the intended entries.
            toRemove.asReversed().forEach { listeners.removeAt(it) }
        } catch (e: Throwable) {
        }
        if (listeners.size == 0) {
            stopTimer()
        }
    }

    private fun hasListener(key: Long, listener: TickCounter?): Boolean {
        if (listeners.size > 0) {
            try {
                val listenerSize = listeners.size
                for (index in 0 until listenerSize) {
                    val entry = listeners[index]
                    if (entry.matches(if (key == 0L) listener else key)) {
                        // When the key is the same but the listener differs, the old entry is
                        // dropped and false makes the caller add the new listener, which replaces
                        // it. If the list becomes empty, the timer stops and the add restarts it.
                        if (key != 0L && !entry.matches(listener)) {
                            removeListener(key)
                            return false
                        }
                        return true
                    }
                }
            } catch (e: Throwable) {
            }
        }
        return false
    }

    private fun startTimer() {
        if (timer == null) {
            try {
                // first tick 150 ms before the next full second
                var delay = 1000 - System.currentTimeMillis() % 1000 - 150
                // For example, at 100 ms past the second the delay is 750, so the first run lands
                // at 850 ms. At 900 ms past, the delay is -50, raised to 950.
                if (delay < 0) {
                    delay += 1000
                }
                timer = Timer()
                timer?.scheduleAtFixedRate(TickTimerTask(this), delay, 1000)
            } catch (e: Throwable) {
            }
        }
    }

    fun stopTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    /**
     * This does not stop the timer; TickHandler stops it on its next run when it finds the list
     * empty.
     */
    fun clearListeners() {
        if (listeners.size > 0) {
            listeners.clear()
        }
    }

    internal class ListenerEntry(private val key: Long, private val listener: TickCounter?) {

        /**
         * A Long compares keys, a TickCounter compares by identity, and anything else is compared
         * with this entry itself.
         */
        fun matches(other: Any?): Boolean {
            return when (other) {
                is Long -> key == other
                is TickCounter -> listener === other
                else -> super.equals(other)
            }
        }

        fun getListener(): TickCounter? {
            return listener
        }
    }

    /**
     * TickHandler raises count before each tick call. With threshold 3, the third tick sees count
     * 3 and resets it to 0, so the cycle repeats every three ticks; a threshold of 0 or less is
     * never reached.
     */
    open class TickCounter(private val threshold: Int) {

        var count = 0

        private var fired = false

        open fun reset(): TickCounter {
            count = 0
            return this
        }

        open fun clearFired() {
            fired = false
        }

        open fun tick() {
            if (fired) {
                clearFired()
            }

            if (count == threshold) {
                reset()
                fired = true
                clearFired()
            }
        }

    }
}
