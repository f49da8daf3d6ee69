/*
 * Turns the raw JSON of a TvState into the content of the bottom ticker. build picks one segment
 * per call and returns a TickerPlan holding a header label and the styled items to show. The plan
 * also holds whether segments rotate, the segment count, whether the page is an info window, and a
 * string made of the label, "|" and the items joined with "¦". Two counters on the instance,
 * tickSeg and tickInfoPos, carry the rotation from one call to the next: advance moves them, and
 * build wraps tickSeg back to 0 once it passes the segment count. Every item is a
 * SpannableStringBuilder whose text runs each get a RunSpan from run, sized at f times 1.6 for
 * tags, 2.7 for main text and 2.1 for secondary text.
 */
@file:Suppress("UNCHECKED_CAST")

package com.belsarex.tv.ui.nativeui

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import com.belsarex.tv.data.model.TvState
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Alt bant (ticker) için dönen segmentleri üretir; öğeler renk, boyut ve kalınlığı
 * RunSpan ile işaretlenmiş SpannableStringBuilder'lardır.
 */
class TickerModel {

    /**
     * Offset into the flat infoItems list. It only grows, through advance, and infoWindow takes it
     * modulo the list size, so any value maps to a valid start.
     */
    var tickInfoPos: Int = 0
    /**
     * Index of the current segment. build resets it to 0 whenever it is at or past the segment
     * total, so a shrinking segment list never indexes out of range.
     */
    var tickSeg: Int = 0
    /**
     * Used by formatNumber as a function from a fraction-digit count to the NumberFormat that
     * prints the value.
     */
    private val nf = ValueMapper(10) as (Int) -> NumberFormat
    /**
     * Used by appendWeather to turn the integer "code" field into the condition text of the
     * weather line.
     */
    private val wmo = ValueMapper(11) as (Int) -> String

    /**
     * Bir sonraki segmente geçer; advanceInfo ise bilgi penceresini step kadar kaydırır.
     */
    fun advance(advanceInfo: Boolean, step: Int = 3) {
        if (advanceInfo) {
            tickInfoPos += step
        }
        tickSeg += 1
    }

