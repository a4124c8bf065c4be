/*
 * After a five-second suspend, runs the callback held in the shared Ref once and then clears it,
 * unless the activity is already finishing.
 */
package kim.uno.edgemask.music.activity

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class FinishingDelayTask(
    private val activity: MainActivity,
    private val callbackRef: Ref.ObjectRef<(() -> Unit)?>,
) {
    suspend fun run() {
        delay(5000L)
        if (activity.isFinishing) {
            return
        }
        callbackRef.element?.invoke()
        callbackRef.element = null
    }
}
