/*
 * Facebook native ad listener that, on load, fires the shared pending callback if the unified ad
 * is also present. On error it drops the Facebook ad from the activity.
 */
package kim.uno.edgemask.music.activity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import kotlin.jvm.internal.Ref

class FacebookAdListener(
    private val activity: MainActivity,
    private val callbackRef: Ref.ObjectRef<(() -> Unit)?>
) : NativeAdListener {
    override fun onMediaDownloaded(ad: Ad?) {

    }

    override fun onError(ad: Ad?, adError: AdError?) {
        // With the ad nulled, the readiness check in AdReadyCallback passes without a Facebook ad.
        activity.nativeAd = null
    }

    override fun onAdLoaded(ad: Ad?) {
        if (activity.unifiedNativeAd != null && activity.nativeAd!=null &&activity.nativeAd!!.isAdLoaded) {
            callbackRef.element?.invoke()
            callbackRef.element = null
        }
    }

    override fun onAdClicked(ad: Ad?) {

    }

    override fun onLoggingImpression(ad: Ad?) {

    }
}
