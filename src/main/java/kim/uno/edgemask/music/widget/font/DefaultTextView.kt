/*
 * A ready-to-use FontTextView whose regular and bold fonts are the same asset, so textStyle never
 * changes the face shown.
 */
package kim.uno.edgemask.music.widget.font

import android.content.Context
import android.util.AttributeSet

/**
 * Default implementation of FontTextView.
 */
open class DefaultTextView : FontTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getFontRegularName(): String {
        return "Gilroy-ExtraBold.otf"
    }

    override fun getFontBoldName(): String {
        return "Gilroy-ExtraBold.otf"
    }
}
