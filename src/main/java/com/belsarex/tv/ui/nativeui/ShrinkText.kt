/*
 * A TextView that lowers its text size during measure until the text's single-line width fits
 * within the smaller of capPx and the offered width.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.util.TypedValue
import android.widget.TextView

// ═══════ ShrinkText: measures the text and shrinks it until it fits the available width ═══════
class ShrinkText(context: Context, private val capPx: Float) : TextView(context) {
    private var base = 0f
    public override fun onMeasure(wSpec: Int, hSpec: Int) {
        // The first measured size is the base for every later pass, so shrinking never compounds.
        if (base == 0f) base = textSize
        val t = text?.toString() ?: ""
        val cap = if (MeasureSpec.getMode(wSpec) == MeasureSpec.UNSPECIFIED) capPx else
            minOf(capPx, MeasureSpec.getSize(wSpec).toFloat())
        val avail = cap - paddingLeft - paddingRight - 2
        val minHard = base * 0.35f
        var size = base
        // Steps down by 6% per try and stops at 35% of base even if the text is still too wide.
        while (size > minHard) {
            paint.textSize = size
            if (paint.measureText(t) <= avail) break
            size *= 0.94f
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size); super.onMeasure(wSpec, hSpec)
        // Width is clamped to the spec size whenever the spec sets a limit.
        if (MeasureSpec.getMode(wSpec) != MeasureSpec.UNSPECIFIED && measuredWidth > MeasureSpec.getSize(wSpec))
            setMeasuredDimension(MeasureSpec.getSize(wSpec), measuredHeight)
    }
}
