/*
 * Opens the excluded players screen only when the installed-app list can be loaded. While
 * InstalledApplicationsUtil.loadInstalledApps returns null, it shows a toast asking the user to
 * retry instead.
 */
package kim.uno.edgemask.music.activity

import android.content.Intent
import android.view.View
import kim.uno.edgemask.music.util.InstalledApplicationsUtil
import kim.uno.edgemask.music.util.ToastHelper

class ExcludedPlayersClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null result counts as not ready yet, because the settings screen builds its list from
        // this same call.
        if (InstalledApplicationsUtil.loadInstalledApps(activity) != null) {
            activity.startActivity(Intent(activity, ExcludedPlayersSettingActivity::class.java))
        } else {
            ToastHelper.instance.show(activity, "Please wait a few seconds and try again.")
        }
    }
}
