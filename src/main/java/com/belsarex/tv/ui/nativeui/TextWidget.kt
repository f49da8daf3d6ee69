/*
 * Shows a bold title with an optional body, taking text, alignment, tint and size from the widget
 * props, and scales both text sizes to the space it is given. bind applies the colours, the
 * BoxSkin background, padding scaled by vh and a size multiplier, and then calls fit. fit turns
 * the current width and height into pixel text sizes, and onSizeChanged posts fit again whenever
 * layout assigns a new size.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import kotlin.math.max
import kotlin.math.min

/** Başlık + gövde. Boyutuna göre yazıyı büyütür/küçültür (her yöne). */
class TextWidget(ctx: Context) : LinearLayout(ctx), NativeWidget {
    private val title = TextView(ctx)
    private val body = TextView(ctx)
    /**
     * Set by bind from whether the body text is empty; fit reads it to decide how much of the
     * height the title may use.
     */
    private var hasBody = false
    private var vh = 10f

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
        title.setIncludeFontPadding(false)
        body.setIncludeFontPadding(false)
        addView(title, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(body, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun bind(w: WidgetSpec, s: TvState, vh: Float) {
        val pal = Palette(s, w.props?.optString("tint"))
        this.vh = vh
        val t = w.props?.optString("title") ?: ""
        val b = w.props?.optString("body") ?: ""
        title.text = t
        body.text = b
        hasBody = b.isNotEmpty()
        // An empty body is GONE, so it takes no space, and fit lets the title use 0.4 of the
        // height instead of 0.24.
        body.visibility = if (hasBody) VISIBLE else GONE
        val g = when (w.props?.optString("align")) {
            "left" -> Gravity.START
            "right" -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        title.gravity = g; body.gravity = g
        // A size prop of "s" scales both texts by 0.75 and "l" by 1.3; any other value, including
        // a missing one, keeps 1.
        sizeMul = when (w.props?.optString("size")) { "s" -> 0.75f; "l" -> 1.3f; else -> 1f }
        title.setTextColor(pal.white); body.setTextColor(pal.white)
        body.alpha = 0.9f
        background = BoxSkin.bg(pal, vh, w.props)
        val pad = (2.4f * vh).toInt(); val padY = (1.6f * vh).toInt(); setPadding(pad, padY, pad, padY)
        (body.layoutParams as LayoutParams).topMargin = vh.toInt()
        // This does nothing until the view has a size; onSizeChanged posts fit() once layout
        // assigns one.
        fit()
    }
    private var sizeMul = 1f

    private fun fit() {
        val ww = width; val hh = height
        if (ww <= 0 || hh <= 0) return
        // Example: height 200 and width 1800 with a body give a title of min(48, 200) = 48 px and
        // a body of min(24, 81.8) = 24 px, each multiplied by sizeMul and never set below 12 px
        // (title) or 11 px (body).
        val tSize = min(hh * (if (hasBody) 0.24f else 0.4f), ww / 9f)
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(12f, tSize * sizeMul))
        val bSize = min(hh * 0.12f, ww / 22f)
        body.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(11f, bSize * sizeMul))
    }

    // Posted: a text size set inside the layout pass would keep the old measure.
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) { super.onSizeChanged(w, h, oldw, oldh); post { fit() } }
    override fun release() { super.release() }
}
