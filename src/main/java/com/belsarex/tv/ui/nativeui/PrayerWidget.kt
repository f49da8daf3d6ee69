/*
 * Shows daily prayer times from the state's "prayer" JSON as a grid of boxes, or in sun mode only
 * sunrise and sunset with the day length. bind stores the palette, mode and data, then runs a
 * minute tick that calls refresh. refresh gets a header and rows from model and rebuilds the cells
 * only when their text signature changes. relayoutCells then arranges the cells into rows and
 * columns sized to the widget and shrinks the text until it fits. The tick reposts itself on the
 * main looper, so it must be cancelled through release or on detach.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min

// ═══════ PrayerWidget (live data; vakit grid with next-prayer highlight; sun mode) ═══════
class PrayerWidget(context: Context) : LinearLayout(context), NativeWidget {
    /**
     * Drops the pending minute tick so the handler stops re-running refresh for this view.
     */
    override fun release() { main.removeCallbacks(tick) }
    private val main = Handler(Looper.getMainLooper())
    private lateinit var palette: Palette
    private var vhPx = 0f
    /**
     * True when the "mode" prop is "sun"; model then returns only two rows and a day-length
     * header.
     */
    private var sun = false
    /**
     * The state's "prayer" object; while it is null, model returns an empty header and no rows.
     */
    private var raw: JSONObject? = null

    private val head = TextView(context).apply { gravity = Gravity.CENTER; isSingleLine = true; includeFontPadding = false; typeface = Typeface.DEFAULT_BOLD }
    private val grid = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Text fingerprint of the last rendered model; refresh skips rebuilding views while it is
     * unchanged, and bind clears it to force a rebuild.
     */
    private var signature = ""

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(head, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) { super.onSizeChanged(w, h, oldw, oldh); post(PrayerRunnable(this, 1)) }

    /**
     * A missing object or key yields 0, which the badge check treats as unknown.
     */
    private fun at(o: JSONObject?, k: String) = o?.optLong(k, 0L) ?: 0L
    private fun f(df: SimpleDateFormat, t: Long) = df.format(Date(t))
    /**
     * Rounds to whole minutes and clamps negatives to zero; e.g. 5,430,000 ms is 90.5 min, rounded
     * to 91, giving "1 sa 31 dk".
     */
    private fun dur(ms: Long): String { val m = maxOf(0L, Math.round(ms / 60000.0)); val h = m / 60; return (if (h > 0) "$h sa " else "") + "${m % 60} dk" }
    private val turkishLocale = Locale("tr", "TR")

    /**
     * Returns the header text and one (label, HH:mm time, highlighted) triple per row, using the
     * day whose date matches today in the data's time zone; any missing piece yields an empty
     * header and no rows.
     */
    private fun model(): Pair<String, List<Triple<String, String, Boolean>>> {
        val t = raw ?: return Pair("", emptyList())
        val tz = TimeZone.getTimeZone(t.optString("tz", "Europe/Istanbul"))
        val days = t.optJSONArray("days") ?: return Pair("", emptyList())
        val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = tz }
        val s = SimpleDateFormat("HH:mm", turkishLocale).apply { timeZone = tz }
        val date = Date()
        val today = iso.format(date)
        // If several entries share today's date, the last one wins.
        var day = (0 until days.length()).lastOrNull { days.optJSONObject(it)?.optString("date") == today } ?: -1
        if (day < 0) return Pair("", emptyList())
        val td = days.getJSONObject(day).optJSONObject("t") ?: return Pair("", emptyList())
        if (sun) {
            val sunrise = at(td, "sunrise"); val maghrib = at(td, "maghrib")
            return Pair(
                "Gün uzunluğu: " + dur(maghrib - sunrise),
                listOf(Triple("Gün doğumu", f(s, sunrise), false), Triple("Gün batımı", f(s, maghrib), false)),
            ) // full vakit list only in prayer mode
        }
        val now = date.time
        var next = -1
        // The first time later than now, in keys order, becomes the highlighted row.
        for ((i, k) in keys.withIndex()) { if (at(td, k) > now) { next = i; break } }
        val nextAt = if (next >= 0) at(td, keys[next]) else at(days.optJSONObject(day + 1)?.optJSONObject("t"), "fajr")
        // after the last vakit of the day, the next one is tomorrow's İmsak
        if (next < 0) next = 0
        val nextLabel = names[next]
        // Without a next-day entry nextAt is 0 and the badge is left out.
        val badge = if (nextAt > 0) "Sıradaki: $nextLabel · " + dur(nextAt - now) else ""
        val rows = keys.mapIndexed { i, k -> Triple(names[i], f(s, at(td, k)), i == next) }
        return Pair(badge, rows)
    }

    @Suppress("UNCHECKED_CAST")
    private fun refresh() {
        // Nothing can be coloured before bind sets the palette, so refresh returns early until
        // then.
        if (!::palette.isInitialized) return
        val m = model(); val badge = m.first; val rows = m.second
        val sig = badge + "|" + rows.joinToString(",", transform = ValueMapper(7) as (Triple<String, String, Boolean>) -> CharSequence)
        if (sig == signature) return
        signature = sig
        head.text = badge
        head.setTextColor(palette.accent2)
        head.visibility = if (badge.isEmpty()) GONE else VISIBLE
        // cells is rebuilt from scratch so relayoutCells sees exactly the current rows.
        grid.removeAllViews(); cells.clear(); cols = 0
        for (row in rows) {
            val lbl = TextView(context).apply {
                text = row.first; setTextColor(palette.withAlpha(palette.white, 0.75f)); gravity = Gravity.CENTER
                isSingleLine = true; includeFontPadding = false; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }
            val value = TextView(context).apply {
                text = row.second; setTextColor(palette.white); gravity = Gravity.CENTER; isSingleLine = true
                includeFontPadding = false; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }
            if (row.third) lbl.setTextColor(palette.accent2)
            val box = LinearLayout(context).apply {
                orientation = VERTICAL; gravity = Gravity.CENTER
                addView(lbl); addView(value)
                // The highlighted row gets a tinted rounded box whose radius and stroke scale with
                // vhPx, with a stroke of at least 1 px.
                if (row.third) {
                    val drawable = GradientDrawable(); drawable.cornerRadius = vhPx * 0.9f
                    drawable.setColor(palette.withAlpha(palette.accent2, 0.22f))
                    drawable.setStroke(maxOf(1, (vhPx * 0.12f).toInt()), palette.withAlpha(palette.accent2, 0.6f))
                    background = drawable
                }
            }
            cells.add(Cell(box, lbl, value))
        }
        post(PrayerRunnable(this, 0))
    }

    // column count (1, 2, 3 or 6) chosen from the grid's aspect ratio
    class Cell(val box: LinearLayout, val label: TextView, val value: TextView)
    private val cells = ArrayList<Cell>()
    private var cols = 0
    @Suppress("NAME_SHADOWING")
    private fun relayoutCells() {
        val w = width.toFloat(); val h = height.toFloat() - paddingTop - paddingBottom
        val aw = w - paddingLeft - paddingRight
        if (w <= 0f || h <= 0f || cells.isEmpty()) return
        val n = cells.size
        // Example: six cells in a 600×200 area (ratio 3) give six columns in one row, and at
        // 300×200 (ratio 1.5) three columns in two rows; two cells sit side by side only above
        // ratio 1.6.
        val cols = when { n == 2 -> if (aw / h > 1.6f) 2 else 1; aw / h > 2.6f -> 6; aw / h > 1.1f -> 3; else -> 2 }
        this.cols = cols
        val rows = (n + cols - 1) / cols
        // Header size is the smaller of 11% of the height and a width estimate for its text
        // length, never below 7 px.
        head.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxOf(7f, min(h * 0.11f, aw / (maxOf(8, head.text.length) * 0.55f))))
        grid.removeAllViews()
        for (rr in 0 until rows) {
            val line = LinearLayout(context).apply { orientation = HORIZONTAL }
            for (cc in 0 until cols) {
                val i = rr * cols + cc
                if (i < n) {
                    val box = cells[i].box
                    // a box may still sit in a row from an earlier layout pass
                    (box.parent as? ViewGroup)?.removeView(box)
                    line.addView(box, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).also {
                        val mm = (vhPx * 0.3f).toInt(); it.setMargins(mm, mm, mm, mm)
                    })
                } else line.addView(FrameLayout(context), LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) // empty filler cell
            }
            // Each row shares the grid height equally through weight 1.
            grid.addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        // Per-row height is what is left after the header (text size × 1.2 when shown) and a 10%
        // reserve, divided by the row count.
        val gh = (h - (if (head.visibility == VISIBLE) head.textSize * 1.2f else 0f) - h * 0.1f) / rows
        val colW = aw / cols - aw * 0.02f
        val valueSize = maxOf(6f, min(gh * 0.4f, colW / 4.2f))
        // The label size also allows for the longest label, counting at least 4 characters.
        val labelSize = maxOf(6f, min(gh * 0.2f, colW / (maxOf(4, cells.maxOf { it.label.text.length }) * 0.6f)))
        var extra = 1f
        // measure + shrink until nothing truncates (at most 14 rounds)
        repeat(14) {
            for (c in cells) {
                c.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * extra); c.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize * extra)
            }
            val fits = cells.all { c ->
                maxOf(c.label.paint.measureText(c.label.text.toString()), c.value.paint.measureText(c.value.text.toString())) <=
                    colW * 0.95f && c.label.textSize + c.value.textSize <= gh * 0.95f
            }
            if (fits) return
            // Each failed round scales both sizes by 0.9; after twelve reductions extra is about
            // 0.28, so this guard ends the loop on its 13th pass at that size.
            if (extra < 0.3f) return
            extra *= 0.9f
        }
    }

    override fun bind(w: WidgetSpec, s: TvState, vhPx: Float) {
        // Sets all inputs before tick.run, which calls refresh at once and schedules the next run.
        palette = Palette(s, w.props?.optString("tint")); this.vhPx = vhPx
        sun = w.props?.optString("mode") == "sun"
        raw = s.raw.optJSONObject("prayer")
        background = BoxSkin.bg(palette, vhPx, w.props)
        setPadding(vhPx.toInt(), vhPx.toInt(), vhPx.toInt(), vhPx.toInt())
        // Cancelling first keeps a rebind from leaving two tick chains running.
        signature = ""; main.removeCallbacks(tick); tick.run()
    }

    public override fun onDetachedFromWindow() { main.removeCallbacks(tick); super.onDetachedFromWindow() }

    private val tick = object : Runnable {
        // Example: at 12,345 ms past a minute the delay is 47,705 ms.
        override fun run() { refresh(); val ms = System.currentTimeMillis(); main.postDelayed(this, 60000L + 50L - ms % 60000L) } // 50 ms after the minute edge
    }
    companion object {
        /**
         * names and keys are parallel by index: keys name the time fields in each day's "t" object
         * and names are the row labels.
         */
        private val names = listOf("İmsak", "Güneş", "Öğle", "İkindi", "Akşam", "Yatsı")
        private val keys = listOf("fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha")

        /**
         * Adds "*" after the time of the highlighted row.
         */
        @JvmStatic fun rowLabel(row: Triple<String, String, Boolean>) = if (row.third) row.second + "*" else row.second
        /**
         * Both entry points delegate to the instance relayoutCells.
         */
        @JvmStatic fun relayoutAfterRefresh(w: PrayerWidget) { w.relayoutCells() }
        @JvmStatic fun relayoutCells(w: PrayerWidget) { w.relayoutCells() }
    }
}