    fun build(s: TvState, p: Palette, f: Float): TickerPlan {
        // One candidate segment when no match is live: a header label plus a short kind code
        // ("fin", "next", "brk", "news") that build switches on.
        data class Sg(val label: String, val kind: String)

        val raw = s.raw
        // Non-object entries are dropped by list. finals is a subset of matches, so non-empty
        // finals always imply non-empty matches.
        val matches = list(raw.optJSONArray("matches"))
        val live = matches.filter { it.optBoolean("live") }
        val finals = matches.filter { it.optBoolean("final") }
        // A match with no league field groups under the empty string, because str returns "" for
        // missing or null keys.
        val leagues = live.map { str(it, "league") }.distinct()

        val showBreaking = raw.optBoolean("showBreaking", false)
        val breaking = if (showBreaking) items(raw.optJSONObject("breaking")) else emptyList<JSONObject>()
        val newsItems = if (raw.optBoolean("showNews", true)) items(raw.optJSONObject("news")) else emptyList<JSONObject>()
        // Starts as the full interleaved info list. The branches below narrow it to a window,
        // clear it, or replace it with the items to render.
        var infoView = infoItems(s, p, f)

        // Defaults to the finished matches, so the "fin" segment later needs no assignment of its
        // own.
        var segView: List<JSONObject> = finals
        val segTotal: Int
        val kindHere: String?
        var label: String
        val tickerInfo: Boolean
        val seg: Boolean

        // Live case. With leagues [A, B] and info present, the segments are [A, null, B, null] and
        // segTotal is 4. tickSeg 3 then shows the info window, while tickSeg 2 shows league B's
        // live matches.
        if (live.isNotEmpty()) {
            // her lig bir segment; bilgi varsa araya bilgi penceresi (null) girer
            val segs = ArrayList<String?>()
            for (lg in leagues) {
                segs.add(lg)
                if (infoView.isNotEmpty()) segs.add(null)
            }
            segTotal = segs.size
            if (tickSeg >= segTotal) tickSeg = 0
            val segV = segs[tickSeg]
            if (segV != null) {
                segView = live.filter { str(it, "league") == segV }
                // The plain "Canlı Skorlar" header is used only when there is a single league and
                // no info window to alternate with.
                label = if (leagues.size <= 1 && infoView.isEmpty()) "Canlı Skorlar" else "Canlı · $segV"
                kindHere = null
                tickerInfo = false
                infoView = emptyList()
            } else {
                // Safe from a zero-size modulo: a null segment exists only when infoView was
                // non-empty.
                infoView = infoWindow(infoView)
                kindHere = null
                label = "Güncel Bilgiler"
                segView = emptyList()
                tickerInfo = true
            }
            seg = true
        } else {
            // Non-live case. Any final also adds "next", so "fin" never stands alone, and the list
            // has at most one entry only when exactly one of next, breaking or news exists, or
            // none does.
            val ordered = ArrayList<Sg>()
            if (finals.isNotEmpty()) ordered.add(Sg("Günün Sonuçları", "fin"))
            label = "Günün Sonuçları"
            if (matches.isNotEmpty()) ordered.add(Sg("Sıradaki Maçlar", "next"))
            if (breaking.isNotEmpty()) ordered.add(Sg("Son Dakika", "brk"))
            if (newsItems.isNotEmpty()) ordered.add(Sg("Haberler", "news"))
            // A single or empty segment list gives one static page. A lone breaking or news kind
            // renders its own items below, and otherwise up to 8 matches are shown under "Sıradaki
            // Maçlar".
            if (ordered.size <= 1) {
                if (ordered.size == 1 && (ordered[0].kind == "brk" || ordered[0].kind == "news")) {
                    kindHere = ordered[0].kind
                    label = ordered[0].label
                    segView = emptyList()
                    infoView = emptyList()
                } else {
                    if (finals.isEmpty()) segView = matches.take(8)
                    if (finals.isEmpty()) label = "Sıradaki Maçlar"
                    if (segView.isNotEmpty()) infoView = emptyList()
                    // With no matches but info present, the full interleaved info list is kept,
                    // not a window, and the page is labeled as current information.
                    if (segView.isEmpty() && infoView.isNotEmpty()) label = "Güncel Bilgiler"
                    kindHere = null
                }
                tickerInfo = false
                seg = false
                // A single static page: seg is false and there is one segment.
                segTotal = 1
            } else {
                // Segments rotate in the order they were added: finals, next matches, breaking,
                // news.
                segTotal = ordered.size
                if (tickSeg >= segTotal) tickSeg = 0
                val sg = ordered[tickSeg]
                kindHere = sg.kind
                label = sg.label
                when (sg.kind) {
                    "fin" -> { /* segView = finals */ }
                    "next" -> segView = matches.filter { !it.optBoolean("final") }.take(8)
                    else -> segView = emptyList()
                }
                infoView = emptyList()
                tickerInfo = false
                seg = true
            }
        }

        // This is true both for the rotating info segment and for the static case where only info
        // items exist. In that static case isInfoWindow is true even though tickerInfo is false.
        val isInfoWindow = tickerInfo ||
            (live.isEmpty() && segView.isEmpty() && kindHere == null && infoView.isNotEmpty())

        // Breaking and news segments replace infoView with up to 6 of their own items, whatever
        // was computed for it above.
        if (kindHere == "brk") {
            infoView = breaking.take(6).map { brkItem(it, p, f) }
        } else if (kindHere == "news") {
            infoView = newsItems.take(6).map { item("HABER", p, f, TickerSpanAction(this, it, p, f, 0) as SpannableStringBuilder.() -> Unit) }
        } else if (!isInfoWindow) {
            // Breaking headlines go in front of the match items only on a static page (seg false)
            // with showBreaking on, and then at most 3 of them.
            val brk = if (!isInfoWindow && !seg && showBreaking) {
                breaking.take(3).map { brkItem(it, p, f) }
            } else {
                emptyList()
            }
            infoView = brk + segView.map { matchItem(it, p, f) }
        }
        // Always leaves at least one item: an untagged "no matches to show" line in the muted
        // color.
        if (infoView.isEmpty()) {
            infoView = listOf(item("", p, f) { appendNothing(p, f, this) })
        }

        return TickerPlan(label, infoView, seg, segTotal, isInfoWindow,
            label + "|" + infoView.joinToString("¦", transform = ValueMapper(12) as (CharSequence) -> CharSequence))
    }

