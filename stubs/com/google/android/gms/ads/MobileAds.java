// Stand-in for the Google Mobile Ads initialisation: nothing to set up offline (see AdLoader).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
