/*
 * Shows one customer review at a time as a horizontal card: a two-line header, a five-star rating,
 * a quote of up to two lines and the author. bind applies sizes and colours scaled by vh. It then
 * starts a tick that calls show and reposts itself 20 ms after each 10-second wall-clock boundary.
 * show reads "reviews" and "googleRating" from the state stored by bind on every tick. release
 * clears the handler, and detaching calls it.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import java.util.Locale

// ═══════ ReviewsWidget: Google-style rotating review card ═══════
class ReviewsWidget(context: Context) : LinearLayout(context), NativeWidget {
    private val main = Handler(Looper.getMainLooper())
    private val g = TextView(context)
    private val stars = TextView(context)
    private val quote = TextView(context)
    private val who = TextView(context)
    /**
     * Set by bind; show does nothing while it is null.
     */
    private var st: TvState? = null
    private var vh = 10f
    private val tick = object : Runnable { override fun run() { show(); val ms = System.currentTimeMillis(); main.postDelayed(this, 10000L + 20L - ms % 10000L) } }

    init {
        orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        listOf(g, stars, quote, who).forEach { it.includeFontPadding = false }
        quote.maxLines = 2; quote.ellipsize = TextUtils.TruncateAt.END
        // The author stays on one line, aligned to the end; bind also limits its width.
        who.isSingleLine = true; who.ellipsize = TextUtils.TruncateAt.END; who.gravity = Gravity.END
        addView(g); addView(stars); addView(quote, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)); addView(who)
    }

    private fun show() {
        val s = st ?: return
        val p = Palette(s)
        val revs = s.raw.optJSONArray("reviews")
        // INVISIBLE rather than GONE keeps the card's space in its parent.
        if (revs == null || revs.length() == 0) { visibility = INVISIBLE; return }
        visibility = VISIBLE
        // The review index follows the clock and changes every 10 seconds; e.g. 1,234 s since the
        // epoch with 7 reviews gives 123 % 7 = 4.
        val r = revs.optJSONObject(((System.currentTimeMillis() / 1000 / 10) % revs.length()).toInt()) ?: return
        val o = s.raw.optJSONObject("googleRating")
        // two-line header: "Google" and the rating caption
        g.text = SpannableStringBuilder("Google").apply {
            setSpan(RunSpan(vh * 2.8f, Color.parseColor("#4285f4"), true, 0.02f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append("\n")
            // The rating caption uses a comma as the decimal separator and Turkish upper-casing;
            // without a googleRating object a fixed caption is used.
            val rateText = if (o != null)
                java.util.Locale("tr", "TR").let { l -> String.format(l, "%s ★ · %d yorum", o.optString("rating").replace('.', ','), o.optInt("count")) }
            else "Yorumlar"
            val start = length
            append(rateText.uppercase(java.util.Locale("tr", "TR")))
            setSpan(RunSpan(vh * 1.6f, p.mute, false, 0.2f), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        g.gravity = Gravity.CENTER; g.setTextColor(p.white)
        // Ratings are clamped to 0..5, so 4 gives four filled stars and one empty one.
        val n = r.optInt("rating").coerceIn(0, 5)
        stars.text = "★".repeat(n) + "☆".repeat(5 - n)
        quote.text = "“" + r.optString("text") + "”"
        who.text = r.optString("author")
    }

    override fun bind(w: WidgetSpec, s: TvState, vh: Float) {
        st = s; this.vh = vh
        val p = Palette(s, w.props?.optString("tint"))
        background = ReviewsMenuWidgetsKt.cardBg(p, vh, w.props)
        setPadding((vh * 2.9f).toInt(), 0, (vh * 2.9f).toInt(), 0)
        quote.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh * 2.3f); quote.setTextColor(p.white)
        stars.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh * 3.2f); stars.setTextColor(Color.parseColor("#f5b73b"))
        stars.letterSpacing = 0.1f
        who.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh * 2.0f); who.setTextColor(p.accent2)
        who.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // The author's width is capped at 16% of the display width, so long names are cut with an
        // ellipsis.
        who.maxWidth = (resources.displayMetrics.widthPixels * 0.16f).toInt()
        // The cast holds because init added these views to this LinearLayout.
        listOf(stars, quote, who).forEach { (it.layoutParams as LayoutParams).leftMargin = (vh * 2.5f).toInt() }
        main.removeCallbacks(tick); tick.run()
    }
    public override fun onDetachedFromWindow() { release(); super.onDetachedFromWindow() }
    /**
     * Clears every callback and message on this handler, including the tick.
     */
    override fun release() { main.removeCallbacksAndMessages(null) }
}
