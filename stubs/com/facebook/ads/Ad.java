// Stand-in for Audience Network's ad type (see NativeAd).
package com.facebook.ads;

public interface Ad {
}
