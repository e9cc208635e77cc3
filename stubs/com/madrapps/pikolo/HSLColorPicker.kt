// Stand-in for the colour picker view of com.madrapps:pikolo, which no registry here serves: a hue ring; a touch
// picks the hue at its angle round the centre, at full saturation and half lightness, for the listener.
package com.madrapps.pikolo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.madrapps.pikolo.listeners.SimpleColorSelectionListener
import kotlin.math.atan2
import kotlin.math.min

class HSLColorPicker(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var listener: SimpleColorSelectionListener? = null
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setColorSelectionListener(listener: SimpleColorSelectionListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f
        ring.strokeWidth = radius / 4
        // Hue 0, 60, ... 360 degrees, clockwise from the right, as a touch reads them.
        ring.shader = SweepGradient(width / 2f, height / 2f, IntArray(7) { hueColor(it * 60f) }, null)
        canvas.drawCircle(width / 2f, height / 2f, radius - ring.strokeWidth / 2, ring)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val degrees = Math.toDegrees(atan2(event.y - height / 2f, event.x - width / 2f).toDouble())
        listener?.onColorSelected(hueColor(((degrees + 360) % 360).toFloat()))
        return true
    }

    // HSL at saturation 1 and lightness 0.5 is HSV at saturation 1 and value 1.
    private fun hueColor(hue: Float) = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
}
