/*
 * Drives the colour pickers that MainActivity opens from its swatches. Each change must reach the
 * stored colour, the swatch, its text label and the picker's own controls. The rounded-corner
 * picker hides alpha and shows the hex field; the edge pickers do the reverse and label alpha as a
 * percentage.
 */
package kim.uno.edgemask.music.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import kim.uno.edgemask.music.ViewIds
import kim.uno.edgemask.music.app
import kim.uno.edgemask.music.launchMainActivity
import kim.uno.edgemask.music.resetAppState
import kim.uno.edgemask.music.util.findChildrenOfType
import kim.uno.edgemask.music.util.getEdgeLightingColor
import kim.uno.edgemask.music.util.getMixedEdgeLightingColor
import kim.uno.edgemask.music.util.getRoundedCornerColor
import kim.uno.edgemask.music.util.setEdgeLightingColor
import kim.uno.edgemask.music.util.setRoundedCornerColor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ColorPickerTest {

    @Before
    fun setUp() = resetAppState()

    /** Clicks the swatch and returns the picker's sliders (alpha, red, green, blue) and hex field. */
    private fun openPicker(activity: MainActivity, swatch: Int): Pair<List<SeekBar>, EditText> {
        activity.findViewById<View>(swatch).performClick()
        val content = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)
        // The sliders come back in layout order, alpha first; the dialog holds a single EditText.
        return content.findChildrenOfType(SeekBar::class.java)!! to content.findChildrenOfType(EditText::class.java)!!.single()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.swatch(id: Int) = (findViewById<View>(id).background as ColorDrawable).color

    @Test
    fun roundedCornerPickerStartsFromTheStoredColourAndStoresEachChange() {
        setRoundedCornerColor(app, 0xFF102030.toInt())
        val activity = launchMainActivity().get()
        val (sliders, hex) = openPicker(activity, ViewIds.v_color_rounded_corner)
        // The alpha slider is hidden, so the hex text uses the RGB form without alpha.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(sliders[0].visibility, hex.visibility))
        assertEquals(listOf(0x10, 0x20, 0x30), sliders.drop(1).map { it.progress })
        assertEquals("#102030", hex.text.toString())

        // Setting progress from code still calls onProgressChanged, which rebuilds the colour as
        // argb(0xFF, 0xAB, 0x20, 0x30) and reports it at once.
        sliders[1].progress = 0xAB
        assertEquals(0xFFAB2030.toInt(), getRoundedCornerColor(app))
        assertEquals("AB2030", activity.text(ViewIds.tv_color_rounded_corner))
        assertEquals(0xFFAB2030.toInt(), activity.swatch(ViewIds.v_color_rounded_corner))
        // The label is upper case without '#', while the field is lower case with it. The field is
        // rewritten because this change came from a slider.
        assertEquals("#ab2030", hex.text.toString())

        // A parsed hex change updates the sliders but not the field, so blue goes to 0xFF while
        // the typed text stays.
        hex.setText("#0000FF")
        assertEquals(Color.BLUE, getRoundedCornerColor(app))
        assertEquals(0xFF, sliders[3].progress)

        // A malformed value changes nothing.
        hex.setText("#12zz")
        hex.setText("")
        // Neither text parses, so the listener is never called and both the stored colour and the
        // label keep blue.
        assertEquals(Color.BLUE, getRoundedCornerColor(app))
        assertEquals("0000FF", activity.text(ViewIds.tv_color_rounded_corner))
    }

    @Test
    fun edgeAndMixedPickersShowHexWithAlphaPercentAndAnOpaqueSwatch() {
        // Alpha 0x80 is 128 of 255, shown below as 50%.
        setEdgeLightingColor(app, 0x80FF0000.toInt())
        val activity = launchMainActivity().get()

        val (edge, edgeHex) = openPicker(activity, ViewIds.v_color_edge_lighting)
        assertEquals(View.GONE, edgeHex.visibility)
        assertEquals(0x80, edge[0].progress)
        edge[3].progress = 0x40
        assertEquals(0x80FF0040.toInt(), getEdgeLightingColor(app))
        assertEquals("FF0040 50%", activity.text(ViewIds.tv_color_edge_lighting))
        // The swatch drops the alpha: 0x80FF0040 shows as opaque 0xFFFF0040.
        assertEquals(0xFFFF0040.toInt(), activity.swatch(ViewIds.v_color_edge_lighting))

        val (mixed, _) = openPicker(activity, ViewIds.v_color_edge_lighting_mixed)
        // The mixed colour is untouched after reset, so the picker opens at its default 0xFF9C27B0
        // with all four sliders filled.
        assertEquals(listOf(0xFF, 0x9C, 0x27, 0xB0), mixed.map { it.progress })
        mixed[0].progress = 0x40
        // Alpha 0x40 is 64 of 255, about 25.1%, labelled 25%. The value fits a positive Int, so no
        // toInt is needed.
        assertEquals(0x409C27B0, getMixedEdgeLightingColor(app))
        assertEquals("9C27B0 25%", activity.text(ViewIds.tv_color_edge_lighting_mixed))
        assertEquals(0xFF9C27B0.toInt(), activity.swatch(ViewIds.v_color_edge_lighting_mixed))
    }
}
