// Stand-in for at.markushi:circlebutton, which no registry here serves: a clickable image button whose round look
// comes from the round image it is given.
package at.markushi.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class CircleButton(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    init {
        isClickable = true
        isFocusable = true
    }
}
