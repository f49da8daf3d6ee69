/*
 * Renders a rotating information panel: sports fixtures and standings, on-duty pharmacies,
 * breaking and general news, new books, upcoming films, on-this-day entries and a live traffic
 * map, all read from the `raw` JSON inside `TvState`. `bind` stores the state and unit sizes, then
 * calls `rebuild` only when a signature of the relevant JSON keys plus the view size has changed.
 * `rebuild` measures cards against the body and splits each section into `Pg` pages. The `tick`
 * runnable then calls `showCurrent`, which picks the page for the current time slot, and
 * reschedules itself for the end of that slot. The header line (title, section label and page
 * indicator) and the body are redrawn only when the slot index changes, so `bind` must have run
 * before any page can appear.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

/**
 * Bilgi paneli: maç, puan durumu, eczane, haber, kitap, vizyon, tarihte bugün
 * ve trafik sayfalarını ortak saate göre sırayla gösterir. Başlık ve sayfa
 * rozeti kabukta, sayfa içeriği gövdede çizilir.
 */
class InfoWidget(context: Context) : LinearLayout(context), NativeWidget {

    /**
     * Main-thread handler that owns the `tick` loop; `bind` and `release` remove pending callbacks
     * on it so only one loop runs at a time.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Stays null until the first `bind`; `showCurrent`, `rebuild` and the rebind helpers do
     * nothing while it is null, and the card builders use `state!!` only when `palette` has not
     * been set.
     */
    private var state: TvState? = null
    /**
     * Vertical size unit in pixels, set from the `vh` value passed to `bind`; every text size,
     * margin and vertical padding is a multiple of it.
     */
    private var u = 10f
    /**
     * Horizontal unit: `u` scaled by the screen aspect ratio, used for left and right paddings and
     * margins.
     */
    private var uw = 17f
    /**
     * Built once per `bind` from the state; the card builders fall back to a fresh
     * `Palette(state!!)` when it is still null.
     */
    private var palette: Palette? = null

    private val head = LinearLayout(context)
    private val title = TextView(context)
    private val dots = TextView(context)
    /**
     * Holds exactly one page view at a time; `showCurrent` clears it before it adds the next page.
     */
    private val body = FrameLayout(context)

    /**
     * Pages from the last successful `rebuild`; `slot` derives both the page count and the cycle
     * length from this list.
     */
    private var pages: List<Pg> = emptyList()
    /**
     * Text form of the inputs `rebuild` last used; setting it to "" forces the next `bind` to
     * rebuild.
     */
    private var signature = ""
    /**
     * Index of the page now on screen, or -1 after a rebuild so the next `showCurrent` redraws
     * even when the slot index is unchanged.
     */
    private var shown = -1
    /**
     * Turkish locale for `uppercase`, so a dotted lower-case i becomes "İ" rather than "I".
     */
    private val TR = Locale("tr", "TR")

    /**
     * One screen of content: `type` selects the renderer in `showCurrent`, `items` are the JSON
     * rows or cards, and `part`/`parts` give the 1-based position within a section that was split
     * across pages.
     */
    class Pg(
        val type: String, val items: List<JSONObject>,
        val part: Int = 1, val parts: Int = 1,
        val league: String = "", val date: String = ""
    )

    init {
        orientation = VERTICAL
        head.orientation = HORIZONTAL
        head.gravity = Gravity.CENTER_VERTICAL
        title.includeFontPadding = false
        title.isSingleLine = true
        title.ellipsize = TextUtils.TruncateAt.END
        dots.includeFontPadding = false
        // Weight 1 lets the title take all remaining width and end in an ellipsis, so the page
        // indicator keeps its full size at the right.
        head.addView(title, LayoutParams(0, WRAP, 1f))
        head.addView(dots, LayoutParams(WRAP, WRAP))
        addView(head, LayoutParams(MATCH, WRAP))
        // Height 0 with weight 1 makes the body fill whatever the header leaves; `rebuild` and
        // `tableView` measure against this height.
        addView(body, LayoutParams(MATCH, 0, 1f))
        // Content larger than the body, such as a column still too tall after the 55% minimum
        // scale, is cut off at the body edge.
        body.clipChildren = true
    }

    /**
     * Entry point from the host: stores the state, derives the units and palette, rebuilds pages
     * when the signature changed, and restarts the tick loop. The `w` spec is never read in this
     * method. Example: with `vh` = 10 on a 1920×1080 screen, `uw` = 10 × 1920 / 1080 ≈ 17.8, so
     * horizontal spacing grows with the screen width.
     */
    @Suppress("UNCHECKED_CAST")
    override fun bind(w: WidgetSpec, s: TvState, vh: Float) {
        this.state = s
        u = vh
        uw = vh * resources.displayMetrics.widthPixels / resources.displayMetrics.heightPixels
        palette = Palette(s)
        (head.layoutParams as LayoutParams).bottomMargin = (u * 1.6f).toInt()
        head.setPadding((uw * 0.3f).toInt(), 0, (uw * 0.3f).toInt(), 0)

        val raw = s.raw
        // Each listed key of `raw` is turned into text through `JsonFunction` and joined with "~".
        // The current view width and height are then appended, so both a data change and a size
        // change yield a new signature.
        val sig = listOf(
            "matches", "standings", "showStandings", "pharmacies", "showPharmacy",
            "breaking", "showBreaking", "news", "showNews", "books", "showBooks",
            "movies", "showMovies", "onThisDay", "showOnThisDay", "mapAt", "theme", "infoCfg"
        ).joinToString("~", transform = JsonFunction(0, raw) as (String) -> CharSequence) +
                "|" + (width) + "x" + (height)
        // Resetting `shown` to -1 makes sure the rebuilt list is drawn, even if the current slot
        // index equals the old one.
        if (sig != signature) {
            signature = sig; shown = -1; rebuild()
        }
        // Removing any pending tick before running it at once keeps a repeated `bind` from
        // starting a second loop.
        main.removeCallbacks(tick)
        tick.run()
    }

