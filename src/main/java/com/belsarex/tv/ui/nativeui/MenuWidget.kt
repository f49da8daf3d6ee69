/*
 * Shows a price menu card whose items come from the "menu" object in the TV state, laid out as
 * columns and pages that rotate every 12 seconds. bind styles the header and reads the currency
 * and title, then marks the content dirty. A posted call, from either markDirty or onLayout, runs
 * repaginate. repaginate builds rows from the JSON, filters categories by their schedule, measures
 * each row at column width, fills columns and pages, and draws one page through showPage. A
 * 30-second recheck keeps schedules current, and release cancels every callback on the shared
 * main-thread handler.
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
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Used for uppercasing the title and category names so that Turkish casing rules apply, for
 * example "i" becomes "İ".
 */
private val TR = Locale("tr", "TR")

class MenuWidget(context: Context) : LinearLayout(context), NativeWidget {

    // Built by rows() in display order. For item rows, price already holds the currency suffix or
    // "Tükendi", and was is empty when the item is off.
    class Row(
        val cat: String?,            // kategori başlığı (dolu ise satırın geri kalanı yok)
        val name: String = "",
        val desc: String = "",       // açıklama + "🔥 kcal" yapıştırılmış
        val price: String = "",
        val was: String = "",        // üstü çizili eski fiyat
    )

    // Carries both the rotate and recheck callbacks. release clears everything queued on this
    // handler for this widget.
    private val main = Handler(Looper.getMainLooper())
    private val title = TextView(context)
    private val pageLabel = TextView(context)
    private val body = LinearLayout(context)
    private val head = LinearLayout(context)
    private val line = View(context)

    private var state: TvState? = null
    private var palette: Palette? = null
    private var unitSize = 10f
    // Fingerprint of the last pagination. repaginate skips all work while a new fingerprint equals
    // it.
    private var key = ""
    private var dirty = true
    private var lastW = 0
    private var lastH = 0
    private var pages: List<List<List<Row>>> = emptyList()   // sayfa[sütun][satır]
    private var ncol = 1
    private var colW = 0
    // Only ever incremented by rotate and never wrapped here. showPage reads it modulo the page
    // count.
    private var idx = 0
    private var currency = "₺"

    // Builds the view tree: a header row (title weighted 1, page label on the right), a divider
    // and the body.
    init {
        orientation = VERTICAL

        head.orientation = HORIZONTAL
        head.gravity = Gravity.BOTTOM
        title.includeFontPadding = false
        title.isSingleLine = true
        title.ellipsize = TextUtils.TruncateAt.END
        pageLabel.includeFontPadding = false
        head.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        head.addView(pageLabel)
        addView(head, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 1))

        body.orientation = HORIZONTAL
        body.clipChildren = true
        // Height 0 with weight 1 gives the body all remaining height, and repaginate uses that
        // height as the column capacity.
        addView(body, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    // Posted only when there is more than one page, and canceled before each repagination so that
    // only one chain runs.
    private val rotate = object : Runnable {
        override fun run() {
            idx++
            showPage()
            main.postDelayed(this, 12_000)
        }
    }

    // vh is the size unit that every text size, padding and margin scales from.
    override fun bind(w: WidgetSpec, s: TvState, vh: Float) {
        this.state = s
        this.unitSize = vh
        val p = Palette(s, w.props?.optString("tint"))
        palette = p
        background = ReviewsMenuWidgetsKt.cardBg(p, vh, w.props)
        // For example, vh = 10 gives 25 px side padding, 18 px top padding and 12 px bottom
        // padding.
        val pad = (2.5f * vh).toInt()
        setPadding(pad, (1.8f * vh).toInt(), pad, (1.2f * vh).toInt())

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.0f * vh)
        title.setTextColor(p.white)
        title.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        title.letterSpacing = 0.12f

        pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.8f * vh)
        pageLabel.setTextColor(p.mute)
        pageLabel.letterSpacing = 0.14f
        pageLabel.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        head.setPadding(0, 0, 0, (1.2f * vh).toInt())
        line.setBackgroundColor(p.a(p.accent2, 0.5f))
        (line.layoutParams as LayoutParams).height = maxOf(1, (0.15f * vh).toInt())
        (line.layoutParams as LayoutParams).bottomMargin = (0.6f * vh).toInt()

        val menu = s.raw.optJSONObject("menu")
        // An absent or empty currency falls back to "₺".
        currency = menu?.optString("currency")?.takeIf { it.isNotEmpty() } ?: "₺"
        // Title precedence is the widget prop, then the menu title, then "Fiyat Listesi",
        // uppercased with the Turkish locale.
        title.text = (w.props?.optString("title")?.takeIf { it.isNotEmpty() }
            ?: menu?.optString("title")?.takeIf { it.isNotEmpty() } ?: "Fiyat Listesi")
            .uppercase(TR)

