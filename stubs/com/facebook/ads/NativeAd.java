// Stand-in for Audience Network's native ad: no ad network is called. A load reports no fill
// through onError, unless a test handed in an ad's texts with serveNextLoad, which the next load
// then serves through onAdLoaded. Callbacks come on the main looper, as the SDK's do.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.List;

public class NativeAd implements Ad {
    private static String[] nextTexts;

    private NativeAdListener listener;
    private String[] texts;

    public NativeAd(Context context, String placementId) {
    }

    /** Texts (advertiser name, call to action, sponsored label) that the next load serves. */
    public static void serveNextLoad(String advertiserName, String callToAction, String sponsoredTranslation) {
        nextTexts = new String[] {advertiserName, callToAction, sponsoredTranslation};
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String[] served = nextTexts;
        nextTexts = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            texts = served;
            if (listener == null) return;
            if (served != null) listener.onAdLoaded(this);
            else listener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded() {
        return texts != null;
    }

    public String getAdvertiserName() {
        return texts == null ? null : texts[0];
    }

    public boolean hasCallToAction() {
        return getAdCallToAction() != null;
    }

    public String getAdCallToAction() {
        return texts == null ? null : texts[1];
    }

    public String getSponsoredTranslation() {
        return texts == null ? null : texts[2];
    }

    /**
     * Registers nothing here, unlike Audience Network, which tracks clicks and impressions on
     * these views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        texts = null;
    }
}
