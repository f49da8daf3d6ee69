/*
 * Lists an amount converted into lira for up to four currency codes, using the "rates" object in
 * the state. Each row is a horizontal line with a label and a value. The rows share the height
 * equally, with thin separators between them. bind rebuilds the rows only when their text or the
 * accent colour changes, then posts a ConverterRunnable. onSizeChanged posts another one. fit sets
 * the text sizes from the space available and shrinks them step by step until each label and value
 * fit on their line.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class ConverterWidget(context: Context) : LinearLayout(context), NativeWidget {
    private val tr = Locale("tr", "TR")
    /**
     * Keeps the views of one row so fit can measure and resize them without searching the layout.
     */
    class Row(val label: TextView, val value: TextView, val line: LinearLayout)
    private val rows = ArrayList<Row>()
    /**
     * Signature of the rows built last. It starts empty, so the first bind always builds the rows.
     */
    private var sig = ""

    init { orientation = VERTICAL; gravity = Gravity.CENTER }

    // Satır metinlerini kullanılabilir alana sığacak şekilde boyutlandırır; sığmazsa küçültür.
    private fun fit() {
        val wpx = (width - paddingLeft - paddingRight).toFloat()
        val hpx = (height - paddingTop - paddingBottom).toFloat()
        // Before layout, or with no rows, there is no size to fit to.
        if (wpx <= 0 || hpx <= 0 || rows.isEmpty()) return
        // Example: 300 px height and 3 rows gives 80 px of text budget per row.
        val rowH = hpx / rows.size.toFloat() * 0.8f   // satır yüksekliğine göre metin
        var scale = 1f
        for (i in 0 until 14) {
            for (r in rows) {
                // With 400 px width and the 80 px rows above, the value gets min(40, 44.4)=40 px
                // and the label min(24, 28.6)=24 px. Both are multiplied by scale, with a 6 px
                // floor.
                r.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(6f, min(rowH * 0.5f, wpx / 9f) * scale))
                r.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(6f, min(rowH * 0.3f, wpx / 14f) * scale))
            }
            // ölçülen metin + aradaki boşluk satıra sığsın; sığmıyorsa küçült
            var fits = true
            for (r in rows) {
                val lw = r.label.paint.measureText(r.label.text.toString())
                val vw = r.value.paint.measureText(r.value.text.toString())
                if (lw + vw + wpx * 0.06f > wpx) { fits = false; break }   // genişliğin %6'sı boşluk payı
            }
            if (fits) break
            // Scale drops by 10% each pass. After 12 drops it is about 0.28, which is under 0.3,
            // so the loop stops there at the latest.
            if (scale < 0.3f) break
            scale *= 0.9f
        }
    }

    /**
     * The same digit count is used as both the minimum and the maximum. With Turkish grouping,
     * 3250 with 2 digits becomes "3.250,00".
     */
    private fun fmt(n: Double, max: Int) = NumberFormat.getNumberInstance(tr)
        .apply { minimumFractionDigits = max; maximumFractionDigits = max }.format(n)

    @Suppress("UNCHECKED_CAST")
    override fun bind(w: WidgetSpec, s: TvState, u: Float) {
        val pal = Palette(s, w.props?.optString("tint"))
        background = BoxSkin.bg(pal, u, w.props)
        val p = u.toInt(); setPadding(p, p, p, p)

        val raw = s.raw.optJSONObject("rates")
        // A comma is read as a decimal point, so "12,5" gives 12.5. A missing, unreadable, zero or
        // negative amount becomes 100.
        val amount = w.props?.optString("amount")?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0 } ?: 100.0
        // A key missing from the rates object gives NaN. A missing rates object gives null, which
        // later becomes 0.0. Both cases end up shown as a dash.
        val rates = mapOf(
            "USD" to raw?.optDouble("usd"),
            "EUR" to raw?.optDouble("eur"),
            "GBP" to raw?.optDouble("gbp"),
            "XAU" to raw?.optDouble("gold")
        )
        val list = ArrayList<Pair<String, String>>()
        // Codes are trimmed and must match the upper-case keys exactly. The default is
        // "USD,EUR,GBP". A code listed twice gives two rows.
        for (c in (w.props?.optString("currencies") ?: "").ifEmpty { "USD,EUR,GBP" }.split(",").map { it.trim() }) {
            if (c !in rates) continue                                              // bilinmeyen kodu ATLA
            // Only the first four known codes make rows.
            if (list.size >= 4) break
            val rate = rates[c] ?: 0.0

            list.add(Pair(
                // Altın için para sembolü yok — "gram altının TL karşılığı" ölçüsü verilir.
                if (c == "XAU") "${fmt(amount, if (amount % 1.0 == 0.0) 0 else 2)} gr altın"
                else "${fmt(amount, if (amount % 1.0 == 0.0) 0 else 2)} $c",
                if (rate > 0 && !rate.isNaN()) "${fmt(amount * rate, if (amount * rate >= 1_000_000) 0 else 2)} ₺" else "—"
            ))
        }

        // The accent colour is part of the signature, so a tint change rebuilds the rows even when
        // the text is the same.
        val nsig = list.joinToString("|", transform = ValueMapper(4) as (Pair<String, String>) -> CharSequence) + pal.accent2
        if (nsig != sig) {
            sig = nsig
            removeAllViews(); rows.clear()
            list.forEachIndexed { i, it ->
                val label = TextView(context).apply { text = it.first; setTextColor(pal.accent2)
                    isSingleLine = true; includeFontPadding = false; typeface = Typeface.DEFAULT_BOLD }
                val value = TextView(context).apply { text = it.second; setTextColor(pal.white)
                    isSingleLine = true; includeFontPadding = false; gravity = Gravity.END
                    typeface = Typeface.DEFAULT_BOLD }
                val line = LinearLayout(context).apply {
                    orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                    val hp = (u * 0.6f).toInt(); setPadding(hp, 0, hp, 0)
                    // The label takes all leftover width through weight 1, which pushes the value
                    // to the right edge.
                    addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                    addView(value, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                }
                // Zero height with weight 1 gives every line an equal share of the height left
                // after the separators.
                addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
                // satırlar arasında ayıraç
                if (i < list.size - 1) {
                    addView(View(context).apply { setBackgroundColor(pal.withAlpha(pal.accent2, 0.25f)) },
                        LayoutParams(LayoutParams.MATCH_PARENT, max(1, (u * 0.1f).toInt())))
                }
                rows += Row(label, value, line)
            }
        }
        // yerleşimden sonra metinleri sığdır
        post(ConverterRunnable(this, 0))
    }

    // Çerçeve yeniden boyutlanınca metinler çerçeveye göre büyüsün/küçülsün
    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        post(ConverterRunnable(this, 1))
    }

    override fun release() {}

    companion object {
        /**
         * Both helpers run fit directly, with the same effect.
         */
        @JvmStatic fun refitWidget(w: ConverterWidget) { w.fit() }
        @JvmStatic fun refitOnResize(w: ConverterWidget) { w.fit() }
        @JvmStatic fun toLine(it: Pair<String, String>): String = "${it.first}${it.second}"
    }
}
