/*
 * When invoked, calls MainActivity's postPermissionCheck, postUiRefresh and postStartOverlay for
 * this activity, in that order.
 */
package kim.uno.edgemask.music.activity

internal class StartupCallback(
    private val activity: MainActivity,
) : Function0<Unit> {
    override fun invoke() {
        MainActivity.postPermissionCheck(activity)
        MainActivity.postUiRefresh(activity)
        MainActivity.postStartOverlay(activity)
    }
}
