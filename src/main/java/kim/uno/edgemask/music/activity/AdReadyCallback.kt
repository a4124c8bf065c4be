/*
 * Pulls a cached unified native ad into the activity and fires the shared pending callback once
 * both ad sources are ready, clearing it so it runs only once.
 */
package kim.uno.edgemask.music.activity

import kim.uno.edgemask.music.util.NativeAdCache
import kotlin.jvm.internal.Ref

class AdReadyCallback(
    private val activity: MainActivity,
    private val callbackRef: Ref.ObjectRef<(() -> Unit)?>
) : () -> Unit {
    override fun invoke() {
        runWhenReady()
    }

    private fun runWhenReady() {
        if (activity.isFinishing)
            return
        activity.unifiedNativeAd = NativeAdCache.pollAd()
        // A null Facebook ad counts as ready; only a present but unloaded one blocks.
        if (activity.unifiedNativeAd != null && (activity.nativeAd?.isAdLoaded != false)) {
            callbackRef.element?.invoke()
            callbackRef.element = null
        }
    }
}
