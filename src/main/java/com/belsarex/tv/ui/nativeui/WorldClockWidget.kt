/*
 * Shows up to five time-zone columns side by side, each with an uppercased name, the current time
 * and a day word relative to Istanbul's date. bind() reads the props, rebuilds the columns only
 * when the zone list changes, recolours them and restarts the tick. The tick updates the texts and
 * reschedules itself on the main looper. fit() shrinks the font sizes when texts or the view size
 * change. release() and detaching stop the tick.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

class WorldClockWidget(context: Context) : LinearLayout(context), NativeWidget {
    private val tr = Locale("tr", "TR")
    private val main = Handler(Looper.getMainLooper())

    // Saat biçimi; bind() saniye ayarına göre HH:mm/HH:mm:ss olarak yeniler.
    private var fmt = SimpleDateFormat("HH:mm", tr)
    /**
     * yyyyMMdd strings sort in date order, so tick compares days with plain string comparison.
     */
    private val dayFmt = SimpleDateFormat("yyyyMMdd", tr)
    private val home = TimeZone.getTimeZone("Europe/Istanbul")
    private var seconds = false

    class Col(
        val name: TextView,
        val time: TextView,
        val day: TextView,
        val col: LinearLayout,
        val tz: TimeZone,
    )

    /**
     * Holds only the clock columns in bind order; separator views are children but are not listed
     * here.
     */
    private val cols = ArrayList<Col>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    private fun label(context: Context, bold: Boolean): TextView = TextView(context).apply {
        typeface = Typeface.create(Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL)
        gravity = Gravity.CENTER
        includeFontPadding = false
        // Uzun adlar tek satırda kalsın.
        maxLines = 1
    }

    /**
     * Hücre genişliğine (adın en uzun harf sayısı/saat) göre üç etiketi oransal büyüt +
     * hücreye sığana kadar küçült. maxLines=1 kırılmayı engeller ama taşmayı
     * onarmaz. Font padding kapalı → ölçülen genişlik ≈ çizim. Boyutlar idempotent
     * (her geçişte taban boydan kurarak sıfırlıyor; aksi halde önceki küçültme birikirdi).
     */
    private fun fit(w: Float, h: Float) {
        if (cols.isEmpty()) return
        val colw = w / cols.size
        // Name length is floored at 6 so short names do not get an oversized font.
        val longName = cols.maxOf { it.name.text.length }.coerceAtLeast(6)
        // Time size is the smaller of 40% of height and column width over 3.5 (HH:mm) or 4.9
        // (HH:mm:ss); e.g. a 300px column with seconds gives about 61px if the height allows.
        var time = min(h * 0.4f, colw / (if (!seconds) 3.5f else 4.9f)).coerceAtLeast(6f)
        // Name size allows 0.78 of a size unit per letter; e.g. a 300px column and 10 letters
        // gives about 38px, capped at 15% of height.
        var nm = min(h * 0.15f, colw / (longName * 0.78f)).coerceAtLeast(6f)
        var scale = 1f
        fun minSize(s: Float) = s.coerceAtLeast(6f)
        var pass = 0
        // Scale drops by 0.9 per pass and the loop gives up once it falls under 0.25, which
        // happens after 14 shrinks (0.9^14 ≈ 0.23).
        while (pass < 16) {
            for (c in cols) {
                c.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize(nm * scale))
                c.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize(time * scale))
                c.day.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize(nm * 0.9f * scale))
            }
            if (cols.isEmpty()) return
            var needs = false
            for (c in cols) {
                // The name is padded by letter spacing times text size per character, e.g. 0.1 ×
                // 40px × 8 letters adds 32px.
                val nmW = c.name.paint.measureText(c.name.text.toString()) +
                    c.name.letterSpacing * c.name.textSize * c.name.text.length
                val tmW = c.time.paint.measureText(c.time.text.toString())
                val dyW = c.day.paint.measureText(c.day.text.toString())
                // One failing column shrinks all columns alike; the limits are 92% of column width
                // and 95% of the height for the three sizes together.
                if (max(nmW, max(tmW, dyW)) > colw * 0.92f ||
                    c.name.textSize + c.time.textSize + c.day.textSize > h * 0.95f) {
                    needs = true; break
                }
            }
            if (!needs) break
            if (scale < 0.25f) return
            scale *= 0.9f
            pass++
        }
    }

    override fun bind(w: WidgetSpec, s: TvState, u: Float) {
        val p = Palette(s, w.props?.optString("tint"))
        seconds = w.props?.optBoolean("seconds", false) ?: false
        // The format is rebuilt on each bind, so the seconds setting applies from the next tick.
        fmt = SimpleDateFormat(if (seconds) "HH:mm:ss" else "HH:mm", tr)
        background = BoxSkin.bg(p, u, w.props)

        val citiesArr = w.props?.optJSONArray("cities")
        val cities = ArrayList<Pair<String, String>>()
        if (citiesArr != null) {
            // At most five cities are read; entries that are not objects are skipped.
            for (i in 0 until minOf(5, citiesArr.length())) {
                val o = citiesArr.optJSONObject(i) ?: continue
                val tzId = o.optString("tz")
                // The Turkish entry of the n object wins; a missing or empty one falls back to the
                // zone id.
                val name = o.optJSONObject("n")?.optString("tr").orEmpty().ifEmpty { o.optString("tz") }
                cities.add(tzId to name)
            }
        }

        // Rebuilding happens only when the ordered zone ids differ or nothing is built yet;
        // otherwise the labels are kept and just recoloured.
        val rebuild = cities.map { it.first } != cols.map { it.tz.id } || childCount == 0
        if (rebuild) {
            removeAllViews()
            cols.clear()
            cities.forEachIndexed { i, (tzId, name) ->
                if (i > 0) {
                    // Ayraç kalınlığı birimin %10'u, en az 1px.
                    addView(View(context), LayoutParams(max(1, (u * 0.1f).toInt()), LayoutParams.MATCH_PARENT).apply {
                        topMargin = (u * 1.2f).toInt(); bottomMargin = (u * 1.2f).toInt()
                    })
                }
                val nm = label(context, true).apply { text = name.uppercase(tr); letterSpacing = 0.1f }
                val tm = label(context, true)
                val dy = label(context, false)
                val col = LinearLayout(context).apply {
                    orientation = VERTICAL; gravity = Gravity.CENTER
                    addView(nm)
                    addView(tm)
                    addView(dy)
                }
                // Zero width with weight 1 splits the row evenly among the columns.
                addView(col, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                // TimeZone.getTimeZone returns GMT for an unrecognised id.
                cols.add(Col(nm, tm, dy, col, TimeZone.getTimeZone(tzId)))
            }
        }
        // ayırıcı arka planını yenile
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Only separators are plain Views here; columns are LinearLayouts and get no
            // background.
            if (child !is LinearLayout) child.setBackgroundColor(p.a(p.accent2, 0.25f))
        }
        cols.forEach {
            it.name.setTextColor(p.accent2)
            it.time.setTextColor(p.white)
            it.day.setTextColor(p.a(p.white, 0.7f))
            it.time.letterSpacing = 0.02f
        }
        // Removing first leaves a single pending tick chain, and the immediate run fills the texts
        // before the first layout.
        main.removeCallbacks(tick); tick.run()
        // Düzen boyutlandıktan sonra ilk sığdırma; tick de metin değişince yeniden sığdırır.
        post(ViewCleanupRunnable(5, this))
    }

    private val tick: Runnable = object : Runnable {
        override fun run() {
            val now = Date()
            // Istanbul's date is the reference for the today/tomorrow/yesterday word.
            dayFmt.timeZone = home
            val istNow = dayFmt.format(now)
            var remeasure = false
            cols.forEach { col ->
                fmt.timeZone = col.tz
                val tStr = fmt.format(now)
                dayFmt.timeZone = col.tz
                val colDay = dayFmt.format(now)
                // E.g. a zone already past midnight while Istanbul is not yields a later day
                // string, hence "yarın".
                val day = when { colDay > istNow -> "yarın"; colDay < istNow -> "dün"; else -> "bugün" }
                if (col.time.text.toString() != tStr || col.day.text.toString() != day) {
                    col.time.text = tStr
                    col.day.text = day
                    remeasure = true
                }
            }
            // Metin değişince sığdırmayı tazele; tick boyut değişmeden de çalışıyor,
            // bu yüzden onSizeChanged tek başına yetmiyor.
            if (remeasure && width > 0 && height > 0) fit(width.toFloat(), height.toFloat())
            // Without seconds the delay aims 50ms past the next minute: at 12:00:20.000 it is
            // 60050 − 20000 = 40050ms, landing at 12:01:00.050.
            main.postDelayed(this,
                if (seconds) 1000L else 60050L - System.currentTimeMillis() % 60000L)
        }
    }

    override fun onDetachedFromWindow() {
        main.removeCallbacks(tick); super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // İlk ve yeniden-boyutlandırmada shrink-to-fit; posted, as a text size set inside the
        // layout pass would keep the old measure.
        post(ViewCleanupRunnable(5, this))
    }

    /**
     * Only stops the tick; a later bind starts it again.
     */
    override fun release() { main.removeCallbacks(tick) }

    companion object {
        /**
         * Lets outside code run the private fit, and only once the view has a non-zero size.
         */
        @JvmStatic fun fitWidget(w: WorldClockWidget) { if (w.width > 0 && w.height > 0) w.fit(w.width.toFloat(), w.height.toFloat()) }
    }
}
