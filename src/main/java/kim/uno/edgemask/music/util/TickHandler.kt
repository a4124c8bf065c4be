/*
 * Runs on the handler's looper for each message from TickTimerTask. A message counts only when at
 * least 900 ms have passed since the last accepted one, and then every TickScheduler listener gets
 * its count raised and tick called. Messages that come closer together reset the timer's schedule.
 */
package kim.uno.edgemask.music.util

import android.os.Handler
import android.os.Message
import kotlin.math.abs

class TickHandler(private val owner: TickTimerTask) : Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        try {
            val currentTimeMillis = System.currentTimeMillis()
            if (abs(currentTimeMillis - owner.lastTick) >= 900) {
                owner.lastTick = currentTimeMillis
                // A copy is iterated so listeners added or removed during tick do not disturb the
                // loop. An empty list stops the timer.
                val listenerEntryList = ArrayList(TickScheduler.listenerEntries)
                if (listenerEntryList.size == 0) {
                    TickScheduler.stopTimer()
                }
                val listenerSize = listenerEntryList.size
                for (index in 0 until listenerSize) {
                    val listenerEntry = listenerEntryList[index]
                    if (listenerEntry.getListener() != null) {
                        listenerEntry.getListener()!!.count++
                        listenerEntry.getListener()!!.tick()
                    }
                }
            } else {
                // ticks arrived too close together: restart the timer
                owner.cancel()
                // The task created by ensureTimer starts with lastTick at 0, so its first message
                // passes the check. The rejected message ticks no listener.
                TickScheduler.stopTimer()
                TickScheduler.ensureTimer()
            }
        } catch (e: Throwable) {
        }
    }
}