        markDirty()
        // Removing first keeps repeated binds from stacking several recheck chains.
        main.removeCallbacks(recheck)
        main.postDelayed(recheck, 30_000)   // takvim geçişlerini yakala
    }

    private val recheck = object : Runnable {
        // Marking dirty every 30 seconds re-evaluates category schedules. If nothing changed,
        // repaginate returns at the fingerprint check.
        override fun run() { markDirty(); main.postDelayed(this, 30_000) }
    }

    // When the body has no width yet, nothing is posted, because the next onLayout sees dirty and
    // posts then.
    private fun markDirty() {
        dirty = true
        // layout hâlâ bitmiş olabilir; yeniden ölçmeyi sıraya al
        if (body.width > 0) post(MenuRunnable(this, 0))
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs after any layout where content is dirty or the body size changed, and the work is
        // posted so it happens after the current layout pass.
        if (body.width > 0 && (dirty || body.width != lastW || body.height != lastH)) {
            post(MenuRunnable(this, 1))
        }
    }

    // --- Veri akışı ---

    private fun rows(): List<Row> {
        val s = state ?: return emptyList()
        // Falls back to "Europe/Istanbul" when the state has no "tz".
        val tzId = s.raw.optString("tz").ifEmpty { "Europe/Istanbul" }
        val tz = TimeZone.getTimeZone(tzId)
        val out = ArrayList<Row>()
        val menu = s.raw.optJSONObject("menu") ?: return out
        val cats = menu.optJSONArray("categories") ?: return out
        for (ci in 0 until cats.length()) {
            val c = cats.optJSONObject(ci) ?: continue
            // Hides the whole category, header and items, when its schedule is inactive right now.
            if (!active(c.optJSONObject("sch"), tz)) continue
            val name = c.optString("name")
            if (name.isNotEmpty()) out += Row(cat = name)
            val items = c.optJSONArray("items") ?: continue
            for (ii in 0 until items.length()) {
                val it = items.optJSONObject(ii) ?: continue
                // Treats both an empty value and the literal text "null" as absent.
                val kcal = it.optString("kcal").takeIf { v -> v.isNotEmpty() && v != "null" }
                // For example, desc "Izgara" with kcal "450" gives "Izgara · 🔥 450", and with no
                // desc it gives just "🔥 450".
                val desc = listOf(
                    it.optString("desc").takeIf { v -> v.isNotEmpty() && v != "null" },
                    kcal?.let { k -> "🔥 $k" },
                ).filterNotNull().joinToString(" · ")
                val off = it.optBoolean("off")
                // An old price is dropped for sold-out items so that only "Tükendi" shows.
                val was = it.optString("was").takeIf { v -> !off && v.isNotEmpty() && v != "null" }
                out += Row(
                    cat = null,
                    name = it.optString("name"),
                    desc = desc,
                    price = if (off) "Tükendi" else fmtPrice(it.optString("price")),
                    was = was?.let { fmtPrice(it) } ?: "",
                )
            }
        }
        return out
    }

    /** Kategori takvimi: start/end tarihi + HH:MM vardiyası + gün listesi. */
    private fun active(c: JSONObject?, tz: TimeZone): Boolean {
        // A category without a schedule is always shown.
        if (c == null) return true
        val cal = Calendar.getInstance(tz)
        // The zero-padded YYYY-MM-DD and HH:MM formats make plain string comparison match time
        // order.
        val today = "%04d-%02d-%02d".format(Locale.US, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        val now = "%02d:%02d".format(Locale.US, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
        // Maps Calendar days to a Monday-first scale: MONDAY (2) gives 7 % 7 + 1 = 1, and SUNDAY
        // (1) gives 6 % 7 + 1 = 7.
        val dow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1   // 1..7, 1=Pazartesi
        val start = c.optString("start"); val end = c.optString("end")
        val from = c.optString("from"); val to = c.optString("to")
        if (start.isNotEmpty() && today < start) return false
        if (end.isNotEmpty() && today > end) return false
        val days = c.optJSONArray("days")?.let { a -> (0 until a.length()).map { a.optInt(it) } }
        if (from.isNotEmpty() && to.isNotEmpty()) {
            // A window with from > to crosses midnight. For example, 22:00–02:00 contains 23:10
            // and 01:30 but not 12:00. When from equals to, the second branch covers the whole
            // day.
            val inWin = if (from < to) now in from..<to else now >= from || now < to
            if (!inWin) return false
            // After midnight in an overnight window, the shift belongs to the previous day. For
            // example, at 01:30 on Monday (dow 1), prev is (1 + 5) % 7 + 1 = 7, so Sunday is
            // checked.
            if (from > to && now < to) {
                val prev = (dow + 5) % 7 + 1
                return days?.contains(prev) ?: true
            }
        }
        return days?.contains(dow) ?: true
    }

    private fun fmtPrice(p: String): String {
        // Düz sayıya para birimi ekle; "Tükendi" gibi yazılar dokunulmaz.
        return if (Regex("""^\d+([.,]\d+)?$""").matches(p.trim())) "$p $currency" else p
    }

    // --- Sığdırma ---

    private fun rowView(row: Row): View {
        // Needs bind to have set palette first, and it reads colW, so repaginate must set the
        // column width before measuring.
        val p = palette!!
        // Category header: a single styled TextView with extra top padding to separate it from the
        // previous group.
        if (row.cat != null) {
            return TextView(context).apply {
                text = row.cat.uppercase(TR); setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.0f * unitSize)
                setTextColor(p.accent2); typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                letterSpacing = 0.24f; includeFontPadding = false
                setPadding(0, (1.4f * unitSize).toInt(), 0, (0.5f * unitSize).toInt())
            }
        }
        // Item row children: 0 is the name and description, 1 is the dot filler or spacer, and 2
        // is the price. The maxWidth line below depends on this order.
        val r = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(0, (0.75f * unitSize).toInt(), 0, (0.75f * unitSize).toInt())
        }
        r.addView(TextView(context).apply {
            val ssb = SpannableStringBuilder(row.name)
            ssb.setSpan(RunSpan(2.5f * unitSize, p.white, true, 0f), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (row.desc.isNotEmpty()) {
                ssb.append("\n")
                val s = ssb.length
                ssb.append(row.desc)
                ssb.setSpan(RunSpan(1.8f * unitSize, p.mute, false, 0f), s, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = ssb; includeFontPadding = false
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // noktalı çizgi (dolgu)
        if (row.price.isNotBlank() || row.was.isNotEmpty()) {
            r.addView(DotsView(context, Color.argb(71, 255, 255, 255), maxOf(1f, unitSize * 0.2f)),
                LayoutParams(0, (2.2f * unitSize).toInt(), 1f).apply { leftMargin = (0.6f*unitSize).toInt(); rightMargin = (0.6f*unitSize).toInt() })
        } else {
            // Weighted empty spacer that still pushes the price text to the right edge.
            r.addView(View(context), LayoutParams(0, 1, 1f))
        }

        val price = SpannableStringBuilder()
        // The old price comes first, struck through and muted, followed by two spaces before the
        // current price.
        if (row.was.isNotEmpty()) {
            price.append(row.was)
            price.setSpan(RunSpan(2.0f * unitSize, p.mute, false, 0f), 0, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            price.setSpan(StrikethroughSpan(), 0, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            price.append("  ")
        }
        val s = price.length
        price.append(row.price)
        price.setSpan(RunSpan(2.6f * unitSize, p.accent2, false, 0f), s, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        r.addView(TextView(context).apply {
            text = price; setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.6f * unitSize); setTextColor(p.accent2)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); includeFontPadding = false; isSingleLine = true
        })
        // A long name or description wraps beside the price instead of pushing it out of the column.
        (r.getChildAt(0) as TextView).maxWidth = colW - r.getChildAt(2).apply { measure(0, 0) }.measuredWidth -
            (r.getChildAt(1).layoutParams as LayoutParams).run { leftMargin + rightMargin }
        return r
    }

    /** Tüm satırları sütunlara/sayfalara böler ve geçerli sayfayı çizer. */
    @Suppress("UNCHECKED_CAST")
    private fun repaginate() {
        // Returns until bind has run and the body has a size.
        state ?: return
        if (body.width <= 0 || body.height <= 0 || palette == null) return
        dirty = false
        lastW = body.width; lastH = body.height
        val items = rows()
        // The fingerprint combines each row mapped to text and joined by "¦", the body size,
        // title, currency and three palette colours.
        val fp = items.joinToString("¦", transform = ValueMapper(0) as (Row) -> CharSequence) + "#" + lastW + "x" + lastH + "#" + title.text + currency +
            palette!!.let { "#${it.white}/${it.mute}/${it.accent2}" }
        // If rows, size, title, currency and row colours are unchanged, the current page and the
        // running rotation are left alone. The 30-second recheck then costs only a rebuild of rows.
        if (fp == key) return
        key = fp
        // The rotation restarts below only when there is more than one page.
        main.removeCallbacks(rotate)

        // With no visible rows, a hint is shown instead of pages, and the page label is cleared.
        if (items.isEmpty()) {
            pages = emptyList(); body.removeAllViews(); pageLabel.text = ""
            body.addView(TextView(context).apply {
                text = "Panelde Fiyat Listesi bölümünden ürün ekleyin."
                setTextColor(palette!!.mute); setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.0f * unitSize)
                setPadding(0, (2.0f * unitSize).toInt(), 0, 0)
            })
            return
        }

        val dm = resources.displayMetrics
        val colGap = dm.widthPixels * 0.020f
        // Column count follows the body share of screen width. For example, a 1920 px screen with
        // a 900 px body gives 2 columns (900 > 806.4 but not > 1440), and colW = (900 − 38.4) / 2
        // = 430.
        ncol = if (body.width > 0.42f * dm.widthPixels) (if (body.width > 0.75f * dm.widthPixels) 3 else 2) else 1
        colW = ((body.width - colGap * (ncol - 1)) / ncol).toInt()

        // Satır yüksekliği = gerçek ölçüm
        val heights = items.map { r -> rowView(r).apply { measure(MeasureSpec.makeMeasureSpec(colW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)) }.measuredHeight }

        // Sütunlara doldur (dolunca sonrakine); kategori başlığını hesaba kat.
        val pageList = ArrayList<ArrayList<ArrayList<Row>>>()
        var col = ArrayList<ArrayList<Row>>().also { it.add(ArrayList()) }
        var colIx = 0; var used = 0
        items.forEachIndexed { i, it ->
            val need = heights[i] + if (it.cat != null) (heights.getOrNull(i + 1) ?: 0) else 0
            // The isNotEmpty check lets a row taller than the body still take an empty column
            // alone.
            if (used + need > body.height && col[colIx].isNotEmpty()) {
                colIx++
                if (colIx >= ncol) { pageList += col; col = ArrayList<ArrayList<Row>>(); col.add(ArrayList()); colIx = 0 } else col.add(ArrayList())
                used = 0
            }
            col[colIx].add(it); used += heights[i]
        }
        pageList += col

        // Tek sayfaya sığıyorsa sütunları dengele: sığan en küçük sütun yüksekliğini ara
        if (pageList.size == 1 && ncol > 1 && heights.isNotEmpty()) {
            val total = heights.sum(); val gap = body.height * 0.02f
            // The search starts at the even share, but never below twice the tallest row. Each
            // round raises the cap by 2% of body height.
            var cap = maxOf(total.toFloat() / ncol, heights.max() * 2f)
            while (cap <= body.height) {
                val cols = ArrayList<ArrayList<Row>>().also { it.add(ArrayList()) }
                var u = 0
                items.forEachIndexed { i, it ->
                    val need = heights[i] + if (it.cat != null) (heights.getOrNull(i + 1) ?: 0) else 0
                    if (u + need > cap && cols.last().isNotEmpty()) { cols.add(ArrayList()); u = 0 }
                    cols.last().add(it); u += heights[i]
                }
                // The first cap that fits in ncol columns wins, padded with empty columns. If the
                // cap passes the body height first, the greedy layout stays.
                if (cols.size <= ncol) { while (cols.size < ncol) cols.add(ArrayList()); pageList[0] = cols; break }
                cap += gap
            }
        }

        pages = pageList
        // Keeps the current page across a rebuild when it still exists, and otherwise restarts at
        // the first page.
        if (idx >= pages.size) idx = 0
        showPage()
        if (pages.size > 1) main.postDelayed(rotate, 12_000)
    }

    private fun showPage() {
        if (pages.isEmpty()) return
        val page = pages[idx % pages.size]
        // For example, idx 4 with 3 pages shows "2 / 3". A single page shows no label.
        pageLabel.text = if (pages.size > 1) "${idx % pages.size + 1} / ${pages.size}" else ""
        body.removeAllViews()
        val gap = (resources.displayMetrics.widthPixels * 0.020f).toInt()
        for (c in 0 until ncol) {
            val col = LinearLayout(context).apply { orientation = VERTICAL }
            page.getOrNull(c)?.forEach { col.addView(rowView(it), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
            // Equal-weight columns with a gap of 2% of screen width before every column except the
            // first.
            body.addView(col, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { if (c > 0) leftMargin = gap })
        }
    }

    // Stops the handler callbacks when the view leaves the window.
    public override fun onDetachedFromWindow() { release(); super.onDetachedFromWindow() }
    // Cancels both the page rotation and the 30-second schedule recheck; clearing the key lets the
    // next bind repaginate and start the rotation again.
    override fun release() { main.removeCallbacksAndMessages(null); key = "" }

    companion object {
        /**
         * Pipe-joined text of all five fields. A header gives "name||||" and an item starts with
         * "|".
         */
        @JvmStatic fun rowKey(r: Row) = (r.cat ?: "") + "|" + r.name + "|" + r.desc + "|" + r.price + "|" + r.was
        /**
         * Both entry points call repaginate directly and behave the same.
         */
        @JvmStatic fun repaginateOnDirty(w: MenuWidget) { w.repaginate() }
        @JvmStatic fun repaginateOnLayout(w: MenuWidget) { w.repaginate() }
    }
}
