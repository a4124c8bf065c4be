/*
 * Forwards each Timer run as an empty message to its TickHandler, moving tick work off the Timer
 * thread. That handler writes lastTick.
 */
package kim.uno.edgemask.music.util

import android.os.Handler
import java.util.TimerTask

class TickTimerTask(private val owner: TickScheduler) : TimerTask() {

    private val handler: Handler
    var lastTick: Long = 0
        internal set

    init {
        handler = TickHandler(this)
    }

    override fun run() {
        handler.sendEmptyMessage(0)
    }
}
