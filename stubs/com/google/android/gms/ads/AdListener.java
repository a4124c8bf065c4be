// Stand-in for the Google Mobile Ads listener (see AdLoader).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