    /** Hava (etiketli), döviz+altın, son dakika, haber, vizyon, yeni kitap, tarihte bugün, nöbetçi eczane, puan durumu. */
    fun infoItems(s: TvState, p: Palette, f: Float): List<CharSequence> {
        val raw = s.raw
        // Each group is one source. Groups are merged column by column at the end, so one item
        // from each source comes before any second item.
        val groups = ArrayList<List<CharSequence>>()

        val w = raw.optJSONObject("weather")
        w?.let { wo ->
            groups.add(listOf(item("HAVA", p, f, TickerTextFunction(this, s, wo, p, f, 0) as SpannableStringBuilder.() -> Unit)))
        }

        // A missing rates object becomes an empty one, so the lookups below just yield null
        // instead of needing null checks.
        val r = raw.optJSONObject("rates") ?: JSONObject()
        val moves = ArrayList<CharSequence>()
        val usd = numberOrNull(r, "usd")
        if (usd != null) moves.add(item("PİYASA", p, f, TickerRowAction(this, usd, r, p, f) as SpannableStringBuilder.() -> Unit))
        val gold = numberOrNull(r, "gold")
        if (gold != null) moves.add(item("PİYASA", p, f, TickerRowAction(this, gold, p, f, r) as SpannableStringBuilder.() -> Unit))
        // The market group is always added, even when empty. An empty group contributes nothing to
        // the merge.
        groups.add(moves)

        // son dakika grubu en başa eklenir
        val showBreaking = raw.optBoolean("showBreaking", false)
        if (showBreaking) {
            val bk = items(raw.optJSONObject("breaking")).take(3).map { brkItem(it, p, f) }
            // Inserted at index 0, so breaking headlines come before weather in every column.
            // showBreaking defaults to false, unlike the other switches.
            groups.add(0, bk)
        }

        val showNews = raw.optBoolean("showNews", true)
        if (showNews) {
            groups.add(items(raw.optJSONObject("news")).map { item("HABER", p, f, TickerSpanAction(this, it, p, f, 1) as SpannableStringBuilder.() -> Unit) })
        }

        val showMovies = raw.optBoolean("showMovies", true)
        if (showMovies) {
            groups.add(items(raw.optJSONObject("movies")).map {
                item("VİZYONA GİRİYOR", p, f, TickerSpanAction(this, it, p, f, 2) as SpannableStringBuilder.() -> Unit)
            })
        }

        val showBooks = raw.optBoolean("showBooks", true)
        if (showBooks) {
            groups.add(items(raw.optJSONObject("books")).map {
                item("YENİ KİTAP", p, f, TickerSpanAction(this, it, p, f, 3) as SpannableStringBuilder.() -> Unit)
            })
        }

        val showOnThisDay = raw.optBoolean("showOnThisDay", true)
        if (showOnThisDay) {
            groups.add(items(raw.optJSONObject("onThisDay")).map {
                item("TARİHTE BUGÜN", p, f, TickerSpanAction(this, it, p, f, 4) as SpannableStringBuilder.() -> Unit)
            })
        }

        val showPharmacy = raw.optBoolean("showPharmacy", true)
        if (showPharmacy) {
            groups.add(items(raw.optJSONObject("pharmacies")).map {
                item("NÖBETÇİ ECZANE", p, f, TickerSpanAction(this, it, p, f, 5) as SpannableStringBuilder.() -> Unit)
            })
        }

        // puan durumları (showStandings) — lig başına kart
        val showStandings = raw.optBoolean("showStandings", true)
        if (showStandings) {
            // Keys are read in the JSON object's own iteration order. A code with an empty or
            // missing row array is skipped, not shown as an empty card.
            raw.optJSONObject("standings")?.let { stand ->
                val std = stand.keys().asSequence().toList().mapNotNull { code ->
                    val rows = list(stand.optJSONArray(code))
                    if (rows.isEmpty()) null
                    else item("PUAN DURUMU", p, f, TickerTextFunction(this, code, rows, p, f, 1) as SpannableStringBuilder.() -> Unit)
                }
                groups.add(std)
            }
        }

        // gruplar sütun sütun birleştirilir
        val maxLen = groups.maxOfOrNull { it.size } ?: 0
        val out = ArrayList<CharSequence>()
        for (i in 0 until maxLen) {
            for (g in groups) if (i < g.size) out.add(g[i])
        }
        return out
    }

