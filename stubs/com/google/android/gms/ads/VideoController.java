// Stand-in for the Google Mobile Ads video controller: served ads carry no video (see AdLoader).
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }
}
