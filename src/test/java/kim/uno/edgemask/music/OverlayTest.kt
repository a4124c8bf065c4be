/*
 * Robolectric tests of the overlay. One part checks how the service handles its window; the other
 * draws EdgeLightingView into a bitmap under different stored settings, animation and media
 * sessions. Each test starts from resetAppState, then writes the preferences it needs through the
 * app's setters before creating a view, because the asserted pixels depend on those values.
 */
package kim.uno.edgemask.music

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.view.View
import android.view.WindowManager
import kim.uno.edgemask.music.util.permission.PermissionUtil
import kim.uno.edgemask.music.util.setBlockedPackages
import kim.uno.edgemask.music.util.setLastMediaCheckTime
import kim.uno.edgemask.music.util.setDebugEnabled
import kim.uno.edgemask.music.util.setEdgeLightingColor
import kim.uno.edgemask.music.util.setEdgeLightingSize
import kim.uno.edgemask.music.util.setMixedEdgeLightingColor
import kim.uno.edgemask.music.util.setMixedEdgeLightingEnabled
import kim.uno.edgemask.music.util.setNotchEnabled
import kim.uno.edgemask.music.util.setNotchHeight
import kim.uno.edgemask.music.util.setNotchWidth
import kim.uno.edgemask.music.util.setRoundedCornerColor
import kim.uno.edgemask.music.util.setRotationEnabled
import kim.uno.edgemask.music.util.setRoundedCornerEnabled
import kim.uno.edgemask.music.widget.EdgeLightingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * The views the shadow window manager currently holds: added through addView and not yet
     * removed.
     */
    private fun overlayViews() =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    @Test
    fun serviceStartedAsMainActivityStartsItKeepsOneUntouchableViewUntilDestroyed() {
        grantOverlayPermission()
        grantNotificationAccess()
        val activity = launchMainActivity().get()
        // The service is built from the intent that MainActivity itself started once both
        // permissions were granted.
        val intent = shadowOf(activity).nextStartedService
        // Called directly: the controller would idle the looper while the view animates.
        val service = Robolectric.buildService(OverlayService::class.java, intent).create().get()
        service.onStartCommand(intent, 0, 1)
        // A second start with a new startId must not add a second view; the null check in
        // onStartCommand prevents it.
        service.onStartCommand(intent, 0, 2)
        val views = overlayViews().filterIsInstance<EdgeLightingView>()
        assertEquals(1, views.size)
        val params = views[0].layoutParams as WindowManager.LayoutParams
        // Holds where the test SDK is O or later, which selects the newer window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)
        // -1 is MATCH_PARENT for both width and height.
        assertEquals(listOf(-1, -1), listOf(params.width, params.height))
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached)

        // onDestroy must remove the view it added, leaving no EdgeLightingView behind.
        service.onDestroy()
        assertEquals(0, overlayViews().filterIsInstance<EdgeLightingView>().size)
    }

    @Test
    fun serviceWithoutOverlayPermissionAddsNothingAndStops() {
        // No permission is granted after resetAppState, so the first start stops itself before
        // addView; here every overlay view is counted, not only EdgeLightingView.
        val controller = Robolectric.buildService(OverlayService::class.java).create().startCommand(0, 1)
        assertEquals(0, overlayViews().size)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    /** Lays the view out at 200 x 400 px (mdpi: 1 dp is half a pixel here), prepares and draws it. */
    private fun draw(prepare: EdgeLightingView.() -> Unit = {}): Bitmap {
        val view = EdgeLightingView(app)
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 400)
        view.prepare()
        return Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /**
     * Gives the band one colour whether or not mixing applies, by setting the edge and mixed
     * colours alike with mixing on; enableSystemOverlay sets the feature flag.
     */
    private fun useOneEdgeColour(color: Int) {
        PermissionUtil.enableSystemOverlay(app)
        setEdgeLightingColor(app, color)
        setMixedEdgeLightingEnabled(app, true)
        setMixedEdgeLightingColor(app, color)
    }

    @Test
    fun viewDrawsTheEdgeBandCornersAndNotchFromTheSettings() {
        useOneEdgeColour(Color.BLUE)
        // Debug is on here and in the rotation test. The media test keeps it off and expects
        // nothing drawn while no player plays.
        setDebugEnabled(app, true)
        setEdgeLightingSize(app, 20)
        setRoundedCornerEnabled(app, false)
        var bitmap = draw()
        // With size 20 and square corners, x = 2 lies inside the left band and (0, 0) takes the
        // band colour, while x = 15, the top middle and the centre stay clear.
        assertEquals(Color.BLUE, bitmap.getPixel(2, 200))
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(15, 200))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 30))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 200))

        setEdgeLightingSize(app, 40)
        setRoundedCornerEnabled(app, true)
        setRoundedCornerColor(app, Color.RED)
        setNotchEnabled(app, true)
        setNotchWidth(app, 100)
        setNotchHeight(app, 50)
        bitmap = draw()
        // Size 40 widens the band to reach x = 15. Red rounded corners now cover (0, 0), and with
        // the notch on, the top-middle pixel (100, 30) takes the band colour, while the centre
        // stays clear.
        assertEquals(Color.BLUE, bitmap.getPixel(15, 200))
        assertEquals(Color.RED, bitmap.getPixel(0, 0))
        assertEquals(Color.BLUE, bitmap.getPixel(100, 30))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 200))
    }

    @Test
    fun rotatingGlowTurnsByDegreesAndItsAnimatorRestartsAfterFullTransparency() {
        useOneEdgeColour(Color.BLUE)
        setMixedEdgeLightingColor(app, Color.RED)
        setDebugEnabled(app, true)
        setEdgeLightingSize(app, 20)
        setRoundedCornerEnabled(app, false)
        setRotationEnabled(app, true)
        val view = EdgeLightingView(app)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        view.alpha = 0f
        // Counted after alpha reaches 0. Bringing alpha back to 1 is expected to start exactly one
        // more animation.
        val stopped = ValueAnimator.getCurrentAnimationsCount()
        view.alpha = 1f
        assertEquals("the animator runs again", stopped + 1, ValueAnimator.getCurrentAnimationsCount())

        // 50 past the animator's start of -25000 is a quarter turn: the gradient runs straight
        // down from the centre, so a row below it has one colour from edge to edge.
        val quarterTurn = draw { onAnimationUpdate(ValueAnimator.ofFloat(-24950f, -24950f).apply { currentPlayTime = 0 }) }
        // The two pixels are compared with each other, not with a fixed colour, so the test does
        // not depend on the gradient's exact shade.
        assertEquals(quarterTurn.getPixel(2, 300), quarterTurn.getPixel(197, 300))
    }

    @Test
    fun viewDrawsNothingWhileAnExcludedPlayerOrNoPlayerPlays() {
        useOneEdgeColour(Color.GREEN)
        setRoundedCornerEnabled(app, false)
        // No session is registered yet, so the band pixel at (0, 200) is clear despite the feature
        // flag and colours.
        assertEquals("no player plays", Color.TRANSPARENT, draw().getPixel(0, 200))

        val controller = MediaSession(app, "player").controller
        // A session in STATE_PLAYING, registered with the shadow MediaSessionManager, is the
        // playing player.
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
        // The check time is reset before each draw that follows a change in sessions or blocked
        // packages.
        setLastMediaCheckTime(app, 0)
        assertEquals(Color.GREEN, draw().getPixel(0, 200))

        // The session was made from the app's context, so its package is this app. Naming that
        // package in the comma-separated blocked list, beside an unrelated package, must clear the
        // band again.
        setBlockedPackages(app, "com.example.other,${app.packageName}")
        setLastMediaCheckTime(app, 0)
        assertEquals("excluded player", Color.TRANSPARENT, draw().getPixel(0, 200))
    }
}