    /**
     * A missing key, a JSON null, or a value that optDouble cannot read as a number (NaN) all give
     * null.
     */
    private fun numberOrNull(o: JSONObject, k: String): Double? =
        if (o.has(k) && !o.isNull(k)) o.optDouble(k).takeIf { !it.isNaN() } else null

    /**
     * Null and exactly zero both print "--". Otherwise the value uses d fraction digits: 2 by
     * default, 0 for gold, BIST and bitcoin.
     */
    private fun formatNumber(v: Double?, d: Int = 2): String =
        if (v == null || v == 0.0) "--" else nf(d).format(v)

    /**
     * Moves within ±0.005 count as flat. For example, 1.234 draws a green "▲1,2%", -0.8 draws
     * "▼0,8%" in p.live, and 0.003 draws "•0,0%" muted. The Turkish locale gives the decimal
     * comma.
     */
    private fun appendChange(p: Palette, f: Float, builder: SpannableStringBuilder, c: Double?) {
        if (c == null || c.isNaN()) return
        val col = if (c > 0.005) Color.parseColor("#4cd98a") else if (c < -0.005) p.live else p.mute
        val arrow = if (c > 0.005) "▲" else if (c < -0.005) "▼" else "•"
        run(builder, " " + arrow + String.format(Locale("tr", "TR"), "%.1f", abs(c)) + "%", col, f * 2.1f)
    }

    // ── Builders ─────────────────────────────────────────────
    private fun appendWeather(s: TvState, w: JSONObject, p: Palette, f: Float, builder: SpannableStringBuilder) {
        // The city comes from the root JSON, not from the weather object.
        val city = s.raw.optString("city")
        // A missing or non-numeric temp, min or max comes back from optDouble as NaN and shows "--".
        val line = "$city ${rnd(w.optDouble("temp"))}° ${wmo(w.optInt("code"))} · bugün " +
            "${rnd(w.optDouble("min"))}° / ${rnd(w.optDouble("max"))}°"
        run(builder, line, p.white, f * 2.7f)
    }

    private fun appendCurrencies(usd: Double, r: JSONObject, p: Palette, f: Float, builder: SpannableStringBuilder) {
        // EUR always appears and prints "--" when absent or zero. The STERLİN part is omitted
        // entirely when gbp is missing.
        val line = "USD ${formatNumber(usd)} ₺ · EUR ${formatNumber(numberOrNull(r, "eur"))} ₺" +
            (numberOrNull(r, "gbp")?.let { " · STERLİN ${formatNumber(it)} ₺" } ?: "")
        run(builder, line, p.white, f * 2.7f)
    }

    private fun appendGoldRates(gold: Double, p: Palette, f: Float, r: JSONObject, builder: SpannableStringBuilder) {
        run(builder, "ALTIN ${formatNumber(gold, 0)} ₺", p.white, f * 2.7f)
        appendChange(p, f, builder, numberOrNull(r, "goldCh"))
        // BIST and bitcoin are each appended, with their own change arrow, only when their value
        // is present. Each one's change is read from the key with the "Ch" suffix.
        numberOrNull(r, "bist")?.let {
            run(builder, " · BIST 100 ${formatNumber(it, 0)}", p.white, f * 2.7f)
            appendChange(p, f, builder, numberOrNull(r, "bistCh"))
        }
        numberOrNull(r, "btc")?.let {
            run(builder, " · BITCOIN $${formatNumber(it, 0)}", p.white, f * 2.7f)
            appendChange(p, f, builder, numberOrNull(r, "btcCh"))
        }
    }

