/*
 * Checks the excluded-players setting. MainActivity's row waits for the installed-app list, then
 * opens a list that puts excluded players first and stores each switch change as a comma-separated
 * package list. Three packages are installed before each test, with labels whose alphabetical
 * order differs from their install order.
 */
package kim.uno.edgemask.music.activity

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.app
import kim.uno.edgemask.music.idleMain
import kim.uno.edgemask.music.idleUntil
import kim.uno.edgemask.music.launchMainActivity
import kim.uno.edgemask.music.resetAppState
import kim.uno.edgemask.music.util.InstalledApplicationsUtil
import kim.uno.edgemask.music.util.getBlockedPackages
import kim.uno.edgemask.music.util.setBlockedPackages
import kim.uno.edgemask.music.widget.recyclerview.BaseRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExcludedPlayersTest {

    @Before
    fun setUp() {
        resetAppState()
        for ((packageName, label) in listOf("com.example.beta" to "Beta Player", "com.example.alpha" to "Alpha Radio", "com.example.gamma" to "Gamma Music")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().also {
                it.packageName = packageName
                it.applicationInfo = ApplicationInfo().also { info ->
                    info.packageName = packageName
                    info.nonLocalizedLabel = label
                }
            })
        }
    }

    private fun BaseRecyclerView.rows(): List<View> {
        // A RecyclerView only creates rows once laid out; 480 x 1600 gives room for all four
        // expected rows.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.name() = findViewById<TextView>(ViewIds.tv_name).text.toString()

    @Test
    fun rowOpensTheListOnceLoadedAndTheSwitchesStoreTheExcludedPackages() {
        // Gamma starts excluded, so it should lead the list despite its label.
        setBlockedPackages(app, "com.example.gamma")
        val main = launchMainActivity().get()
        shadowOf(main).clearNextStartedActivities()
        val row = main.findViewById<View>(ViewIds.ll_excluded_players_setting)
        row.performClick()
        // The first click comes before the installed-app list is loaded, and it only shows this
        // toast.
        assertEquals("Please wait a few seconds and try again.", ShadowToast.getTextOfLatestToast())
        // Polls for up to 5 s of real time; loadInstalledApps returns null until the list is
        // ready.
        assertTrue(idleUntil(5000) { InstalledApplicationsUtil.loadInstalledApps(app) != null })
        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ExcludedPlayersSettingActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(ExcludedPlayersSettingActivity::class.java, intent).setup().get()
        idleMain()
        val list = activity.findViewById<BaseRecyclerView>(ViewIds.recycler_view)
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.rl_progress).visibility)
        // Excluded first at full alpha, then by name and dimmed.
        val rows = list.rows()
        assertEquals(listOf("Gamma Music", "Alpha Radio", "Beta Player", "Edge lighting"), rows.map { it.name() })
        assertEquals(listOf(1f, 0.5f, 0.5f, 0.5f), rows.map { it.alpha })

        // rows[2] is Beta Player; checking it adds com.example.beta and brightens its row. The
        // order of the stored list is not asserted, so it is compared as a set.
        rows[2].findViewById<SwitchCompat>(ViewIds.switch_notch).isChecked = true
        assertEquals(setOf("com.example.gamma", "com.example.beta"), getBlockedPackages(app).split(",").toSet())
        assertEquals(1f, rows[2].alpha)
        // Unchecking Gamma leaves only beta stored and dims its row to 0.5.
        rows[0].findViewById<SwitchCompat>(ViewIds.switch_notch).isChecked = false
        assertEquals(setOf("com.example.beta"), getBlockedPackages(app).split(",").toSet())
        assertEquals(0.5f, rows[0].alpha)

        // The query is trimmed and matched regardless of case, so "  rADIO " keeps only Alpha
        // Radio.
        activity.findViewById<EditText>(ViewIds.et_search).setText("  rADIO ")
        // The list is laid out again, so the rows read are the filtered ones.
        assertEquals(listOf("Alpha Radio"), list.rows().map { it.name() })
    }
}
