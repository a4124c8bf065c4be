/*
 * The application class installs MultiDex while the base context is attached and ignores any error
 * from that step. In onCreate it initializes the Audience Network ads SDK once for the process.
 */
package kim.uno.edgemask.music.util

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.facebook.ads.AudienceNetworkAds

class EdgeMaskApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        try {
            MultiDex.install(this)
        } catch (e: Throwable) {
        }
    }

    override fun onCreate() {
        super.onCreate()

        AudienceNetworkAds.initialize(this)
    }
}
