/*
 * Lets a single-line TextView measure wide enough to show all of its text, when it is not
 * ellipsizing and the parent does not fix the width exactly.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.view.View
import android.widget.TextView

// Tek satırlık metnin tamamını gösterecek kadar genişleyen TextView.
class FitText(context: Context) : TextView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Öngörülen metin genişliği ölçülenden büyükse ölçüyü genişlet.
        if (ellipsize == null && maxLines <= 1 && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
            val txt = text?.toString() ?: return
            // Text with a line break is left to the default measurement.
            if ('\n' in txt) return
            // letterSpacing is measured in ems, so each character adds textSize × letterSpacing.
            // At 40 px, 0.1 and 10 characters that adds 40 px. The extra 2 px is a small margin.
            val need = paint.measureText(txt) + textSize * letterSpacing * txt.length +
                paddingLeft + paddingRight + shadowRadius * 2 + 2
            if (measuredWidth < need.toInt()) setMeasuredDimension(need.toInt(), measuredHeight)
        }
    }
}
