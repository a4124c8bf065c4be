// Stand-in for Audience Network's initialisation: nothing to set up offline (see NativeAd).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
