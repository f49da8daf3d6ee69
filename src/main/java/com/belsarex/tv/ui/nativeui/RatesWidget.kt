/*
 * Builds a row or column of market tiles from the rates object in TvState.raw, driven by the
 * widget's currencies prop. bind sets the skin and padding and picks the orientation from the
 * widget's shape on screen. It then turns each known code into a Rate with a formatted value, a
 * unit and an optional change. From these it builds a signature string and rebuilds the child
 * views only when that string differs from the one kept from the last bind. Tiles share the length
 * equally and are split by thin accent2 dividers.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max

/** Market tiles: a label and an AutoFitRateText value per rate, with a change arrow when given. */
class RatesWidget(context: Context) : LinearLayout(context), NativeWidget {
    /**
     * String.format uses this locale, so the change percent prints with a decimal comma, e.g. 0.84
     * gives 0,8.
     */
    private val tr = Locale("tr", "TR")
    /**
     * ch is the percent change; it is null when the rates object has no numeric entry for the key
     * plus "Ch".
     */
    data class Rate(val label: String, val value: String, val unit: String, val ch: Double?)
    @Suppress("UNCHECKED_CAST")
    private val labelOf = ValueMapper(8) as (Int) -> String
    /**
     * The new signature always contains orientation and u, so it is never empty and the first bind
     * always builds tiles.
     */
    private var sig = ""

    init { gravity = Gravity.CENTER }

    @Suppress("UNCHECKED_CAST")
    override fun bind(w: WidgetSpec, s: TvState, u: Float) {
        // With no props the tint passed to Palette is null.
        val p = Palette(s, w.props?.optString("tint"))
        background = BoxSkin.bg(p, u, w.props)
        // One unit u of padding on every side, truncated to whole pixels.
        val pd = u.toInt(); setPadding(pd, pd, pd, pd)
        // Wider than tall (in screen terms) lays the tiles side by side, else stacks them.
        orientation = if (w.w * 16f / s.cols >= w.h * 9f / s.rows) HORIZONTAL else VERTICAL

        // Without a rates object every value is NaN, fails the v > 0 test, and each tile shows a
        // dash with no unit or arrow.
        val raw = s.raw.optJSONObject("rates")
        val items = ArrayList<Rate>()
        // Unknown codes are skipped; at most 6 tiles.
        for (c in (w.props?.optString("currencies") ?: "").ifEmpty { "USD,EUR,GBP" }.split(",").map { it.trim().uppercase(Locale.US) }) {
            // The index ties CODES, KEYS and the label together and sets the decimals below: "EUR"
            // gives 1, key "eur" and change key "eurCh".
            val i = CODES.indexOf(c)
            if (i < 0) continue
            // The cap is checked after the unknown-code skip, so only known codes count toward the
            // six.
            if (items.size >= 6) break
            val v = raw?.optDouble(KEYS[i]) ?: Double.NaN
            // optDouble gives NaN for a missing or non-numeric entry, and takeIf turns that into
            // null, so no arrow is drawn.
            val ch = raw?.optDouble(KEYS[i] + "Ch")?.takeIf { !it.isNaN() }
            // Currencies get 2 decimals; gold, BIST and bitcoin none. Missing or ≤0 shows "—".
            val ok = v > 0
            items += Rate(labelOf(i), if (ok) TickerModel.createNumberFormat(if (i < 3) 2 else 0).format(v) else "—",
                if (!ok) "" else when (c) { "BIST" -> ""; "BTC" -> "$"; else -> "₺" }, ch)
        }

        // Tiles are rebuilt only when texts, accent2, unit or orientation change.
        val nsig = items.joinToString("|", transform = ValueMapper(9) as (Any?) -> CharSequence) +
            p.accent2 + "/" + u + "/" + orientation
        // An equal signature leaves the tiles as they are; only the background, padding and
        // orientation set above are refreshed.
        if (nsig == sig) return
        sig = nsig
        removeAllViews()
        items.forEachIndexed { i, r ->
            if (i > 0) {
                // Divider thickness is a tenth of u but at least 1 px: u = 8 gives 0.8, truncated
                // to 0 and raised to 1.
                val t = max(1, (u * 0.1f).toInt())
                addView(View(context).apply { setBackgroundColor(p.withAlpha(p.accent2, 0.25f)) },
                    if (orientation == HORIZONTAL) LayoutParams(t, LayoutParams.MATCH_PARENT).apply { topMargin = u.toInt(); bottomMargin = u.toInt() }
                    else LayoutParams(LayoutParams.MATCH_PARENT, t).apply { leftMargin = u.toInt(); rightMargin = u.toInt() })
            }
            // A single tile gets the larger label size, and solo is passed on to the value text
            // too.
            val solo = items.size == 1
            // Flat within ±0.005, as in the ticker.
            val cc = r.ch?.let { if (it > 0.005) Color.parseColor("#4cd98a") else if (it < -0.005) p.live else p.mute }
            val tile = LinearLayout(context).apply {
                orientation = VERTICAL; gravity = Gravity.CENTER
                addView(ShrinkText(context, u * 40f).apply {
                    text = r.label; setTextColor(p.accent2); typeface = Typeface.DEFAULT_BOLD
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, u * (if (solo) 2.2f else 1.6f)); letterSpacing = 0.1f
                    isSingleLine = true; includeFontPadding = false; gravity = Gravity.CENTER
                }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                addView(AutoFitRateText(context, u, p, r.value, r.unit, solo, cc),
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (u * 0.4f).toInt() })
                // cc is non-null exactly when ch is non-null, so both checks pass or fail
                // together.
                if (r.ch != null && cc != null) addView(TextView(context).apply {
                    // Same ±0.005 band as the colour: 0.003 gets the dot and prints as •0,0%,
                    // while -1.26 gives ▼1,3%.
                    val arrow = if (r.ch > 0.005) "▲" else if (r.ch < -0.005) "▼" else "•"
                    text = arrow + String.format(tr, "%.1f", abs(r.ch)) + "%"
                    setTextColor(cc); typeface = Typeface.DEFAULT_BOLD; includeFontPadding = false
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, u * 1.5f); gravity = Gravity.CENTER
                }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (u * 0.3f).toInt() })
            }
            // Weight 1 with zero length along the orientation gives every tile an equal share.
            addView(tile, if (orientation == HORIZONTAL) LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                else LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /**
     * bind holds no listeners or resources, so there is nothing to free.
     */
    override fun release() {}

    companion object {
        private val CODES = listOf("USD", "EUR", "GBP", "XAU", "BIST", "BTC")
        private val KEYS = listOf("usd", "eur", "gbp", "gold", "bist", "btc")

        /**
         * Labels by CODES index; any index from 5 up gives BITCOIN.
         */
        @JvmStatic fun rateLabelAt(i: Int): String = when (i) {
            0 -> "DOLAR"; 1 -> "EURO"; 2 -> "STERLİN"; 3 -> "ALTIN"; 4 -> "BIST 100"; else -> "BITCOIN"
        }
        @JvmStatic fun rateItemText(o: Any?): CharSequence = o.toString()
    }
}