    private fun appendTitleAndSource(o: JSONObject, p: Palette, f: Float, builder: SpannableStringBuilder) {
        run(builder, t(o), p.white, f * 2.7f)
        run(builder, " " + str(o, "source"), p.mute, f * 2.1f)
    }

    private fun appendTitleAuthor(o: JSONObject, p: Palette, f: Float, builder: SpannableStringBuilder) {
        // An empty author is turned into null so that no dangling " · " separator is appended.
        val author = str(o, "author").takeIf { it.isNotEmpty() }
        run(builder, t(o) + (author?.let { " · $it" } ?: ""), p.white, f * 2.7f)
    }

    private fun appendTitleDate(o: JSONObject, p: Palette, f: Float, builder: SpannableStringBuilder) {
        // Only non-empty dates are reformatted through trDate.
        val d = str(o, "date").takeIf { it.isNotEmpty() }?.trDate()
        run(builder, t(o) + (d?.let { " · $it" } ?: ""), p.white, f * 2.7f)
    }

    private fun appendYearText(o: JSONObject, p: Palette, f: Float, builder: SpannableStringBuilder) {
        run(builder, str(o, "year"), p.white, f * 2.7f, bold = true)
        run(builder, " " + str(o, "text"), p.white, f * 2.7f)
    }

    private fun appendPharmacy(o: JSONObject, p: Palette, f: Float, builder: SpannableStringBuilder) {
        // A non-empty phone is regrouped by fmtPhone and then added after a telephone sign.
        val ph = str(o, "phone").takeIf { it.isNotEmpty() }?.fmtPhone()
        run(builder, "${str(o, "name")} · ${str(o, "address")}" + (ph?.let { " · ☎ $it" } ?: ""), p.white, f * 2.7f)
    }

    private fun appendStandings(code: String, rows: List<JSONObject>, p: Palette, f: Float, builder: SpannableStringBuilder) {
        // Only the first three rows are shown, each rendered by the JsonFunction(2, this)
        // transform and joined with " · ".
        val line = code + ": " + rows.take(3).joinToString(" · ", transform = JsonFunction(2, this) as (JSONObject) -> CharSequence)
        run(builder, line, p.white, f * 2.7f)
    }

    private fun appendNothing(p: Palette, f: Float, builder: SpannableStringBuilder) {
        run(builder, "Şu an gösterilecek maç yok", p.mute, f * 2.7f)
    }

    /**
     * Returns up to three consecutive items starting at tickInfoPos and wrapping past the end. For
     * example, size 7 and tickInfoPos 9 give start 2 and items 2, 3, 4. The caller must pass a
     * non-empty list, because the modulo divides by its size.
     */
    private fun infoWindow(flat: List<CharSequence>): List<CharSequence> {
        val vis = min(3, flat.size)
        val start = tickInfoPos % flat.size
        val out = ArrayList<CharSequence>(vis)
        for (i in 0 until vis) out.add(flat[(start + i) % flat.size])
        return out
    }

    /**
     * An empty label skips both the tag and the em space, so the block l writes straight into the
     * builder. The tag is uppercased with the Turkish locale, so a dotted lowercase i becomes İ.
     */
    private fun item(label: String, p: Palette, f: Float, l: SpannableStringBuilder.() -> Unit): CharSequence {
        val e = SpannableStringBuilder()
        if (label.isNotEmpty()) {
            run(e, label.uppercase(Locale("tr", "TR")), p.accent2, f * 1.6f, bold = true, spacing = 0.2f)
            e.append("\u2003")
        }
        e.l()
        return e
    }

    /** SON DAKİKA tek öğesi. */
    private fun brkItem(o: JSONObject, p: Palette, f: Float): CharSequence {
        // Built like item, but with a fixed "SON DAKİKA" tag in the live color, followed by the
        // headline and a muted source.
        val e = SpannableStringBuilder()
        run(e, "SON DAKİKA", p.live, f * 1.6f, bold = true, spacing = 0.2f)
        e.append("\u2003")
        run(e, t(o), p.white, f * 2.7f)
        run(e, " " + str(o, "source"), p.mute, f * 2.1f)
        return e
    }

