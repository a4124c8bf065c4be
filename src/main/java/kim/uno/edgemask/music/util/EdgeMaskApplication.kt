package kim.uno.edgemask.music.util

import android.content.Context
import com.facebook.ads.AudienceNetworkAds

class EdgeMaskApplication : a.b.g.b_2() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        try {
            // Any failure here is swallowed, so the application still starts if this call throws.
            a.b.g.a_2.a(this)
        } catch (e: Throwable) {
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Initialized in onCreate, after attachBaseContext has already run.
        AudienceNetworkAds.initialize(this)
    }
}
