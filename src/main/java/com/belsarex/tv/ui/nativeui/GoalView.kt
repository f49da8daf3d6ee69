/*
 * Draws a full-card goal announcement from a JSONObject: colors, an optional league line, the home
 * and away rows with scores, the scorer and a minute/tag line. bind stores the data and a size
 * unit. build rebuilds the whole child tree only once data is present and the view has a nonzero
 * size, so it runs from whichever of bind or onSizeChanged comes second, and again on every later
 * resize. Sizes are multiples of unitSize or of mn, and tv makes every text a FitText with a pixel
 * font size.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale
import org.json.JSONObject

/** Gol overlay'i. */
class GoalView(context: Context) : FrameLayout(context) {
    /**
     * Null until the first bind; build returns early and onSizeChanged skips building while it is
     * null.
     */
    private var data: JSONObject? = null
    private var unitSize = 0f

    /**
     * Builds at once only if the view is already measured; otherwise the build waits for
     * onSizeChanged.
     */
    fun bind(d: JSONObject, vh: Float) { data = d; unitSize = vh; if (width > 0 && height > 0) build() }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        if (data != null && w > 0 && h > 0) build()
    }

    /**
     * A missing key gives an empty string from optString, which parseColor rejects, so the default
     * color is used.
     */
    private fun col(h: String?, d: Int): Int = try { Color.parseColor(h) } catch (e: Exception) { d }
    /**
     * Replaces the alpha channel with a fraction of 255, for example 0.6f gives 153.
     */
    private fun Int.alpha(a: Float) = Color.argb((a * 255).toInt(), Color.red(this), Color.green(this), Color.blue(this))

    private fun build() {
        val d = data ?: return
        // Each build starts from an empty view, so repeated binds or resizes never stack children.
        removeAllViews()
        val w = width.toFloat()
        val gc = col(d.optString("gc"), 0xFFc8963c.toInt())
        val gd = col(d.optString("gd"), 0xFF4a3410.toInt())
        val gc2 = col(d.optString("gc2"), 0xFFf7e7c8.toInt())
        // Caps the text unit on narrow cards: with width 600 and unitSize 25, mn is min(25, 20) =
        // 20.
        val mn = minOf(unitSize, w / 30f)

        // kart arka planı
        background = GradientDrawable().apply {
            gradientType = GradientDrawable.RADIAL_GRADIENT; gradientRadius = height * 1.1f
            setGradientCenter(0.5f, 0f); colors = intArrayOf(gc, gd, 0xFF141414.toInt())
            // The stroke is unitSize/8 + 1 pixels with at least 1 for unitSize: unitSize 12 gives
            // 2, and unitSize 0.5 gives 1.
            cornerRadius = unitSize * 1.48f; val sw = (if (unitSize.toInt() < 1) 1 else unitSize.toInt()) / 8 + 1
            setStroke(sw, gc2.alpha(0.6f))
        }

        val col = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; val p = (w * 0.04f).toInt(); setPadding(p, (unitSize * 2).toInt(), p, (unitSize * 2).toInt()) }

        val ball = tv("⚽", mn * 7, Color.WHITE, false).apply { gravity = Gravity.CENTER }
        col.addView(ball, LinearLayout.LayoutParams(MATCH, WRAP))

        col.addView(tv("GOL!", mn * 8.5f, Color.WHITE, true).apply { letterSpacing = 0.12f; setShadowLayer(mn * 2f, 0f, mn * 0.6f, 0x82000000.toInt()) }, LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = (mn * 0.6f).toInt() })

        val league = d.optString("league")
        // Uppercased with Turkish casing rules, so a lowercase i becomes a dotted capital İ.
        if (league.isNotEmpty()) col.addView(tv(league.uppercase(Locale("tr","TR")), mn * 1.5f, gc2, false).apply { letterSpacing = 0.3f; gravity = Gravity.CENTER })

        // skorbord
        val lb = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; val p = (w * 0.03f).toInt(); setPadding(p, (mn * 1.4f).toInt(), p, (mn * 1.4f).toInt()); background = GradientDrawable().apply { setColor(0x5A000000.toInt()); cornerRadius = unitSize * 1.3f; setStroke(1, gc.alpha(0.3f)) } }
        // The skorbord box lb above holds two rows; side picks which row is highlighted.
        val side = d.optString("side")
        fun row(label: String, score: String, rowSide: String): LinearLayout {
            // Only the exact values home or away match; any other side leaves both rows dimmed at
            // 0.7 alpha.
            val active = side == rowSide
            val r = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; val p = (w * 0.03f).toInt(); val ph = (mn * 0.45f).toInt(); setPadding(p, ph, p, ph)
                if (active) background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(gc.alpha(0.95f), gc.alpha(0.38f), 0)).apply { cornerRadius = unitSize * 1.1f }
                alpha = if (active) 1f else 0.7f
            }
            // Zero width with weight 1 lets the team name take the leftover space and end in an
            // ellipsis, while the score keeps its natural width.
            r.addView(tv((if (active) "⚽ " else "") + label, mn * (if (active) 3.4f else 3f), if (active) Color.WHITE else 0xFFe8dcc8.toInt(), active).apply { setSingleLine(true); ellipsize = TextUtils.TruncateAt.END }, LinearLayout.LayoutParams(0, WRAP, 1f))
            r.addView(tv(score, mn * (if (active) 4.6f else 4f), if (active) gc2 else 0xFFe8dcc8.toInt(), true).apply { gravity = Gravity.END }, LinearLayout.LayoutParams(WRAP, WRAP))
            return r
        }
        lb.addView(row(d.optString("home"), d.optString("hs"), "home"), LinearLayout.LayoutParams(MATCH, WRAP))
        lb.addView(row(d.optString("away"), d.optString("as"), "away"), LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = (mn * 0.8f).toInt() })
        col.addView(lb, LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = (mn * 2).toInt() })

        // With no player value, the text Gol! is shown instead.
        col.addView(tv(d.optString("player").ifEmpty { "Gol!" }, mn * 3.4f, Color.WHITE, true).apply { gravity = Gravity.CENTER; maxLines = 2; ellipsize = TextUtils.TruncateAt.END }, LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = (mn * 2.4f).toInt() })
        // Joins the non-empty parts, so minute 45' and tag Penaltı give 45' · Penaltı, and the
        // line is skipped when both are empty.
        val info = listOf(d.optString("minute"), d.optString("tag")).filter { it.isNotEmpty() }.joinToString(" · ")
        if (info.isNotEmpty()) col.addView(tv(info, mn * 2.2f, gc2, false).apply { letterSpacing = 0.08f; gravity = Gravity.CENTER }, LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = (mn * 0.6f).toInt() })

        // Posting the request lets the new children get a fresh layout pass after the current one,
        // since build can run from inside onSizeChanged.
        addView(col, LayoutParams(MATCH, MATCH))
        // yerleşimi bir kez daha iste
        post(ViewCleanupRunnable(1, this))
    }

    private fun tv(t: String, s: Float, c: Int, b: Boolean): TextView = FitText(context).apply {
        // The size is in pixels because every size passed in is already scaled from unitSize or
        // mn.
        text = t; includeFontPadding = false; setTextColor(c); setTextSize(TypedValue.COMPLEX_UNIT_PX, s); typeface = Typeface.create(Typeface.DEFAULT, if (b) Typeface.BOLD else Typeface.NORMAL)
    }

    companion object {
        @JvmStatic fun relayout(g: GoalView) { g.requestLayout() }
    }
}