    /**
     * A real size change clears the signature so that the next `bind` rebuilds the pagination for
     * the new size; the rebind is posted so that it runs after the current layout pass.
     */
    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        if (state != null && (w != ow || h != oh)) {
            signature = ""
            post(InfoRunnable(this, 0))
        }
    }

    /**
     * Stops the page loop; a later `bind` starts it again.
     */
    override fun release() = main.removeCallbacks(tick)

    /**
     * Shows the page for the current slot, then sleeps until that slot ends. The extra 30 ms makes
     * the next run fall just inside the following slot, not on its boundary.
     */
    private val tick: Runnable = object : Runnable {
        override fun run() {
            showCurrent()
            main.postDelayed(this, untilNext() + 30)
        }
    }

    /** Kartları ölçerek gövde yüksekliğine sığan gruplara böler. */
    private fun paginate(items: List<JSONObject>, w: Int, h: Int,
                         toView: (JSONObject) -> View): List<List<JSONObject>> {
        // Cards are packed greedily in order: each card is measured at the full body width with
        // unbounded height, and a page is closed when the next card plus one `u` gap would pass
        // the body height less a 0.8u reserve.
        val gap = u.toInt()
        val out = ArrayList<List<JSONObject>>()
        var cur = ArrayList<JSONObject>()
        var cy = 0
        for (o in items) {
            // A new view is built only for measuring; `showCurrent` builds fresh cards again when
            // the page is shown.
            val v = toView(o)
            v.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val cardH = v.measuredHeight
            // The `cur.isNotEmpty()` test means a card taller than the whole body still gets its
            // own page rather than being dropped. Example: h = 500, u = 10 (limit 492), cards of
            // 200 each: 200, then 200+200+10 = 410, then 410+200+10 = 620 > 492, so the third card
            // starts a new page.
            if (cur.isNotEmpty() && cy + cardH + (if (cur.isNotEmpty()) gap else 0) > h - (u * 0.8f).toInt()) {
                out.add(cur); cur = ArrayList(); cy = 0
            }
            // Only the first card of a page has no leading gap, which matches the top margin
            // `showCurrent` gives to every card after the first.
            cy += cardH + (if (cur.isNotEmpty()) gap else 0)
            cur.add(o)
        }
        // An empty input list produces no pages at all.
        if (cur.isNotEmpty()) out.add(cur)
        return out
    }

    /**
     * Maps wall-clock time onto the page cycle: all page durations are summed, the time is reduced
     * modulo that total, and the page whose window holds the remainder is returned with the
     * milliseconds left in it. Example: durations 12000, 12000 and 8000 (total 32000) and now %
     * 32000 = 15000 give index 1 with 9000 ms left.
     */
    private fun slot(): Pair<Int, Long> {
        // With no pages there is nothing to choose; the 12 s delay just keeps the tick loop
        // polling, so `showCurrent` can retry `rebuild`.
        if (pages.isEmpty()) return 0 to 12_000L
        val durs = pages.map { durMs(it) }
        val total = durs.sum()
        val wall = NativeEnv.now() % total
        var acc = 0L
        // The non-local `return` inside `forEachIndexed` leaves `slot` as soon as the window is
        // found.
        durs.forEachIndexed { i, d ->
            if (wall < acc + d) {
                return i to (acc + d - wall)
            }
            acc += d
        }
        // Reached only if no window matched, which the modulo should prevent; it falls back to the
        // first page.
        return 0 to durs[0]
    }

    /**
     * Used only by `tick` to time its next run.
     */
    private fun untilNext(): Long = slot().second

    /**
     * Page duration in ms: the per-type value from `infoCfg.dur` when it lies in 5..60 s,
     * otherwise the general `pageSec` clamped to 5..60 with a default of 12. Example: pageSec 3
     * and dur.news 90 give news pages 5 s, because 90 is out of range and 3 is raised to 5.
     */
    private fun durMs(p: Pg): Long {
        val cfg = state?.raw?.optJSONObject("infoCfg")
        val fixed = (cfg?.optInt("pageSec", 12) ?: 12).coerceIn(5, 60)
        val per = cfg?.optJSONObject("dur")?.optInt(p.type, 0) ?: 0
        val s = if (per in 5..60) per else fixed
        return s * 1000L
    }

    /**
     * Rebuilds the whole page list in a fixed order: per league, match pages followed by standings
     * pages; then pharmacy, breaking, news, books, movies and on-this-day pages; then a leading
     * empty-match page when needed, and a traffic page last. The local list is only assigned to
     * the field at the end, so `slot` never sees a partial list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rebuild() {
        val st = state ?: return
        val raw = st.raw
        val bw = body.width
        val bh = body.height
        // Pagination needs a measured body; before layout the method posts a retry and returns,
        // leaving the old pages in place.
        if (bh <= 0 || bw <= 0) {
            post(InfoRunnable(this, 1))
            return
        }
        // Shadows the field on purpose: pages build up here and replace the field in one step at
        // the end.
        val pages = ArrayList<Pg>()

        // Maçlar — lig başına maç kartı sayfaları, ardından satırlara bölünmüş
        // puan tablosu sayfaları.
        val matches = (0 until (raw.optJSONArray("matches")?.length() ?: 0))
            .mapNotNull { raw.optJSONArray("matches")?.optJSONObject(it) }
            .groupBy { it.optString("league") }
        val showTables = raw.optBoolean("showStandings", true)
        val tables = raw.optJSONObject("standings")
        // Standings rows per page: the body height minus 3.8u (header row and margins), divided by
        // an estimated 4u per row, and never below 5. Example: bh = 400, u = 10 gives (400 − 38) /
        // 40 = 9.05, so 9.
        val rowCap = max(5, ((bh - u * 3.8f) / (u * 4f)).toInt())
        for ((league, list) in matches) {
            // `groupBy` keeps leagues in the order of their first match, so each league's match
            // pages come right before its own table pages.
            for (part in paginate(list, bw, bh, InfoJsonFunction(this, 0) as (JSONObject) -> View)) {
                pages.add(Pg("league", part, league = league))
            }
            // When standings are turned off, or a league has no table, the league gets match pages
            // only.
            val rows = if (showTables) (0 until (tables?.optJSONArray(league)?.length() ?: 0))
                .mapNotNull { tables?.optJSONArray(league)?.optJSONObject(it) } else emptyList()
            if (rows.isNotEmpty()) {
                // The pages needed are rounded up, then rows are spread evenly rather than filling
                // each page to the cap. Example: 20 rows with a cap of 9 give 3 parts of 7, 7 and
                // 6 rows, not 9, 9 and 2.
                val parts = (rows.size + rowCap - 1) / rowCap
                val per = (rows.size + parts - 1) / parts
                for (i in 0 until parts) {
                    val from = i * per
                    pages.add(Pg("table", rows.subList(from, min(rows.size, from + per)),
                        part = i + 1, parts = parts, league = league))
                }
            }
        }

        // Eczaneler — birden çok bölge varsa kartta bölge adı da gösterilir.
        addPages(pages, bw, bh, "pharm", raw.optJSONObject("pharmacies"),
            raw.optBoolean("showPharmacy", true)) { pharmCard(it, (raw.optJSONObject("pharmacies")?.optJSONArray("districts")?.length() ?: 0) > 1) }
        // Son Dakika — en fazla 8 haber.
        addPages(pages, bw, bh, "breaking", raw.optJSONObject("breaking"),
            raw.optBoolean("showBreaking", false), 8, toView = InfoJsonFunction(this, 1) as (JSONObject) -> View)
        // Diğer bölümler en fazla 99 öğe alır.
        addPages(pages, bw, bh, "news", raw.optJSONObject("news"),
            raw.optBoolean("showNews", true), toView = InfoJsonFunction(this, 2) as (JSONObject) -> View)
        // Each section below is capped at 99 items by the default `per` of `addPages`, and adds
        // nothing when its show flag is false or it has no items.
        addPages(pages, bw, bh, "books", raw.optJSONObject("books"),
            raw.optBoolean("showBooks", true), toView = InfoJsonFunction(this, 3) as (JSONObject) -> View)
        addPages(pages, bw, bh, "movies", raw.optJSONObject("movies"),
            raw.optBoolean("showMovies", true), toView = InfoJsonFunction(this, 4) as (JSONObject) -> View)
        addPages(pages, bw, bh, "otd", raw.optJSONObject("onThisDay"),
            raw.optBoolean("showOnThisDay", true), date = raw.optJSONObject("onThisDay")?.optString("date") ?: "", toView = InfoJsonFunction(this, 5) as (JSONObject) -> View)

        // Maç sayfası yoksa (yalnız puan tabloları varsa) başa boş maç sayfası eklenir.
        if (pages.all { it.type == "table" }) pages.add(0, Pg("empty", emptyList()))

        // The traffic page exists only while `mapAt` is positive; that same value is put into the
        // map image URL in `trafficView`.
        if (raw.optLong("mapAt", 0) > 0) pages.add(Pg("traffic", emptyList()))

        // A rebuilt list can be empty, for example when every section is turned off; `showCurrent`
        // then returns without drawing.
        this.pages = pages
    }

    /**
     * Adds one `Pg` per measured group, numbering the parts from 1 so the titles can show "2/3".
     */
    private fun addPages(out: ArrayList<Pg>, w: Int, h: Int, type: String,
                         data: JSONObject?, show: Boolean, per: Int = 99, date: String = "",
                         toView: (JSONObject) -> View) {
        // The item cap is applied before pagination, so `per` limits items and not pages.
        val items = itemsOf(data).take(per)
        if (!show || items.isEmpty()) return
        val parts = paginate(items, w, h, toView)
        parts.forEachIndexed { i, part ->
            out.add(Pg(type, part, i + 1, parts.size, date = date))
        }
    }

    /**
     * Reads the `items` array of a section; a missing object or array yields an empty list, and
     * entries that are not JSON objects are skipped.
     */
    private fun itemsOf(o: JSONObject?): List<JSONObject> {
        val a = o?.optJSONArray("items") ?: return emptyList()
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    }

    /**
     * Draws the page for the current slot. An empty page list triggers one `rebuild` attempt
     * first, and when the slot index equals `shown` nothing is redrawn, so each tick is cheap
     * between page changes.
     */
    private fun showCurrent() {
        val st = state ?: return
        if (pages.isEmpty()) {
            rebuild(); if (pages.isEmpty()) return
        }
        val (idx, _) = slot()
        // This guard is why `bind` resets `shown`: without it, a rebuilt list whose current slot
        // index is unchanged would keep showing the old views.
        if (idx == shown) return
        shown = idx
        val page = pages[idx]
        // The page indicator and the per-type card are chosen below; `RunSpan` and `Palette`
        // supply the text styles and colours.
        val pal = palette ?: Palette(st)

        setTitle(page, pal)
        dots.text = ""
        // More than six pages show a numeric indicator such as "3 / 9"; two to six pages show one
        // filled or hollow dot per page; a single page shows nothing, since the text was cleared
        // above.
        if (pages.size > 6) {
            dots.setTextSize(TypedValue.COMPLEX_UNIT_PX, u * 1.8f)
            dots.setTextColor(pal.mute)
            dots.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            dots.letterSpacing = 0.12f
            dots.text = "${idx + 1} / ${pages.size}"
        } else if (pages.size > 1) {
            dots.setTextSize(TypedValue.COMPLEX_UNIT_PX, u * 2f)
            val sb = SpannableStringBuilder()
            pages.indices.forEach { i ->
                val start = sb.length
                sb.append(if (i == idx) "●" else "○")
                val color = if (i == idx) pal.accent2 else pal.withAlpha(Color.WHITE, 0.3f)
                sb.setSpan(RunSpan(u * 2f, color, false, 0.1f), start, sb.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            dots.text = sb
        }

        // Each page is built from scratch on each page change; nothing from the page before is
        // reused.
        body.removeAllViews()
        when (page.type) {
            "traffic" -> body.addView(trafficView(st), FrameLayout.LayoutParams(MATCH, MATCH))
            "table" -> body.addView(tableView(page, pal), FrameLayout.LayoutParams(MATCH, MATCH))
            else -> {
                val col = LinearLayout(context).apply { orientation = VERTICAL }
                // Cards are rebuilt from the `Pg` items with the same builders `paginate` measured
                // with, so their heights should match the pagination.
                page.items.forEachIndexed { i, o ->
                    val card: View = when (page.type) {
                        "league" -> matchCard(o)
                        "pharm" -> pharmCard(o, (st.raw.optJSONObject("pharmacies")?.optJSONArray("districts")?.length() ?: 0) > 1)
                        "news" -> newsCard(o, false)
                        "breaking" -> newsCard(o, true)
                        "books" -> bookCard(o)
                        "movies" -> movieCard(o)
                        "otd" -> dayCard(o)
                        else -> View(context)
                    }
                    // The `u` top margin on every card but the first mirrors the gap used by
                    // `paginate`.
                    col.addView(card, LayoutParams(MATCH, WRAP).also {
                        if (i > 0) it.topMargin = u.toInt()
                    })
                }
                // The "empty" page has no items, so it shows only the placeholder card.
                if (page.type == "empty") {
                    col.addView(emptyCard(), LayoutParams(MATCH, WRAP))
                }
                body.addView(col, FrameLayout.LayoutParams(MATCH, MATCH))
                // İçerik gövdeye sığmıyorsa sütun orantılı küçültülür (en az %55).
                col.post {
                    // Runs after layout: the bottom of the last child is the content height. It is
                    // compared with the body height, and nothing happens if the column is empty or
                    // already fits.
                    val last = col.getChildAt(col.childCount - 1) ?: return@post
                    val avail = body.height
                    val content = last.bottom
                    // A single pixel of overflow is tolerated to avoid scaling on rounding noise.
                    if (avail > 0 && content > avail + 1) {
                        // Shrinks to 98.5% of the exact fit and never below 0.55. Example: avail
                        // 500 and content 700 give k ≈ 0.704; content 1000 gives k ≈ 0.49, which
                        // is raised to 0.55 with the rest clipped by the body.
                        val k = avail.toFloat() / content * 0.985f
                        val scale = if (k < 0.55f) 0.55f else k
                        // Widening the column by 1/scale before scaling from the top-left pivot
                        // keeps the scaled column exactly as wide as the body.
                        col.layoutParams =
                            FrameLayout.LayoutParams((body.width / scale).toInt(), MATCH)
                        col.pivotX = 0f; col.pivotY = 0f
                        col.scaleX = scale; col.scaleY = scale
                    }
                }
            }
        }
    }

    // ---- başlık ----

    @Suppress("UNCHECKED_CAST")
    private fun setTitle(page: Pg, pal: Palette) {
        // Chooses the left title and an optional right label per page type; `titlePart` adds
        // "part/parts" only for split sections. Breaking and books show their part counter in
        // place of their label when split.
        val (tt, right) = when (page.type) {
            "traffic" -> "Canlı Trafik" to ""
            "league" -> page.league to ""
            "table" -> page.league to "PUAN DURUMU" + titlePart(page)
            "pharm" -> {
                val districts = state?.raw?.optJSONObject("pharmacies")?.optJSONArray("districts")
                "Nöbetçi Eczaneler" to (0 until (districts?.length() ?: 0))
                    .joinToString(" · ", transform = JsonFunction(1, districts) as (Int) -> CharSequence)
                    .uppercase(TR) + titlePart(page)
            }
            "news" -> "Gündem" to "TÜRKİYE" + titlePart(page)
            "breaking" -> "Son Dakika" to (if (page.parts > 1) "${page.part}/${page.parts}" else "CANLI")
            "books" -> "Yeni Çıkan Kitaplar" to (if (page.parts > 1) "${page.part}/${page.parts}" else "D&R")
            "movies" -> "Vizyona Giriyor" to "BU HAFTA" + titlePart(page)
            "otd" -> {
                // The date is split on "-" and the last two fields are read as day and month.
                // Example: month "03" and day "07" give "7 MART". A month outside 1..12 is clamped
                // to the first or last name, and any other field count leaves the label empty.
                val parts = page.date.split("-")
                val m = arrayOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
                val tail = if (page.parts > 1) " · ${page.part}/${page.parts}" else ""
                "Tarihte Bugün" to (
                    (if (parts.size == 3) "${parts[2].toIntOrNull() ?: 0} ${m[((parts[1].toIntOrNull() ?: 1) - 1).coerceIn(0, 11)].uppercase(TR)}" else "") +
                        tail
                    )
            }
            "empty" -> "Maçlar" to ""
            else -> "" to ""
        }
        // The title is upper-cased with the Turkish locale and styled as one run; the right label
        // is appended with a smaller accent `RunSpan`.
        val sb = SpannableStringBuilder(tt.uppercase(TR))
        sb.setSpan(
            RunSpan(u * 2f, pal.withAlpha(Color.parseColor("#E5E5E5"), 1f), false, 0.32f),
            0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (right.isNotEmpty()) {
            val start = sb.length
            sb.append("  ").append(right)
            sb.setSpan(RunSpan(u * 1.8f, pal.accent2, true, 0.2f), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        title.text = sb
    }

    /**
     * Returns "" for a section on a single page, so unsplit titles carry no counter.
     */
    private fun titlePart(p: Pg) = if (p.parts > 1) " ${p.part}/${p.parts}" else ""

    // ---- kartlar ----

    /** Maç kartı: takımlar + skor/saat + kanal alt satırı. */
    private fun matchCard(m: JSONObject): View {
        // Three columns: home team, a centre block, away team, plus an optional channel line
        // below.
        val pal = palette ?: Palette(state!!)
        val base = cardView(padV = 1.7f, padH = 0.8f)
        // A score counts as present only when "hs" exists and is not JSON null; a winner is chosen
        // only when both scores parse as integers, so a draw or non-numeric score dims neither
        // team.
        val hasScore = m.has("hs") && !m.isNull("hs")
        val hsN = m.optString("hs").toIntOrNull()
        val asN = m.optString("as").toIntOrNull()
        val done = m.optBoolean("final")
        val live = m.optBoolean("live")
        val homeWon = hasScore && hsN != null && asN != null && hsN > asN
        val awayWon = hasScore && hsN != null && asN != null && asN > hsN

        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        }
        fun teamBox(team: String, logo: String, dim: Boolean): LinearLayout {
            return LinearLayout(context).apply {
                orientation = VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
                addView(logoView(logo, 5.4f, 5.4f).apply {
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.argb(30, 255, 255, 255))
                    }
                    val p = (u * 0.5f).toInt()
                    setPadding(p, p, p, p)
                })
                addView(textView(team, 2f, if (dim) pal.mute else Color.parseColor("#FBFBFB"),
                    bold = !dim).apply {
                    gravity = Gravity.CENTER
                    maxLines = 2; ellipsize = TextUtils.TruncateAt.END
                }, LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.5f).toInt() })
            }
        }

        row.addView(teamBox(m.optString("home"), m.optString("hl"), done && awayWon),
            LayoutParams(0, WRAP, 1f))
        // Centre block: a live pill with the clock, or an "MS" pill for a finished match with a
        // score. Below it comes the score, or, with no score, the kick-off time prefixed by the
        // day unless that day is "Bugün".
        row.addView(LinearLayout(context).apply {
            orientation = VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
            if (live) addView(pill("CANLI " + m.optString("clock"), pal.live, pal.withAlpha(pal.live, 0.16f)))
            else if (done && hasScore) addView(pill("MS", pal.accent2, pal.withAlpha(pal.accent2, 0.3f)))
            if (hasScore) addView(textView(
                "${m.optString("hs")} - ${m.optString("as")}", 3.6f,
                if (done) pal.accent2 else Color.parseColor("#FBFBFB"), bold = true
            ))
            else addView(textView(
                m.optString("day").takeIf { it.isNotEmpty() && it != "Bugün" }?.let { "$it " }.orEmpty() +
                    m.optString("time"),
                2.3f, Color.parseColor("#FBFBFB"), bold = true
            ).apply {
                background = GradientDrawable().apply {
                    setColor(Color.argb(20, 255, 255, 255)); cornerRadius = u * 2f
                }
                setPadding((uw * 0.9f).toInt(), (u * 0.7f).toInt(), (uw * 0.9f).toInt(), (u * 0.7f).toInt())
            })
        }, LayoutParams(WRAP, WRAP).also { it.leftMargin = (uw * 0.5f).toInt(); it.rightMargin = (uw * 0.5f).toInt() })
        row.addView(teamBox(m.optString("away"), m.optString("al"), done && homeWon),
            LayoutParams(0, WRAP, 1f))
        base.addView(row, LayoutParams(MATCH, WRAP))
        // The channel line is added only when "channel" is non-empty.
        m.optString("channel").takeIf { it.isNotEmpty() }?.let { ch ->
            base.addView(textView("📺 $ch", 1.6f, pal.accent2, bold = true).apply {
                gravity = Gravity.END; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            }, LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.4f).toInt() })
        }
        return base
    }

    /** Nöbetçi eczane kartı: ad / adres / ☎ telefon / bölge. */
    private fun pharmCard(o: JSONObject, showDistrict: Boolean): View {
        // Name, address in up to two lines, then a phone and district line; the district is shown
        // only when `showDistrict` is true, which the callers pass when there is more than one
        // district.
        val pal = palette ?: Palette(state!!)
        val base = cardView(padV = 1.2f, padH = 0.9f)
        base.addView(textView(o.optString("name"), 1.9f, Color.parseColor("#FBFBFB"), bold = true))
        base.addView(textView(
            o.optString("address"), 1.8f, Color.parseColor("#E5E5E5")
        ).apply { maxLines = 2; ellipsize = TextUtils.TruncateAt.END },
            LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.4f).toInt() })
        base.addView(textView(SpannableStringBuilder().apply {
            // Non-digit characters are stripped first, so the formatting test sees only digits.
            val phone = o.optString("phone").replace("\\D".toRegex(), "")
            if (phone.isNotEmpty()) {
                // An 11-digit number starting with 0 is regrouped as 4-3-2-2 digits; any other
                // digit string shows the original "phone" text unchanged.
                val pretty = if (phone.matches(Regex("^0\\d{10}\$")))
                    "${phone.substring(0, 4)} ${phone.substring(4, 7)} ${phone.substring(7, 9)} ${phone.substring(9)}"
                else o.optString("phone")
                append("☎ $pretty")
            }
            if (showDistrict && o.optString("district").isNotEmpty()) {
                val start = length
                append("   ${o.optString("district").uppercase(TR)}")
                setSpan(RunSpan(u * 1.8f, pal.mute, false, 0.12f),
                    start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }, 2f, pal.accent2, bold = true).apply { letterSpacing = 0.05f },
            LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.5f).toInt() })
        return base
    }

    /** Haber kartı; son dakikada "SON DAKİKA" etiketi ve kırmızı çerçeve. */
    private fun newsCard(o: JSONObject, brk: Boolean): View {
        val pal = palette ?: Palette(state!!)
        val base = cardView(padV = 1.2f, padH = 0.9f)
        // Breaking cards get extra left padding, a red label in the meta line, and a red border in
        // place of the default stroke.
        if (brk) {
            base.setPadding(base.paddingLeft + (u * 0.5f).toInt(), base.paddingTop,
                base.paddingRight, base.paddingBottom)
        }
        base.addView(textView(o.optString("title"), 2.6f, Color.parseColor("#FBFBFB"), bold = true).apply {
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        })
        // KAYNAK · … — Türkçe büyük harf.
        val meta = SpannableStringBuilder().apply {
            if (brk) {
                append("SON DAKİKA")
                setSpan(BackgroundColorSpan(Color.parseColor("#d6262a")), 0, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(Color.WHITE), 0, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                append("  ")
            }
            append(o.optString("source").uppercase(TR))
            val age = if (o.optString("date").isNotEmpty()) ago(o.optString("date")) else ""
            if (age.isNotEmpty()) append(" · ${age.uppercase(TR)}")
        }
        base.addView(textView(meta, 2f, pal.accent2, bold = true).apply {
            letterSpacing = 0.08f
        }, LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.6f).toInt() })
        // The cast holds because `cardView` always sets a `GradientDrawable` background.
        if (brk) {
            (base.background as GradientDrawable).setStroke(
                max(1, (u * 0.1f).toInt()), Color.parseColor("#d6262a")
            )
        }
        return base
    }

    /** "X dk/saat/gün önce". */
    private fun ago(iso: String): String {
        // Reads only the first 19 characters as a UTC timestamp without zone; a shorter string
        // makes `substring` throw, which `parse` turns into null and `ago` into "".
        fun parse(s: String): Long? = try {
            val c = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            c.timeZone = TimeZone.getTimeZone("UTC")
            c.parse(s.substring(0, 19))?.time
        } catch (e: Exception) {
            null
        }

        val t = parse(iso) ?: return ""
        // Whole minutes between now and the time, truncated toward zero.
        val min = ((System.currentTimeMillis() - t) / 60000).toInt()
        // Times in the future give no age text at all.
        if (min < 0) return ""
        return when {
            // Example: 45 min gives "45 dk önce", 150 min gives "2 saat önce", 3000 min gives "2
            // gün önce" (integer division).
            min < 1 -> "az önce"; min < 60 -> "$min dk önce"
            min < 24 * 60 -> "${min / 60} saat önce"
            else -> "${min / 1440} gün önce"
        }
    }

    /** Kitap kartı: kapak / başlık / yazar / yayınevi. */
    private fun bookCard(o: JSONObject): View {
        val pal = palette ?: Palette(state!!)
        // A horizontal card: the cover appears only when "image" is set, with the text column
        // taking the remaining width.
        val base = cardView(false, padV = 0.8f, padH = 0.9f)
        base.gravity = Gravity.CENTER_VERTICAL
        if (o.optString("image").isNotEmpty()) {
            // `logoView` has already set `LayoutParams` on the view, so the cast works and
            // `addView` keeps the right margin set here.
            base.addView(logoView(o.optString("image"), 10f, 15f, crop = true, radiusU = 0.6f).apply {
                (layoutParams as LayoutParams).rightMargin = (uw * 0.9f).toInt()
            })
        }
        val info = LinearLayout(context).apply { orientation = VERTICAL }
        info.addView(textView(o.optString("title"), 2.8f, Color.parseColor("#FBFBFB"), bold = true).apply {
            maxLines = 3; ellipsize = TextUtils.TruncateAt.END
        })
        if (o.optString("author").isNotEmpty()) {
            info.addView(textView(o.optString("author"), 2.1f, pal.accent2, bold = true).apply {
                isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            }, LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.5f).toInt() })
        }
        if (o.optString("publisher").isNotEmpty()) {
            info.addView(textView(o.optString("publisher"), 2f, pal.withAlpha(Color.WHITE, 0.7f)).apply {
                isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            }, LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.2f).toInt() })
        }
        base.addView(info, LayoutParams(0, WRAP, 1f))
        return base
    }

    /** Vizyon kartı: poster / başlık / tarih + puan. */
    private fun movieCard(o: JSONObject): View {
        val pal = palette ?: Palette(state!!)
        val base = cardView(false, padV = 0.9f, padH = 1f)
        base.gravity = Gravity.CENTER_VERTICAL
        if (o.optString("poster").isNotEmpty()) {
            base.addView(logoView(o.optString("poster"), 10f, 15f, crop = true, radiusU = 0.6f).apply {
                (layoutParams as LayoutParams).rightMargin = (uw * 1.1f).toInt()
            })
        }
        val info = LinearLayout(context).apply { orientation = VERTICAL }
        info.addView(textView(o.optString("title"), 3f, Color.parseColor("#FBFBFB"), bold = true).apply {
            maxLines = 2; ellipsize = TextUtils.TruncateAt.END
        })
        val d = o.optString("date").split("-")
        val m = arrayOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
        // The same day-month parsing as the on-this-day title, but the month name is not
        // upper-cased here.
        val date = if (d.size == 3) "${d[2].toIntOrNull() ?: 0} ${m[((d[1].toIntOrNull() ?: 1) - 1).coerceIn(0, 11)]}" else ""
        // A rating of "" or "0" is hidden; any other value is shown with a comma as the decimal
        // mark.
        val rating = o.optString("rating").takeIf { it.isNotEmpty() && it != "0" }
            ?.let { " · ★ ${it.replace('.', ',')}" }.orEmpty()
        info.addView(textView(date + rating, 2.1f, pal.accent2, bold = true),
            LayoutParams(MATCH, WRAP).also { it.topMargin = (u * 0.7f).toInt() })
        base.addView(info, LayoutParams(0, WRAP, 1f))
        return base
    }

    /** Tarihte bugün kartı: büyük yıl / metin. */
    private fun dayCard(o: JSONObject): View {
        val pal = palette ?: Palette(state!!)
        val base = cardView(false, padV = 1.2f, padH = 0.9f)
        // Top gravity aligns the year with the first line of a text that may run to six lines.
        base.gravity = Gravity.TOP
        // The minimum width of 10u keeps the text column at the same left edge across cards,
        // whatever the year's digit count.
        base.addView(textView(o.optString("year"), 4.2f, pal.accent2, bold = true)
            .also { it.minWidth = (u * 10f).toInt() }, LayoutParams(WRAP, WRAP))
        base.addView(textView(o.optString("text"), 2.4f, Color.parseColor("#FBFBFB")).apply {
            maxLines = 6
            ellipsize = TextUtils.TruncateAt.END
        }, LayoutParams(0, WRAP, 1f).also { it.leftMargin = (uw * 1f).toInt() })
        return base
    }

    /**
     * Shared card shell with a faint fill, a rounded outline and padding in units: horizontal
     * padding uses `uw`, vertical uses `u`.
     */
    private fun cardView(vertical: Boolean = true, padV: Float = 1.2f, padH: Float = 0.9f): LinearLayout {
        return LinearLayout(context).apply {
            orientation = if (vertical) VERTICAL else HORIZONTAL
            background = GradientDrawable().apply {
                cornerRadius = u * 1.11f
                setColor(Color.argb(12, 255, 255, 255))
                setStroke(max(1, (u * 0.1f).toInt()), Color.argb(23, 255, 255, 255))
            }
            setPadding((uw * padH).toInt(), (u * padV).toInt(), (uw * padH).toInt(), (u * padV).toInt())
        }
    }

    /** Görsel kutusu; radiusU > 0 ise koyu zeminli yuvarlatılmış köşeli. */
    private fun logoView(url: String, wU: Float, hU: Float, crop: Boolean = false, radiusU: Float = 0f): ImageView {
        // Builds an image view of `wU`×`hU` units and starts an asynchronous Coil load into it
        // when the URL is non-empty; an empty URL leaves an empty box of the same size.
        val view = ImageView(context)
        view.scaleType = if (crop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        if (radiusU > 0f) {
            view.background = GradientDrawable().apply {
                setColor(Color.parseColor("#222222"))
                cornerRadius = u * radiusU
            }
            // With the rounded background as its outline, clipping rounds the loaded image's
            // corners too.
            view.clipToOutline = true
        }
        // The size is set on the view itself, so callers can add it without their own
        // `LayoutParams`.
        view.layoutParams = LayoutParams((wU * u).toInt(), (u * hU).toInt())
        if (url.isNotEmpty()) {
            val src = NativeEnv.url(url)
            Coil.imageLoader(view.context).enqueue(
                ImageRequest.Builder(view.context).data(src).target(view).crossfade(false).build())
        }
        return view
    }

    /**
     * Small rounded label; it sets its own `LayoutParams`, so its bottom margin survives a plain
     * `addView`.
     */
    private fun pill(text: String, color: Int, bg: Int) =
        textView(text, 1.6f, color, bold = true).apply {
            background = GradientDrawable().apply { setColor(bg); cornerRadius = u * 2f }
            setPadding((uw * 0.6f).toInt(), (u * 0.25f).toInt(), (uw * 0.6f).toInt(), (u * 0.25f).toInt())
            layoutParams = LayoutParams(WRAP, WRAP).also { it.bottomMargin = (u * 0.5f).toInt() }
        }

    /** Puan tablosu: başlık satırı + takım satırları; lider satırı vurgulu. */
    private fun tableView(page: Pg, pal: Palette): View {
        val col = LinearLayout(context).apply { orientation = VERTICAL }
        // Column widths in `u` for the eight cells; 0 marks the team column, which takes weight 1
        // and fills the remaining width.
        val cols = floatArrayOf(2.5f, 0f, 2.6f, 2.6f, 2.6f, 2.6f, 3.5f, 3.4f)
        // Each cell takes the width at the same index in `cols`, so a row must have exactly as
        // many cells as `cols` has entries.
        fun row(cells: List<View>, rowHeight: Int, fill: Int, header: Boolean = false): LinearLayout {
            return LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding((uw * 0.6f).toInt(), 0, (uw * 0.6f).toInt(), 0)
                if (fill != 0) background = GradientDrawable().apply {
                    setColor(fill); cornerRadius = u * 0.74f
                }
                // A width of 0 with weight 1 makes that cell absorb the leftover width.
                cells.forEachIndexed { i, c ->
                    addView(c, if (cols[i] == 0f) LayoutParams(0, WRAP, 1f)
                    else LayoutParams((u * cols[i]).toInt(), WRAP))
                }
                layoutParams = LayoutParams(MATCH, rowHeight).also {
                    it.topMargin = if (header) 0 else (u * 0.25f).toInt()
                }
            }
        }
        fun cell(text: String, size: Float, color: Int, bold: Boolean, left: Boolean = false) =
            textView(text, size, color, bold).apply {
                gravity = if (left) Gravity.START
                else Gravity.CENTER
                if (left) {
                    isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                }
            }

        // The header row has no fill and no top margin, and the team header is left-aligned to
        // match the team cells.
        col.addView(row(listOf("#", "Takım", "O", "G", "B", "M", "AV", "P")
            .mapIndexed { i, h -> cell(h, 1.8f, pal.mute, true, left = i == 1) }, (u * 3.4f).toInt(), 0, header = true))
        // Satır yüksekliği kalan gövdeye eşit bölünür, alt ve üst sınırlar içinde.
        val avail = body.height - (u * 3.4f).toInt()
        // Row height divides the body below the header among the rows, less their 0.25u margins,
        // and is clamped to 3.4u..5.2u. Example: body 400, u = 10, 7 rows give (366 − 17.5) / 7 ≈
        // 49.8, so 49 px.
        val n = page.items.size
        val rowH = ((avail - n * u * 0.25f) / max(1, n)).coerceIn(u * 3.4f, u * 5.2f).toInt()
        // The rank-1 team gets an accent-coloured rank and a tinted row; the other rows alternate
        // two faint fills by index.
        page.items.forEachIndexed { i, t ->
            val first = t.optInt("rank") == 1
            col.addView(row(listOf(
                cell(t.optString("rank"), 1.95f, if (first) pal.accent2 else pal.mute, true, false),
                LinearLayout(context).apply {
                    orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                    addView(logoView(t.optString("logo"), 2.7f, 2.7f))
                    addView(textView(t.optString("name"), 1.95f, Color.parseColor("#FBFBFB"), bold = true).apply {
                        isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                    }, LayoutParams(WRAP, WRAP).also { it.leftMargin = (uw * 0.6f).toInt() })
                },
                cell(t.optString("gp"), 1.95f, Color.parseColor("#E5E5E5"), false),
                cell(t.optString("w"), 1.95f, Color.parseColor("#E5E5E5"), false),
                cell(t.optString("d"), 1.95f, Color.parseColor("#E5E5E5"), false),
                cell(t.optString("l"), 1.95f, Color.parseColor("#E5E5E5"), false),
                cell(t.optString("gd"), 1.95f, Color.parseColor("#E5E5E5"), false),
                cell(t.optString("pts"), 1.95f, Color.parseColor("#FBFBFB"), true)
            ), rowH, if (first) pal.withAlpha(pal.accent2, 0.22f)
            else Color.argb(if (i % 2 == 0) 9 else 17, 255, 255, 255)))
        }
        return col
    }

    /** Trafik sayfası: yoğunluk haritası görseli, kanal renkli kenarlık,
     *  "CANLI TRAFİK" rozeti, yoğunluk yüzdeleri (all/europe/asia) ve lejant. */
    private fun trafficView(st: TvState): View {
        // Layers in a frame: the map image fills the panel, a "live" badge sits top-right, and the
        // percentage badge and colour legend sit along the bottom.
        val base = FrameLayout(context)
        val pal = palette ?: Palette(st)
        base.background = GradientDrawable().apply {
            setColor(Color.parseColor("#15181b"))
            cornerRadius = u * 1.48f
            setStroke(max(1, (u * 0.1f).toInt()), pal.withAlpha(pal.accent2, 0.55f))
        }
        // Clips the map to the rounded background, so the image does not cover the corners.
        base.clipToOutline = true

        base.addView(ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // The `mapAt` value is put into the image URL, so each new `mapAt` requests a
            // different URL.
            val mapAt = st.raw.optLong("mapAt", 0)
            val src = NativeEnv.url("/traffic-map.jpg?v=$mapAt")
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context).data(src).target(this).crossfade(false).build())
        }, FrameLayout.LayoutParams(MATCH, MATCH))

        // CANLI TRAFİK rozeti — sağ üst
        base.addView(LinearLayout(context).apply {
            orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding((uw * 0.7f).toInt(), (u * 0.35f).toInt(), (uw * 0.7f).toInt(), (u * 0.35f).toInt())
            background = GradientDrawable().apply {
                setColor(Color.argb(190, 20, 22, 24)); cornerRadius = u * 3f
                setStroke(max(1, (u * 0.1f).toInt()), Color.argb(40, 255, 255, 255))
            }
            addView(View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL; setColor(Color.parseColor("#EE3B2F"))
                }
            }, LinearLayout.LayoutParams((u * 0.65f).toInt(), (u * 0.65f).toInt()).also {
                it.rightMargin = (uw * 0.35f).toInt()
            })
            addView(textView("CANLI TRAFİK", 1.0f, pal.mute, bold = true).apply {
                letterSpacing = 0.14f
            })
        }, FrameLayout.LayoutParams(WRAP, WRAP).also {
            it.gravity = Gravity.TOP or Gravity.END
            it.topMargin = (u * 1f).toInt(); it.rightMargin = (uw * 0.9f).toInt()
        })

        // Yoğunluk yüzdesi rozeti — altta, lejantın üstünde.
        val d = st.raw.optJSONObject("traffic")
        // The percentage badge appears only when a "traffic" object with an "all" key exists.
        val hasKpi = d != null && d.has("all")
        if (hasKpi) {
            val all = d!!.optInt("all")
            val eu = d.optInt("europe")
            val asia = d.optInt("asia")
            base.addView(LinearLayout(context).apply {
                orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                setPadding((uw * 1f).toInt(), (u * 0.5f).toInt(), (uw * 1f).toInt(), (u * 0.5f).toInt())
                background = GradientDrawable().apply {
                    setColor(Color.argb(205, 20, 22, 24)); cornerRadius = u * 3f
                    setStroke(max(1, (u * 0.1f).toInt()), Color.argb(40, 255, 255, 255))
                }
                // Yüzdeye göre renk.
                val lvl = when {
                    // Colour bands for the overall percentage: up to 20, up to 40, up to 60, and
                    // above. Example: 35 falls into the second band.
                    all <= 20 -> Color.parseColor("#3ECF4A")
                    all <= 40 -> Color.parseColor("#E6C229")
                    all <= 60 -> Color.parseColor("#F08A24")
                    else -> Color.parseColor("#EE3B2F")
                }
                // Text such as "%35" puts the percent sign first, as in Turkish usage.
                addView(textView("%$all", 2.2f, lvl, bold = true)
                    .also { it.layoutParams = LayoutParams(WRAP, WRAP).also { p -> p.rightMargin = (uw * 0.8f).toInt() } })
                // The regional figures are shown only when above zero, so a missing key, which
                // reads as 0, hides them.
                if (eu > 0) addView(textView("Avrupa %$eu", 1.4f, pal.mute)
                    .also { it.layoutParams = LayoutParams(WRAP, WRAP).also { p -> p.rightMargin = (uw * 0.6f).toInt() } })
                if (asia > 0) addView(textView("Anadolu %$asia", 1.4f, pal.mute))
            }, FrameLayout.LayoutParams(MATCH, WRAP).also {
                it.gravity = Gravity.BOTTOM; it.rightMargin = (uw * 1f).toInt(); it.leftMargin = (uw * 1f).toInt()
                // The 5u bottom margin keeps this badge above the legend, which sits 1u from the
                // bottom.
                it.bottomMargin = (u * 5f).toInt()
            })
        }

        // Lejant — yeşilden koyu kırmızıya gradyan şerit.
        base.addView(LinearLayout(context).apply {
            // Legend: a label at each end with a four-colour left-to-right gradient bar between
            // them that takes the remaining width.
            orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding((uw * 1f).toInt(), (u * 0.65f).toInt(), (uw * 1f).toInt(), (u * 0.65f).toInt())
            background = GradientDrawable().apply {
                setColor(Color.argb(205, 20, 22, 24)); cornerRadius = u * 3f
                setStroke(max(1, (u * 0.1f).toInt()), Color.argb(35, 255, 255, 255))
            }
            addView(textView("AKICI", 1.2f, pal.mute, bold = true))
            addView(View(context).apply {
                // The bar's height is 0.7u; its width comes from weight 1.
                background = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        Color.parseColor("#3ECF4A"), Color.parseColor("#F2C230"),
                        Color.parseColor("#EE3B2F"), Color.parseColor("#8B1A14")
                    )
                ).apply { cornerRadius = u * 0.5f }
            }, LinearLayout.LayoutParams(0, (u * 0.7f).toInt(), 1f).also {
                it.rightMargin = (uw * 0.7f).toInt(); it.leftMargin = (uw * 0.7f).toInt()
            })
            addView(textView("YOĞUN", 1.2f, pal.mute, bold = true))
        }, FrameLayout.LayoutParams(MATCH, WRAP).also {
            it.gravity = Gravity.BOTTOM
            it.rightMargin = (uw * 1f).toInt(); it.leftMargin = (uw * 1f).toInt()
            // This sets the legend's gap from the bottom, and the badge's 5u margin above depends
            // on it.
            it.bottomMargin = (u * 1f).toInt()
        })
        return base
    }

    /** Gösterilecek maç olmadığında çıkan kart. */
    private fun emptyCard(): View {
        // A single placeholder card for the "empty" page.
        return cardView().apply {
            addView(textView("Yakında maç yok", 2.2f, Color.parseColor("#E5E5E5"), bold = true))
        }
    }

    /** Yazı boyu birim ölçeğine göre piksel olarak verilen metin görünümü. */
    private fun textView(text: CharSequence?, unitScale: Float, color: Int, bold: Boolean = false) =
        TextView(context).apply {
            // Null text becomes an empty string.
            this.text = text ?: ""
            includeFontPadding = true
            // Text size is given in raw pixels as `u` × `unitScale`, so it tracks the unit, not
            // the system font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, u * unitScale)
            setTextColor(color)
            typeface = Typeface.create(Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL)
        }

    /**
     * Static entry points used from outside the class, with the card builders exposed for each
     * item type.
     */
    companion object {
        /**
         * Re-runs `bind` with the stored state and current `u`, using a placeholder spec that
         * `bind` does not read; it does nothing before the first bind.
         */
        @JvmStatic fun rebindWidget(w: InfoWidget) { w.state?.let { w.bind(WidgetSpec("info", 0, 0, 1, 1, null), it, w.u) } }
        /**
         * Only once the body has a height: the cleared signature forces `bind` to rebuild against
         * the laid-out size.
         */
        @JvmStatic fun rebindOnLayout(w: InfoWidget) {
            if (w.body.height > 0) {
                w.signature = ""
                rebindWidget(w)
            }
        }
        /**
         * These helpers call the private card builders, so outside code gets the same cards
         * `showCurrent` draws.
         */
        @JvmStatic fun matchCardFor(w: InfoWidget, o: JSONObject): View = w.matchCard(o)
        @JvmStatic fun breakingCardFor(w: InfoWidget, o: JSONObject): View = w.newsCard(o, true)
        @JvmStatic fun newsCardFor(w: InfoWidget, o: JSONObject): View = w.newsCard(o, false)
        @JvmStatic fun bookCardFor(w: InfoWidget, o: JSONObject): View = w.bookCard(o)
        @JvmStatic fun movieCardFor(w: InfoWidget, o: JSONObject): View = w.movieCard(o)
        @JvmStatic fun dayCardFor(w: InfoWidget, o: JSONObject): View = w.dayCard(o)
        /**
         * Gives the value at `key` as text, or "" when it is missing; `opt` returns null for a
         * missing key.
         */
        @JvmStatic fun optStringOf(key: String, raw: JSONObject): CharSequence = raw.opt(key)?.toString() ?: ""
        @JvmStatic fun arrayStringAt(a: JSONArray, i: Int): CharSequence = a.optString(i)
    }
}
