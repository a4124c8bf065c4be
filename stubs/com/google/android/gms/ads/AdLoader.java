// Stand-in for the Google Mobile Ads loader: no ad network is called. A load reports no fill
// through AdListener.onAdFailedToLoad, unless a test handed in an ad's texts with serveNextLoad,
// which the next load then serves through forUnifiedNativeAd's listener. Callbacks come on the
// main looper, as the SDK's do.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    public static final int ERROR_CODE_NO_FILL = 3;

    private static UnifiedNativeAd nextAd;

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        adLoadedListener = builder.adLoadedListener;
        adListener = builder.adListener;
    }

    /** Texts of the ad that the next load serves. */
    public static void serveNextLoad(String headline, String body, String callToAction) {
        nextAd = new UnifiedNativeAd(headline, body, callToAction);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Serves at most one ad whatever maxNumberOfAds asks, and ignores the request, unlike the SDK.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        final UnifiedNativeAd served = nextAd;
        nextAd = null;
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (served != null && adLoadedListener != null) adLoadedListener.onUnifiedNativeAdLoaded(served);
            else if (served == null && adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
