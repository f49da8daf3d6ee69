/*
 * Applies a fixed size, letter spacing and fake-bold flag to a text run for both measuring and
 * drawing, and adds its colour only when drawing.
 */
package com.belsarex.tv.ui.nativeui

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

// in-run style: font size (px), color, bold and letter spacing
class RunSpan(private val px: Float, private val color: Int, private val bold: Boolean, private val ls: Float) : MetricAffectingSpan() {
    private fun ap(p: android.text.TextPaint) { p.textSize = px; p.letterSpacing = ls; p.isFakeBoldText = bold }
    override fun updateMeasureState(tp: android.text.TextPaint) = ap(tp)
    override fun updateDrawState(tp: android.text.TextPaint) { ap(tp); tp.color = color }
}
