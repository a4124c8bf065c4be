// Stand-in for Audience Network's load error (see NativeAd).
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
