/*
 * Keeps at most one native ad from the Google Mobile Ads loader and lets callers wait for it.
 * loadAd queues a callback, then either runs the queue at once when an ad is cached or starts a
 * single load, and that load's delivered ad or final failure runs and empties the queue. The
 * loading flag holds later calls to that one request, and pollAd removes the ad so the next loadAd
 * fetches a new one.
 */
package kim.uno.edgemask.music.util

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

object NativeAdCache {
    private val ads = ArrayList<UnifiedNativeAd>()
    private var loading: Boolean = false
    /**
     * Pending callbacks; null entries are allowed and are skipped when the queue is drained.
     */
    private val callbacks = ArrayList<(() -> Unit)?>()

    fun pollAd(): UnifiedNativeAd? {
        return if (ads.size > 0) ads.removeAt(0) else null
    }

    fun loadAd(context: Context, callback: (() -> Unit)?) {
        callbacks.add(callback)

        if (peekAd() == null) {
            // A load is already running, so this callback just waits in the queue for it.
            if (loading)
                return

            loading = true

            lateinit var adLoader: AdLoader

            adLoader = AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd { ad ->
                    addAd(ad)
                    callbacks.forEach { it?.invoke() }
                    callbacks.clear()
                    loading = adLoader.isLoading
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        loading = adLoader.isLoading
                        if (!loading) {
                            callbacks.forEach { it?.invoke() }
                            callbacks.clear()
                            loading = false
                        }
                    }
                })
                .build()

            // Emptying the list here means the first ad this load delivers is the one addAd keeps.
            ads.clear()

            adLoader.loadAds(AdRequest.Builder().build(), 1)
        } else {
            callbacks.forEach { it?.invoke() }
            callbacks.clear()
        }
    }

    fun addAd(ad: UnifiedNativeAd) {
        var duplicated = false

        // An ad whose headline equals a cached ad's headline is dropped.
        ads.forEach {
            if (it.headline == ad.headline) {
                duplicated = true
            }
        }

        if (duplicated) {
            return
        }

        ads.add(ad)

        // keep at most one cached ad
        while (ads.size > 1) {
            ads.removeAt(ads.size - 1)
        }
    }

    fun peekAd(): UnifiedNativeAd? {
        return if (ads.size > 0) ads[0] else null
    }
}
