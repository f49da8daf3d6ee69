/*
 * Shows a value followed by an optional unit on one centered line and shrinks both together when
 * the offered width is too small. onMeasure estimates the full-size width with calcWidth, derives
 * a scale and rebuilds the spans with applyScale before the TextView measures. lastAvail keeps
 * this from running again unless the available width changes by more than one pixel.
 */
package com.belsarex.tv.ui.nativeui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.view.Gravity
import android.widget.TextView

/** Rate değeri + birim metni; taşarsa yazı boyutunu genişliğe sığacak kadar (en az %60'a) küçültür. */
@SuppressLint("AppCompatCustomView")
class AutoFitRateText(
    context: Context, private val vh: Float, private val p: Palette,
    private val valText: String, private val unitText: String,
    private val isSolo: Boolean = false, private val textColorOverride: Int? = null,
    private val valScale: Float = 1f,
) : TextView(context) {
    /**
     * Since usable width is at least 10, the initial -1 always triggers the first recompute.
     */
    private var lastAvail = -1f
    init { includeFontPadding = false; setSingleLine(true); gravity = Gravity.CENTER; applyScale(1f) }
    private fun applyScale(s: Float) {
        val q = if (isSolo) 2.25f else 2f    // Solo'da daha büyük yazı
        val valSize = vh * q * valScale * s
        val vc = textColorOverride ?: p.white
        val sb = SpannableStringBuilder(valText).apply { setSpan(RunSpan(valSize, vc, true, 0f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
        if (unitText.isNotEmpty()) {
            // The unit uses 65% of the value size and the muted color; calcWidth repeats these
            // factors, so the two must change together.
            val u0 = sb.length; sb.append(" " + unitText); sb.setSpan(RunSpan(valSize * 0.65f, p.mute, false, 0f), u0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = sb
    }
    private fun calcWidth(s: Float): Float {
        val q = if (isSolo) 2.25f else 2f
        val valSize = vh * q * valScale * s
        val vp = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { isFakeBoldText = true; textSize = valSize }
        var w = vp.measureText(valText)
        if (unitText.isNotEmpty()) { vp.textSize = valSize * 0.65f; vp.isFakeBoldText = false; w += vp.measureText(" " + unitText) }
        return w
    }
    override fun onMeasure(wSpec: Int, hSpec: Int) {
        val wMode = MeasureSpec.getMode(wSpec); val wSpecSize = MeasureSpec.getSize(wSpec)
        if (wMode != MeasureSpec.UNSPECIFIED && wSpecSize > 0) {
            // Keeps 0.30 × vh as a margin, and a floor of 10 px keeps the ratio positive.
            val avail = wSpecSize - paddingLeft - paddingRight - (vh * 0.30f)
            val usableAvail = if (avail < 10f) 10f else avail
            if (kotlin.math.abs(usableAvail - lastAvail) > 1f) {
                lastAvail = usableAvail; val need = calcWidth(1f)
                // Example: need 300 and usable 240 give scale 0.8; usable 120 would give 0.4,
                // which is clamped to 0.6, so text may still overflow and is clipped below.
                applyScale(if (need <= usableAvail) 1f else (usableAvail / need).coerceIn(0.60f, 1f))
            }
        }
        super.onMeasure(wSpec, hSpec)
        // Ölçülen genişlik spec boyutunu aşarsa spec boyutuna kırp.
        if (wMode != MeasureSpec.UNSPECIFIED && measuredWidth > wSpecSize) {
            setMeasuredDimension(wSpecSize, measuredHeight)
        }
    }
}
