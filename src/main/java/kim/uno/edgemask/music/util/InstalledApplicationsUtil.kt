/*
 * Loads the device's installed applications into one process-wide list of AppItems, sorted by
 * label. While nothing is cached, loadInstalledApps returns null and hands the context to an actor
 * coroutine. The actor queries PackageManager, stores the list and then invokes the pending
 * callback, after which callers fetch the list with another call.
 */
package kim.uno.edgemask.music.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

object InstalledApplicationsUtil {

    private var installedApps: ArrayList<AppItem>? = null
    private var onUpdated: (() -> Unit)? = null

    /**
     * The UNDISPATCHED start runs the body on the creating thread up to its first receive, so the
     * actor is waiting as soon as the object exists. Requests are handled one at a time.
     */
    private val channel: SendChannel<Context> = GlobalScope.actor(start = CoroutineStart.UNDISPATCHED) {
        for (context in channel) {
            val list = ArrayList<AppItem>()
            val applicationInfoList = installedApplications(context)

            if (applicationInfoList != null) {
                val enumeration: Iterator<ApplicationInfo> = applicationInfoList.iterator()

                while (true) {
                    if (!enumeration.hasNext()) {
                        break
                    }
                    val applicationInfo = enumeration.next()
                    val appItem = AppItem()
                    appItem.name = context.packageManager!!.getApplicationLabel(applicationInfo).toString()
                    appItem.uid = applicationInfo.uid
                    appItem.packageName = applicationInfo.packageName
                    appItem.isSelected = false

                    list.add(appItem)
                }
            }

            // An empty result stores nothing and skips the callback, so installedApps stays null
            // and a later call tries again.
            if (list.size > 0) {
                list.sortWith(AppNameComparator)
                installedApps = list

                onUpdated?.invoke()
            }
        }
    }

    private fun installedApplications(context: Context): List<ApplicationInfo>? {
        return context.packageManager?.getInstalledApplications(PackageManager.GET_META_DATA)
    }

    /**
     * Only one pending callback is kept, and a later call replaces it. offer never suspends, and
     * with the actor's default rendezvous channel a request made while a load is running is
     * dropped. That running load then invokes the newest callback.
     */
    fun loadInstalledApps(context: Context, callback: (() -> Unit)? = null): ArrayList<AppItem>? {

        if (installedApps == null) {
            onUpdated = callback
            channel.offer(context)
        } else {
            callback?.invoke()
        }

        return installedApps
    }

}
