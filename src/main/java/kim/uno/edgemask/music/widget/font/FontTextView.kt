/*
 * A TextView base that takes a font name from its subclass, loads the typeface through FontCache
 * and applies it from every constructor. textStyle picks between the bold and regular names.
 */
package kim.uno.edgemask.music.widget.font

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import kim.uno.edgemask.music.util.FontCache

abstract class FontTextView : TextView {
    var textStyle = 0

    constructor(context: Context) : super(context) {
        applyTypeface()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyTypeface()
    }

    abstract fun getFontRegularName() : String
    abstract fun getFontBoldName(): String

    open fun applyTypeface() {
        // Only Typeface.BOLD selects the bold font; any other value, BOLD_ITALIC included, gives
        // regular. The constructors run this while textStyle is still 0, so set textStyle and then
        // call applyTypeface again.
        typeface = if (textStyle == Typeface.BOLD) fontBold else fontRegular
    }

    open val fontRegular: Typeface
        get() = FontCache.getTypeface(context, getFontRegularName())!!
    open val fontBold: Typeface
        get() = FontCache.getTypeface(context, getFontBoldName())!!
}
