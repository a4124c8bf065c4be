/*
 * Draws an animated, gradient-coloured glow around the screen edges, plus opaque rounded screen
 * corners, as a full-size overlay view. The lit area is built once per size or settings change as
 * alpha-only mask bitmaps, covering the edges, the corners and an outline around a notch. The
 * animator then only moves a LinearGradient shader on the shared paint, so each frame redraws the
 * cached mask in new colours. onDraw re-reads the settings at most about once a second through
 * getConfigHash. When they change, it drops both bitmaps and calls refresh, which rebuilds the
 * colours, masks and animator in that order.
 */
package kim.uno.edgemask.music.widget

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.media.session.MediaSessionManager
import android.os.Build
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import kim.uno.edgemask.music.MediaPlayDetectService
import kim.uno.edgemask.music.util.*
import kotlin.math.cos
import kotlin.math.sin

/**
 * Implements the update listener so the ValueAnimator started in startAnim reports each new value
 * straight to onAnimationUpdate.
 */
class EdgeLightingView : View, ValueAnimator.AnimatorUpdateListener {

    /**
     * Each constructor calls refresh. Before layout, width and height are 0, so at that point only
     * colors and positions are filled in; the bitmaps wait for onSizeChanged.
     */
    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        paintCorner.isAntiAlias = true
        refresh()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.isAntiAlias = true
        paintCorner.isAntiAlias = true
        refresh()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint.isAntiAlias = true
        paintCorner.isAntiAlias = true
        refresh()
    }

    /**
     * Runs from animStart to animEnd forever. It is null whenever stopped, and setAlpha checks
     * that null to decide whether to restart it.
     */
    private var animator: ValueAnimator? = null
    /**
     * The range -25000..50000 is set in startAnim. animStart is also the reference point that
     * updateRotate measures the rotation angle from.
     */
    private var animStart: Float = 0f
    private var animEnd: Float = 0f
    /**
     * ALPHA_8 mask of the edge glow. Drawing an alpha-only bitmap takes its colour from the paint,
     * so the gradient shader on paint colours it.
     */
    private var bitmap: Bitmap? = null
    /**
     * ALPHA_8 mask of the four screen corners, coloured by the plain colour of paintCorner.
     */
    private var bitmapCorner: Bitmap? = null
    /**
     * Gradient colours and their evenly spaced stops, shared by every shader that updateRotate
     * creates.
     */
    private var colors: IntArray? = null
    private var positions: FloatArray? = null

    /**
     * Sum of the settings at the last rebuild; onDraw compares it with a fresh sum to spot
     * changes.
     */
    private var prevConfigHash = 0
    /**
     * Time of the last getConfigHash call; it limits the settings check in onDraw to roughly once
     * a second.
     */
    private var prevRefreshMs = 0L
    /**
     * Last progress used for a shader. Any first animator value other than -999 counts as a change
     * and triggers a redraw.
     */
    private var prevProgress = -999f
    /**
     * Last non-white average cover colour, kept for when the current art averages to white or none
     * is found. WHITE means no colour is remembered.
     */
    private var prevMediaCoverColor = Color.WHITE
    private val paint by lazy { Paint().also { it.isAntiAlias = true } }
    private val paintCorner by lazy { Paint().also { it.isAntiAlias = true } }


    /**
     * Adds the size, the flags (as 0 or 1) and the numeric settings into one Int that is only
     * compared for change. As a side effect it stamps prevRefreshMs, which is what throttles
     * onDraw.
     */
    private fun getConfigHash(): Int {
        prevRefreshMs = System.currentTimeMillis()
        val enableCorner = context.isRoundedCornerEnabled()
        val enableEdge = context.isEdgeLightingEnabled()
        val enableRotation = context.isRotationEnabled()
        val enableMix = context.isMixedEdgeLightingEnabled()
        val enableCoverColor = context.isMediaCoverColorExtractEnabled()
        val rainbow = context.isRainbowEnabled()
        val notch = context.isNotchEnabled()
        // Picks the cover colour the same way refresh does: the current average, else the
        // remembered one, else 0. Unlike refresh, it leaves prevMediaCoverColor unchanged.
        val color = if (context.isMediaCoverColorExtractEnabled()) {
            val c = averageArtColor()
            if (c == Color.WHITE) {
                if (prevMediaCoverColor != Color.WHITE) {
                    prevMediaCoverColor
                } else {
                    0
                }
            } else {
                c
            }
        } else {
            0
        }
        return width + height + (if (enableCorner) 1 else 0) + getRoundedCornerColor(context) +
                getRoundedCornerSize(context) + (if (enableEdge) 1 else 0) +
                getEdgeLightingColor(context) + getEdgeLightingSize(context) +
                getEdgeLightingSpeed(context) + (if (enableRotation) 1 else 0) +
                (if (enableMix) 1 else 0) + getMixedEdgeLightingColor(context) +
                (if (rainbow) 1 else 0) + getRainbowTransparency(context) +
                (if (notch) 1 else 0) + getNotchWidth(context) + getNotchHeight(context) +
                getNotchInnerOffset(context) + getNotchOuterRoundedCorners(context) +
                getNotchInnerRoundedCorners(context) +
                (if (enableCoverColor) 1 else 0) + color
    }

    /**
     * Rebuilds the colour list, gradient stops, corner colour and, once the view has a size, both
     * masks, the animator and prevConfigHash. Callers clear bitmap and bitmapCorner first, because
     * the bitmap getters return any cached mask. Any failure leaves both masks null, so onDraw
     * draws nothing and retries on a later check.
     */
    private fun refresh() {
        try {
            if (context.isRainbowEnabled()) {
                // Maps the transparency percentage to a two-digit alpha prefix. For example, 50
                // gives 0.5 × 255 = 127.5, truncated to 127, which is "7F"; 100 gives 255, which
                // is "FF".
                val alphaHex = String.format(
                    "%02X", ((getRainbowTransparency(context) / 100f) * 0xFF).toInt() and 0xFF
                )
                // The list mirrors around its middle entry, so its ends match and the REPEAT
                // tiling joins each copy to the next without a jump.
                colors = intArrayOf(
                    Color.parseColor("#${alphaHex}FF0000"),
                    Color.parseColor("#${alphaHex}FF7F00"),
                    Color.parseColor("#${alphaHex}FFFF00"),
                    Color.parseColor("#${alphaHex}00FF00"),
                    Color.parseColor("#${alphaHex}0000FF"),
                    Color.parseColor("#${alphaHex}4B0082"),
                    Color.parseColor("#${alphaHex}8F00FF"),
                    Color.parseColor("#${alphaHex}4B0082"),
                    Color.parseColor("#${alphaHex}0000FF"),
                    Color.parseColor("#${alphaHex}00FF00"),
                    Color.parseColor("#${alphaHex}FFFF00"),
                    Color.parseColor("#${alphaHex}FF7F00"),
                    Color.parseColor("#${alphaHex}ff0000"),
                )
            } else {
                // Base colour comes from the settings, unless cover colour extraction supplies the
                // current cover average or a remembered one.
                var arrayColor = getEdgeLightingColor(context)
                if (context.isMediaCoverColorExtractEnabled()) {
                    val color = averageArtColor()
                    if (color != Color.WHITE) {
                        prevMediaCoverColor = color
                        arrayColor = color
                    } else {
                        if (prevMediaCoverColor != Color.WHITE) {
                            arrayColor = prevMediaCoverColor
                        }
                    }
                } else {
                    // Turning extraction off forgets the remembered cover colour, so it cannot
                    // come back when extraction is turned on again.
                    prevMediaCoverColor = Color.WHITE
                }
                // With mixing off, the middle stop is transparent, so the glow fades out between
                // two copies of the base colour.
                val mixColor =
                    if (context.isMixedEdgeLightingEnabled()) getMixedEdgeLightingColor(context) else Color.TRANSPARENT
                colors = intArrayOf(
                    arrayColor, mixColor, arrayColor,
                )
            }
            // Spreads the stops evenly from 0 to 1, i / (n - 1). With 3 colours that gives 0, 0.5
            // and 1; with 13 it gives steps of 1/12.
            positions = FloatArray(colors!!.size) {
                it.toFloat() / (colors!!.size - 1)
            }
            paintCorner.color = getRoundedCornerColor(context)
            // Masks need a non-zero size, since createBitmap cannot make an empty bitmap.
            if (width > 0 && height > 0) {
                bitmap = getEdgeLightingBitmap()
                bitmapCorner = getRoundedCornerBitmap()
                startAnim()
                prevConfigHash = getConfigHash()
            }
        } catch (e: Throwable) {
            bitmap = null
            bitmapCorner = null
        }
    }

    /**
     * Averages the artwork of the active media sessions over a 10×10 scaled copy. The loop
     * overwrites the result for each session that has art, so the last such session wins. It
     * returns WHITE when extraction is off, on API levels below Lollipop, when no session has art,
     * or on any error. An artwork that really averages to white is therefore treated like having
     * none.
     */
    private fun averageArtColor(): Int {
        if (!context.isMediaCoverColorExtractEnabled()) return Color.WHITE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return Color.WHITE
        var color = Color.WHITE
        try {
            val mediaSessionManager =
                context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
            val mediaSessions = mediaSessionManager.getActiveSessions(
                ComponentName(
                    context, MediaPlayDetectService::class.java
                )
            )
            for (controller in mediaSessions) {
                val artBitmap = controller.metadata?.description?.iconBitmap ?: continue
                val smallBitmap = Bitmap.createScaledBitmap(artBitmap, 10, 10, true)
                var redBucket = 0
                var greenBucket = 0
                var blueBucket = 0
                // 100 pixels at most 255 each sum to at most 25500 per channel, so the Int buckets
                // cannot overflow. The result is an opaque colour.
                val pixelCount = smallBitmap.height * smallBitmap.width
                val pixels = IntArray(pixelCount)
                smallBitmap.getPixels(pixels, 0, smallBitmap.width, 0, 0, smallBitmap.width, smallBitmap.height)
                for (pixel in pixels) {
                    redBucket += Color.red(pixel)
                    greenBucket += Color.green(pixel)
                    blueBucket += Color.blue(pixel)
                }
                color = Color.rgb(
                    redBucket / pixels.size,
                    greenBucket / pixels.size,
                    blueBucket / pixels.size,
                )
                smallBitmap.recycle()
            }
        } catch (e: Throwable) {
        }
        return color
    }


    /**
     * Always stops any previous animator first, so repeated calls never leave two animators
     * updating the shader.
     */
    private fun startAnim() {
        stopAnimator()
        try {
            // Sets ValueAnimator's private static sDurationScale to 1.0 by reflection. If the
            // field is missing or inaccessible, the error is ignored and the animation still
            // starts.
            val sDurationScaleField = ValueAnimator::class.java.getDeclaredField("sDurationScale")
            sDurationScaleField.isAccessible = true
            sDurationScaleField.set(null, 1.0f)
        } catch (e: Throwable) {
        }
        animStart = -25000f
        animEnd = 50000f
        animator = ValueAnimator.ofFloat(animStart, animEnd)
        // Faster speed settings mean shorter loops. For example, a speed of 9990 gives 10000 × 10
        // = 100000 ms per pass, while 9000 gives 10000000 ms.
        animator?.duration = (10000f * (10000 - getEdgeLightingSpeed(context))).toLong()
        animator?.interpolator = LinearInterpolator()
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.addUpdateListener(this)
        animator?.start()
    }

    /**
     * Builds the edge mask only when none is cached: four strips lightingSize pixels thick, a
     * curved fill inside each corner, and, when the notch option is on, an outline around the
     * notch. Any error stops the animator and returns the old value, which is null after a reset.
     */
    private fun getEdgeLightingBitmap(): Bitmap? {
        if (bitmap == null) {
            try {
                val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
                val canvas = Canvas(newBitmap)
                val paint = Paint().also { it.isAntiAlias = true }
                val lightingSize = DisplayMetricsUtil.dpToPx(context, getEdgeLightingSize(context).toFloat())
                val cornerSize = DisplayMetricsUtil.dpToPx(context, getRoundedCornerSize(context).toFloat())

                // top, bottom, left and right edges
                canvas.drawRect(0f, 0f, width.toFloat(), lightingSize, paint)
                canvas.drawRect(0f, height - lightingSize, width.toFloat(), height.toFloat(), paint)
                canvas.drawRect(0f, lightingSize, lightingSize, height - lightingSize, paint)
                canvas.drawRect(
                    width - lightingSize, lightingSize, width.toFloat(), height - lightingSize, paint
                )
                // screen corner - left-top = { lightingPx, lightingPx } = top-left
                val path = Path()
                // Each corner shape starts at the inner corner of the strips, runs cornerSize
                // along one strip, and curves back to cornerSize along the other. For example,
                // with lightingSize 4 and cornerSize 20, it goes from (4,4) to (24,4) and curves
                // to (4,24). The filled area between the curve and the corner point follows the
                // rounded screen edge.
                path.moveTo(lightingSize, lightingSize)
                path.lineTo(lightingSize + cornerSize, lightingSize)
                path.cubicTo(
                    lightingSize + cornerSize, lightingSize, lightingSize, lightingSize, lightingSize,
                    lightingSize + cornerSize,
                )
                path.lineTo(lightingSize, lightingSize)
                canvas.drawPath(path, paint)
                // screen corner - right-top = { width - lightingPx, lightingPx } = top-right
                val pathRT = Path()
                pathRT.moveTo(width - lightingSize, lightingSize)
                pathRT.lineTo(width - lightingSize, lightingSize + cornerSize)
                pathRT.cubicTo(
                    width - lightingSize, lightingSize + cornerSize, width - lightingSize, lightingSize,
                    width - lightingSize - cornerSize, lightingSize,
                )
                pathRT.lineTo(width - lightingSize - cornerSize, lightingSize)
                canvas.drawPath(pathRT, paint)
                // screen corner - left-bottom = { lightingPx, height - lightingPx } = bottom-left
                val pathLB = Path()
                pathLB.moveTo(lightingSize, height - lightingSize)
                pathLB.lineTo(lightingSize, height - cornerSize - lightingSize)
                pathLB.cubicTo(
                    lightingSize, height - cornerSize - lightingSize, lightingSize, height - lightingSize,
                    lightingSize + cornerSize, height - lightingSize,
                )
                pathLB.lineTo(lightingSize + cornerSize, height - lightingSize)
                canvas.drawPath(pathLB, paint)
                // screen corner - right-bottom = { width-lightingPx, height - lightingPx } = bottom-right
                val pathRB = Path()
                pathRB.moveTo(width - lightingSize, height - lightingSize)
                pathRB.lineTo(width - lightingSize, height - cornerSize - lightingSize)
                pathRB.cubicTo(
                    width - lightingSize, height - cornerSize - lightingSize, width - lightingSize,
                    height - lightingSize, width - lightingSize - cornerSize, height - lightingSize,
                )
                pathRB.lineTo(width - lightingSize - cornerSize, height - lightingSize)
                canvas.drawPath(pathRB, paint)

                // notch
                if (context.isNotchEnabled()) {
                    val hasCutout = hasNotch()
                    val notchInnerOffset = getNotchInnerOffset(context)
                    val outerRoundedCorners = getNotchOuterRoundedCorners(context)
                    val innerRoundedCorners = getNotchInnerRoundedCorners(context)

                    // Real cutout rectangles are used only on API 28 and above and only when
                    // hasNotch reports a cutout. Otherwise a rectangle is built from the notch
                    // width and height settings.
                    val useRealCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasCutout

                    if (useRealCutout) {
                        val notchBounds = rootWindowInsets.displayCutout!!.boundingRects
                        for (notchRect in notchBounds) {
                            buildEdgePath(
                                notchRect, lightingSize, notchInnerOffset, outerRoundedCorners, innerRoundedCorners
                            )?.let { canvas.drawPath(it, paint) }
                        }
                    } else {
                        val notchWidth = getNotchWidth(context)
                        val notchHeight = getNotchHeight(context)

                        // If the display rotation cannot be read, it stays 0 and the notch is
                        // placed at the top.
                        var rotation = 0
                        try {
                            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            rotation = wm.defaultDisplay.rotation
                        } catch (e: Throwable) {
                        }

                        // Centres the notch on the edge that the rotation puts it on, using
                        // integer division. For example, ROTATION_0 with width 1080, notch width
                        // 200 and notch height 80 gives left 440 and Rect(440, 0, 640, 80). An
                        // unknown rotation gives null, and no notch is drawn.
                        val notchRect = when (rotation) {
                            Surface.ROTATION_90 -> {
                                val top = (height - notchWidth) / 2
                                Rect(0, top, notchHeight, top + notchWidth)
                            }
                            Surface.ROTATION_270 -> {
                                val top = (height - notchWidth) / 2
                                Rect(width - notchHeight, top, width, top + notchWidth)
                            }
                            Surface.ROTATION_180 -> {
                                val left = (width - notchWidth) / 2
                                Rect(left, height - notchHeight, left + notchWidth, height)
                            }
                            Surface.ROTATION_0 -> {
                                val left = (width - notchWidth) / 2
                                Rect(left, 0, left + notchWidth, notchHeight)
                            }
                            else -> null
                        }

                        if (notchRect != null) {
                            buildEdgePath(
                                notchRect, lightingSize, notchInnerOffset, outerRoundedCorners, innerRoundedCorners
                            )?.let { canvas.drawPath(it, paint) }
                        }
                    }
                }
                bitmap = newBitmap
            } catch (e: Throwable) {
                stopAnimator()
            }
        }
        return bitmap
    }

    /**
     * Chooses the notch's screen edge by testing, in this order, whether the rectangle touches the
     * left, top, right or bottom edge, and returns null when it touches none. Each branch outlines
     * the rectangle pushed out by lightingSize. The corners meeting the screen edge are rounded by
     * outerRoundedCorners, and the far corners are rounded by innerRoundedCorners and moved
     * further out by notchInnerOffset. For example, top case with Rect(440,0,640,80), lighting 4,
     * offset 0, outer 10 and inner 20: the outline runs from (426,4) to (654,4), curves to
     * (644,14), goes down to (644,64), curves to (624,84), goes across to (456,84), curves to
     * (436,64), goes up to (436,14) and curves back to (426,4).
     */
    private fun buildEdgePath(
        notchRect: Rect,
        lightingSize: Float,
        notchInnerOffset: Int,
        outerRoundedCorners: Int,
        innerRoundedCorners: Int,
    ): Path? {
        return when {
            notchRect.left <= 0 -> Path().also { edge ->
                edge.moveTo(notchRect.left + lightingSize, notchRect.top - lightingSize - outerRoundedCorners)
                edge.lineTo(notchRect.left + lightingSize, notchRect.bottom + lightingSize + outerRoundedCorners)
                edge.cubicTo(
                    notchRect.left + lightingSize, notchRect.bottom + lightingSize + outerRoundedCorners,
                    notchRect.left + lightingSize, notchRect.bottom + lightingSize,
                    notchRect.left + lightingSize + outerRoundedCorners, notchRect.bottom + lightingSize
                )
                edge.lineTo(
                    notchRect.right - innerRoundedCorners + lightingSize, notchRect.bottom + notchInnerOffset + lightingSize
                )
                edge.cubicTo(
                    notchRect.right - innerRoundedCorners + lightingSize, notchRect.bottom + notchInnerOffset + lightingSize,
                    notchRect.right + lightingSize, notchRect.bottom + notchInnerOffset + lightingSize,
                    notchRect.right + lightingSize, notchRect.bottom + notchInnerOffset - innerRoundedCorners + lightingSize
                )
                edge.lineTo(
                    notchRect.right + lightingSize, notchRect.top - notchInnerOffset + innerRoundedCorners - lightingSize
                )
                edge.cubicTo(
                    notchRect.right + lightingSize, notchRect.top - notchInnerOffset + innerRoundedCorners - lightingSize,
                    notchRect.right + lightingSize, notchRect.top - notchInnerOffset - lightingSize,
                    notchRect.right - innerRoundedCorners + lightingSize, notchRect.top - notchInnerOffset - lightingSize
                )
                edge.lineTo(notchRect.left + outerRoundedCorners + lightingSize, notchRect.top - lightingSize)
                edge.cubicTo(
                    notchRect.left + outerRoundedCorners + lightingSize, notchRect.top - lightingSize,
                    notchRect.left + lightingSize, notchRect.top - lightingSize,
                    notchRect.left + lightingSize, notchRect.top - lightingSize - outerRoundedCorners
                )
            }
            notchRect.top <= 0 -> Path().also { edge ->
                edge.moveTo(notchRect.left - lightingSize - outerRoundedCorners, notchRect.top + lightingSize)
                edge.lineTo(notchRect.right + lightingSize + outerRoundedCorners, notchRect.top + lightingSize)
                edge.cubicTo(
                    notchRect.right + lightingSize + outerRoundedCorners, notchRect.top + lightingSize,
                    notchRect.right + lightingSize, notchRect.top + lightingSize,
                    notchRect.right + lightingSize, notchRect.top + lightingSize + outerRoundedCorners
                )
                edge.lineTo(
                    notchRect.right + notchInnerOffset + lightingSize, notchRect.bottom - innerRoundedCorners + lightingSize
                )
                edge.cubicTo(
                    notchRect.right + notchInnerOffset + lightingSize, notchRect.bottom - innerRoundedCorners + lightingSize,
                    notchRect.right + notchInnerOffset + lightingSize, notchRect.bottom + lightingSize,
                    notchRect.right + notchInnerOffset - innerRoundedCorners + lightingSize, notchRect.bottom + lightingSize
                )
                edge.lineTo(
                    notchRect.left - notchInnerOffset + innerRoundedCorners - lightingSize, notchRect.bottom + lightingSize
                )
                edge.cubicTo(
                    notchRect.left - notchInnerOffset + innerRoundedCorners - lightingSize, notchRect.bottom + lightingSize,
                    notchRect.left - notchInnerOffset - lightingSize, notchRect.bottom + lightingSize,
                    notchRect.left - notchInnerOffset - lightingSize, notchRect.bottom - innerRoundedCorners + lightingSize
                )
                edge.lineTo(notchRect.left - lightingSize, notchRect.top + outerRoundedCorners + lightingSize)
                edge.cubicTo(
                    notchRect.left - lightingSize, notchRect.top + outerRoundedCorners + lightingSize,
                    notchRect.left - lightingSize, notchRect.top + lightingSize,
                    notchRect.left - lightingSize - outerRoundedCorners, notchRect.top + lightingSize
                )
            }
            notchRect.right >= width -> Path().also { edge ->
                edge.moveTo(notchRect.right - lightingSize, notchRect.top - lightingSize - outerRoundedCorners)
                edge.lineTo(notchRect.right - lightingSize, notchRect.bottom + lightingSize + outerRoundedCorners)
                edge.cubicTo(
                    notchRect.right - lightingSize, notchRect.bottom + lightingSize + outerRoundedCorners,
                    notchRect.right - lightingSize, notchRect.bottom + lightingSize,
                    notchRect.right - lightingSize - outerRoundedCorners, notchRect.bottom + lightingSize
                )
                edge.lineTo(
                    notchRect.left + innerRoundedCorners - lightingSize, notchRect.bottom + notchInnerOffset + lightingSize
                )
                edge.cubicTo(
                    notchRect.left + innerRoundedCorners - lightingSize, notchRect.bottom + notchInnerOffset + lightingSize,
                    notchRect.left - lightingSize, notchRect.bottom + notchInnerOffset + lightingSize,
                    notchRect.left - lightingSize, notchRect.bottom + notchInnerOffset - innerRoundedCorners + lightingSize
                )
                edge.lineTo(
                    notchRect.left - lightingSize, notchRect.top - notchInnerOffset + innerRoundedCorners - lightingSize
                )
                edge.cubicTo(
                    notchRect.left - lightingSize, notchRect.top - notchInnerOffset + innerRoundedCorners - lightingSize,
                    notchRect.left - lightingSize, notchRect.top - notchInnerOffset - lightingSize,
                    notchRect.left + innerRoundedCorners - lightingSize, notchRect.top - notchInnerOffset - lightingSize
                )
                edge.lineTo(notchRect.right - outerRoundedCorners - lightingSize, notchRect.top - lightingSize)
                edge.cubicTo(
                    notchRect.right - outerRoundedCorners - lightingSize, notchRect.top - lightingSize,
                    notchRect.right - lightingSize, notchRect.top - lightingSize,
                    notchRect.right - lightingSize, notchRect.top - lightingSize - outerRoundedCorners
                )
            }
            notchRect.bottom >= height -> Path().also { edge ->
                edge.moveTo(notchRect.left - lightingSize - outerRoundedCorners, notchRect.bottom - lightingSize)
                edge.lineTo(notchRect.right + lightingSize + outerRoundedCorners, notchRect.bottom - lightingSize)
                edge.cubicTo(
                    notchRect.right + lightingSize + outerRoundedCorners, notchRect.bottom - lightingSize,
                    notchRect.right + lightingSize, notchRect.bottom - lightingSize,
                    notchRect.right + lightingSize, notchRect.bottom - lightingSize - outerRoundedCorners
                )
                edge.lineTo(
                    notchRect.right + notchInnerOffset + lightingSize, notchRect.top + innerRoundedCorners - lightingSize
                )
                edge.cubicTo(
                    notchRect.right + notchInnerOffset + lightingSize, notchRect.top + innerRoundedCorners - lightingSize,
                    notchRect.right + notchInnerOffset + lightingSize, notchRect.top - lightingSize,
                    notchRect.right + notchInnerOffset - innerRoundedCorners + lightingSize, notchRect.top - lightingSize
                )
                edge.lineTo(
                    notchRect.left - notchInnerOffset + innerRoundedCorners - lightingSize, notchRect.top - lightingSize
                )
                edge.cubicTo(
                    notchRect.left - notchInnerOffset + innerRoundedCorners - lightingSize, notchRect.top - lightingSize,
                    notchRect.left - notchInnerOffset - lightingSize, notchRect.top - lightingSize,
                    notchRect.left - notchInnerOffset - lightingSize, notchRect.top + innerRoundedCorners - lightingSize
                )
                edge.lineTo(notchRect.left - lightingSize, notchRect.bottom - outerRoundedCorners - lightingSize)
                edge.cubicTo(
                    notchRect.left - lightingSize, notchRect.bottom - outerRoundedCorners - lightingSize,
                    notchRect.left - lightingSize, notchRect.bottom - lightingSize,
                    notchRect.left - lightingSize - outerRoundedCorners, notchRect.bottom - lightingSize
                )
            }
            else -> null
        }
    }

    /**
     * Builds the corner mask only when none is cached, with the same curved corner fills as the
     * edge mask but set flush against the screen corners. Errors are swallowed and leave
     * bitmapCorner as it was.
     */
    private fun getRoundedCornerBitmap(): Bitmap? {
        if (bitmapCorner == null) {
            try {
                val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
                val canvas = Canvas(newBitmap)
                val paint = Paint().also { it.isAntiAlias = true }
                val cornerSize = DisplayMetricsUtil.dpToPx(context, getRoundedCornerSize(context).toFloat())
                // screen corner - left-top = { 0, 0 } = top-left
                val path = Path()
                path.moveTo(0f, 0f)
                path.lineTo(cornerSize, 0f)
                path.cubicTo(cornerSize, 0f, 0f, 0f, 0f, cornerSize)
                path.lineTo(0f, 0f)
                canvas.drawPath(path, paint)
                // screen corner - right-top = { width - 0, 0 } = top-right
                val pathRT = Path()
                pathRT.moveTo(width - 0f, 0f)
                pathRT.lineTo(width - 0f, cornerSize)
                pathRT.cubicTo(width - 0f, cornerSize, width - 0f, 0f, width - 0f - cornerSize, 0f)
                pathRT.lineTo(width - 0f - cornerSize, 0f)
                canvas.drawPath(pathRT, paint)
                // screen corner - left-bottom = { 0, height - 0 } = bottom-left
                val pathLB = Path()
                pathLB.moveTo(0f, height - 0f)
                pathLB.lineTo(0f, height - cornerSize - 0f)
                pathLB.cubicTo(0f, height - cornerSize - 0f, 0f, height - 0f, cornerSize, height - 0f)
                pathLB.lineTo(cornerSize, height - 0f)
                canvas.drawPath(pathLB, paint)
                // screen corner - right-bottom = { width-0, height - 0 } = bottom-right
                val pathRB = Path()
                pathRB.moveTo(width - 0f, height - 0f)
                pathRB.lineTo(width - 0f, height - cornerSize - 0f)
                pathRB.cubicTo(
                    width - 0f, height - cornerSize - 0f, width - 0f, height - 0f, width - 0f - cornerSize,
                    height - 0f
                )
                pathRB.lineTo(width - 0f - cornerSize, height - 0f)
                canvas.drawPath(pathRB, paint)

                bitmapCorner = newBitmap
            } catch (e: Throwable) {
            }
        }
        return bitmapCorner
    }

    /**
     * Skips work when there is no edge mask or the view is fully transparent. The value is
     * truncated to three decimals, so 12.34567 becomes 12.345. A new shader is built and the view
     * invalidated only when that truncated value changes.
     */
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        if (bitmap != null && alpha > 0) {
            val progress = ((valueAnimator.animatedValue as Float) * 1000).toInt() / 1000f
            if (prevProgress != progress) {
                prevProgress = progress
                updateRotate(width.toFloat(), height.toFloat(), progress)
                invalidate(0, 0, width, height)
            }
        }

    }

    /**
     * Stops the animator and drops both masks. If the view is attached again, onDraw finds them
     * missing and rebuilds them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimator()
        bitmap = null
        bitmapCorner = null
    }

    /**
     * The check runs only when at least a second has passed since prevRefreshMs. Calling
     * getConfigHash in the condition restamps the time, so an unchanged check waits another
     * second. A rebuild follows a settings change, or a missing mask whose layer is enabled, for
     * example after a failed build.
     */
    override fun onDraw(canvas: Canvas) {
        // check settings
        if (width > 0 && height > 0 && prevRefreshMs < (System.currentTimeMillis() - 1000)) {
            if (prevConfigHash != getConfigHash()) {
                bitmap = null
                bitmapCorner = null
                refresh()
            } else if (bitmap == null && context.isEdgeLightingEnabled()) {
                bitmap = null
                bitmapCorner = null
                refresh()
            } else if (bitmapCorner == null && context.isRoundedCornerEnabled()) {
                bitmap = null
                bitmapCorner = null
                refresh()
            }
        }
        // Both layers are hidden while isBlockedMediaPlaying holds, or while their own setting is
        // off, even when the masks exist.
        bitmap?.let {
            if (!isBlockedMediaPlaying(context) && context.isEdgeLightingEnabled())
                canvas.drawBitmap(it, 0f, 0f, paint)
        }
        bitmapCorner?.let {
            if (!isBlockedMediaPlaying(context) && context.isRoundedCornerEnabled())
                canvas.drawBitmap(it, 0f, 0f, paintCorner)
        }
    }

    /**
     * Sets a shader for the new size before any animation frame arrives, using the default
     * progress. Then it forces both masks to be rebuilt at the new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRotate(w.toFloat(), h.toFloat())
        if (w > 0 && h > 0) {
            bitmap = null
            bitmapCorner = null
            refresh()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Becoming visible always restarts the animator from animStart; other visibility values
        // leave it as it is.
        when (visibility) {
            View.VISIBLE -> startAnim()
            View.INVISIBLE, View.GONE -> stopAnimator()
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        // Nothing is visible at zero alpha, so the animator is stopped, and it starts again once
        // alpha is back while the window shows. onAnimationUpdate also skips frames while alpha is 0.
        if (alpha == 0f) stopAnimator() else if (animator == null && windowVisibility == View.VISIBLE) startAnim()
    }

    /**
     * With rotation on, the gradient turns around the centre. Its angle is |25000 - |progress|| /
     * 200 full turns, so every 200 units of progress is one turn. The default -2.5 gives 24997.5 /
     * 200 = 124.9875 turns, which is 355.5°. With rotation off, the gradient spans one width and
     * height diagonally, starting at (w × progress, h × progress). With REPEAT tiling,
     * whole-number changes in progress give the same picture, and the fractional part slides the
     * colour bands.
     */
    private fun updateRotate(w: Float, h: Float, progress: Float = -2.5f) {
        if (context.isRotationEnabled()) {
            val angleDegrees =
                (Math.abs(Math.abs(animStart) - Math.abs(progress)) / 200f) * 360f % 360f
            val radians = Math.toRadians(angleDegrees.toDouble())
            paint.shader = LinearGradient(
                w / 2f, h / 2f,
                w / 2f + Math.max(w, h) * cos(radians).toFloat(),
                h / 2f + Math.max(w, h) * sin(radians).toFloat(),
                colors!!, positions, Shader.TileMode.REPEAT
            )
        } else {
            paint.shader = LinearGradient(
                w * progress, h * progress,
                w * progress + w, h * progress + h,
                colors!!, positions, Shader.TileMode.REPEAT
            )
        }
    }

    /**
     * Removes the listeners as well as cancelling, so a cancelled animator no longer calls
     * onAnimationUpdate. Clearing the field lets setAlpha see that it must start a new animator.
     */
    private fun stopAnimator() {
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator = null
    }
}