    private fun items(o: JSONObject?): List<JSONObject> = list(o?.optJSONArray("items"))

    private fun list(a: JSONArray?): List<JSONObject> {
        if (a == null) return emptyList()
        // Entries that are not JSON objects, including nulls, are skipped, so indices in the
        // result can differ from the array's.
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    }

    /**
     * org.json isNull is also true for an absent key, so both missing and null values read as "".
     */
    private fun str(o: JSONObject, k: String): String = if (o.isNull(k)) "" else o.optString(k, "")

    private fun t(o: JSONObject): String = str(o, "title")

    private fun matchItem(m: JSONObject, p: Palette, f: Float): CharSequence {
        val e = SpannableStringBuilder()
        run(e, str(m, "league").uppercase(Locale("tr", "TR")), p.accent2, f * 1.6f, bold = true, spacing = 0.2f)

        e.append("\u2003")
        run(e, str(m, "home"), p.white, f * 2.7f)
        e.append("\u2002")

        // Only a present, non-null home score switches to score mode. A missing away score then
        // prints as an empty string after the dash.
        if (!m.isNull("hs") && m.has("hs")) {
            val start = e.length
            // The non-breaking spaces pad the score inside its background span and keep it from
            // being split across a line break.
            run(e, "\u00A0${str(m, "hs")} - ${str(m, "as")}\u00A0", p.white, f * 2.7f, bold = true)
            e.setSpan(BackgroundColorSpan(p.withAlpha(Color.WHITE, 0.1f)), start, e.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            run(e, "vs", p.mute, f * 2.1f)
        }

        e.append("\u2002")
        run(e, str(m, "away"), p.white, f * 2.7f)
        e.append("\u2002")

        // Live beats final when both flags are set. A live match with an empty clock shows
        // "CANLI".
        if (m.optBoolean("live")) {
            val c = str(m, "clock")
            run(e, "● " + c.ifEmpty { "CANLI" }, p.live, f * 2.1f, bold = true)
        } else if (m.optBoolean("final")) {
            run(e, "MS", p.mute, f * 2.1f)
        } else {
            run(e, str(m, "time"), p.mute, f * 2.1f)
        }

        return e
    }

    private fun String.fmtPhone(): String {
        val d = filter { it.isDigit() }
        // Only a string whose digits form exactly 11 digits starting with 0 is regrouped, into
        // 4-3-2-2 digit blocks. Any other input is returned as it was, with its non-digits kept.
        if (Pattern.matches("^0\\d{10}$", d)) {
            return listOf(d.substring(0, 4), d.substring(4, 7), d.substring(7, 9), d.substring(9))
                .joinToString(" ")
        }
        return this
    }

    private fun String.trDate(): String {
        // Expects three "-" separated parts with the day third and the month second. Parts "03"
        // and "05" give "5 Mart", and the day's leading zero is dropped by the Int round trip.
        val p = split("-")
        if (p.size < 3) return ""
        val gun = p[2].toIntOrNull()?.toString() ?: ""
        // A month outside 1..12, or one that does not parse, gives an empty month name instead of
        // failing.
        val ay = months.getOrElse((p[1].toIntOrNull() ?: 0) - 1) { "" }
        return "$gun $ay"
    }

    private val months = listOf("Ocak","Şubat","Mart","Nisan","Mayıs","Haziran","Temmuz","Ağustos","Eylül","Ekim","Kasım","Aralık")

    private fun run(b: SpannableStringBuilder, text: String, color: Int, size: Float, bold: Boolean = false, spacing: Float = 0f) {
        // Empty text adds nothing, so no zero-length spans are created.
        if (text.isEmpty()) return
        val start = b.length
        b.append(text)
        // The span covers exactly the appended text. Exclusive-exclusive bounds keep text appended
        // later from inheriting this run's style.
        b.setSpan(RunSpan(size, color, bold, spacing), start, b.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * NaN, as optDouble gives for a missing field, prints "--". Other values round half up, so
     * 21.5 gives "22".
     */
    private fun rnd(d: Double): String = if (d.isNaN()) "--" else d.roundToInt().toString()

    companion object {
        // Fixes both minimum and maximum fraction digits under the Turkish locale. With 2 digits,
        // 1234.5 prints as "1.234,50".
        @JvmStatic fun createNumberFormat(digits: Int): NumberFormat =
            NumberFormat.getNumberInstance(Locale("tr", "TR")).apply {
                minimumFractionDigits = digits
                maximumFractionDigits = digits
            }

        // Ranges are checked in order, so 45 gives "Sisli" and 61 "Yağmurlu". Any code above 86
        // gives "Gök gürültülü", and negative codes fall into "Parçalı bulutlu".
        @JvmStatic fun weatherText(code: Int): String = when {
            code == 0 -> "Açık"
            code <= 2 -> "Parçalı bulutlu"
            code == 3 -> "Kapalı"
            code <= 48 -> "Sisli"
            code <= 57 -> "Çisenti"
            code <= 67 -> "Yağmurlu"
            code <= 77 -> "Karlı"
            code <= 82 -> "Sağanak"
            code <= 86 -> "Kar sağanağı"
            else -> "Gök gürültülü"
        }

        // Converting to String drops all spans and keeps only the characters.
        @JvmStatic fun toPlainText(c: CharSequence): CharSequence = c.toString()

        // with(m) lets this companion function reach the model's private str. Missing fields print
        // as empty strings, as in ". ()".
        @JvmStatic fun standingRowText(m: TickerModel, o: JSONObject): CharSequence = with(m) {
            "${str(o, "rank")}. ${str(o, "name")} (${str(o, "pts")})"
        }

        // This and the following wrappers expose the private append builders as static functions
        // that take the model first and return Unit.
        @JvmStatic fun appendWeather(m: TickerModel, s: TvState, wo: JSONObject, p: Palette, f: Float, b: SpannableStringBuilder): Unit? {
            m.appendWeather(s, wo, p, f, b); return Unit
        }

        @JvmStatic fun appendStandings(m: TickerModel, code: String, rows: List<JSONObject>, p: Palette, f: Float, b: SpannableStringBuilder): Unit? {
            m.appendStandings(code, rows, p, f, b); return Unit
        }

        @JvmStatic fun appendCurrencies(m: TickerModel, usd: Double, p: Palette, f: Float, r: JSONObject, b: SpannableStringBuilder): Unit? {
            m.appendCurrencies(usd, r, p, f, b); return Unit
        }

        @JvmStatic fun appendGoldRates(m: TickerModel, gold: Double, p: Palette, f: Float, r: JSONObject, b: SpannableStringBuilder): Unit? {
            m.appendGoldRates(gold, p, f, r, b); return Unit
        }

        @JvmStatic fun appendTitleAndSource(m: TickerModel, o: JSONObject, p: Palette, f: Float, b: SpannableStringBuilder): Unit? {
            m.appendTitleAndSource(o, p, f, b); return Unit
        }

        @JvmStatic fun appendTitleDate(m: TickerModel, o: JSONObject, p: Palette, f: Float, b: SpannableStringBuilder): Unit? {
            m.appendTitleDate(o, p, f, b); return Unit
        }

        @JvmStatic fun appendTitleAuthor(m: TickerModel, o: JSONObject, p: Palette, f: Float, b: SpannableStringBuilder): Unit? {
            m.appendTitleAuthor(o, p, f, b); return Unit
        }

        @JvmStatic fun appendYearText(m: TickerModel, o: JSONObject, p: Palette, f: Float, b: SpannableStringBuilder): Unit? {
            m.appendYearText(o, p, f, b); return Unit
        }

        @JvmStatic fun appendPharmacy(m: TickerModel, o: JSONObject, p: Palette, f: Float, b: SpannableStringBuilder): Unit? {
            m.appendPharmacy(o, p, f, b); return Unit
        }
    }
}
