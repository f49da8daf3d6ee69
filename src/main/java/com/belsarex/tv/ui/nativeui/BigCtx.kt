package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.load
import com.belsarex.tv.data.model.TvState
import java.util.Locale
import org.json.JSONObject

/**
 * Match data, sizes and shared views for the styles in BigStyles.kt. It is made for every style
 * but "arena", so it adds no views here and takes a missing "m" or "cfg" as empty.
 */
class BigCtx(val v: FrameLayout, val d: JSONObject, val s: TvState) {
    private val m = d.optJSONObject("m") ?: JSONObject()
    private val cfg = d.optJSONObject("cfg") ?: JSONObject()
    private val trTR = Locale("tr", "TR")

    // Same rule as BigArenaView.str: missing, JSON null and "null" all give "".
    private fun str(o: JSONObject, k: String): String = if (o.isNull(k)) "" else o.optString(k).let { if (it == "null") "" else it }

    val ctx: Context = v.context
    val pw = v.width
    val ph = v.height
    // 16:9 unit for sizes (vh of the 16:9 area) and vw for horizontal margins
    val u = Math.min(ph.toFloat(), pw * 9f / 16f) / 100f
    val w = pw / 100f

    val home = str(m, "home")
    val away = str(m, "away")
    val hl = str(m, "hl")
    val al = str(m, "al")
    val hp = str(m, "hp")
    val ap = str(m, "ap")
    private val hc = BigColors.teamPair(home, str(m, "hc"), str(m, "hc2"), str(m, "hcol"), str(m, "hcol2"))
    private val ac = BigColors.teamPair(away, str(m, "ac"), str(m, "ac2"), str(m, "acol"), str(m, "acol2"))
    val c1 = hc.first
    val c1b = hc.second
    val c2 = ac.first
    val c2b = ac.second
    val derby = m.optBoolean("derby")
    private val lc = BigColors.leagueColors(str(m, "league"), derby)
    val league = up(str(m, "league"))
    // derby wins over nat, as in BigArenaView
    val kick = if (derby) "BÜYÜK DERBİ" else if (m.optBoolean("nat")) "MİLLİ MAÇ" else "AVRUPA GECESİ"
    // "ll" wins; otherwise by league name, unknown leagues by the derby flag
    val llogo = str(m, "ll").ifEmpty {
        when (str(m, "league")) {
            "Şampiyonlar Ligi", "Şampiyonlar Ligi Eleme" -> "/logo/l-2.png?v=2"
            "Avrupa Ligi" -> "/logo/l-2310.png?v=2"
            "Konferans Ligi" -> "/logo/l-20296.png?v=2"
            "Süper Lig" -> "/logo/l-18.png?v=2"
            else -> if (derby) "/logo/l-18.png?v=2" else "/logo/l-2.png?v=2"
        }
    }
    val venue = str(m, "venue")
    val tm = str(d, "tm")
    // kick-off time in epoch ms
    val ts = d.optLong("ts")
    val dayTxt = str(d, "dayTxt")
    val dayName = str(d, "dayName")
    val note = str(cfg, "note")
    // Icons cycle by the count already added, so skipped entries do not shift them.
    val infos: List<String> = ArrayList<String>().also { l ->
        val a = cfg.optJSONArray("info") ?: return@also
        val icons = listOf("📍", "🎮", "💨")
        for (i in 0 until a.length()) { val x = a.optString(i); if (x.isNotEmpty() && x != "null") l.add("${icons[l.size % 3]} $x") }
    }
    val brandLogo = s.raw.optJSONObject("brand")?.let { str(it, "logo") } ?: ""

    fun up(t: String): String = t.uppercase(trTR)

    fun lp(w: Int, h: Int): LinearLayout.LayoutParams = LinearLayout.LayoutParams(w, h)

    fun flp(w: Int, h: Int, g: Int): FrameLayout.LayoutParams = FrameLayout.LayoutParams(w, h, g)

    /**
     * Sizes are raw pixels (already u-based). Text is bold; heavy adds fake bold on top.
     */
    fun tv(t: String, size: Float, color: Int, heavy: Boolean = false, spacing: Float = 0f, italic: Boolean = false): TextView = FitText(ctx).apply {
        text = t; includeFontPadding = false; setTextColor(color); setTextSize(TypedValue.COMPLEX_UNIT_PX, size); letterSpacing = spacing
        typeface = Typeface.create(Typeface.DEFAULT, if (italic) Typeface.BOLD_ITALIC else Typeface.BOLD); paint.isFakeBoldText = heavy
    }

    fun img(url: String, type: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER): ImageView =
        ImageView(ctx).apply { scaleType = type; load(NativeEnv.url(url)) { crossfade(false) } }

    /**
     * The logo at scale·size, or without a logo the initials on a disc of the team colour.
     */
    @Suppress("UNCHECKED_CAST")
    fun crest(logo: String, name: String, color: Int, size: Int, scale: Float = 0.74f): View {
        val f = FrameLayout(ctx)
        val sz = (size * scale).toInt()
        if (logo.isNotEmpty()) { f.addView(img(logo), flp(sz, sz, Gravity.CENTER)); return f }
        val initials = name.trim().split("\\s+".toRegex()).filter { it.isNotEmpty() }.let { n -> if (n.size > 1) n.take(2).joinToString("", transform = ValueMapper(2) as (String) -> CharSequence) else (n.firstOrNull() ?: "?").take(3) }
        val disc = FrameLayout(ctx).apply { background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(BigColors.mix(color, Color.argb(255, 8, 12, 24), 0.35f)) } }
        disc.addView(tv(up(initials), size * 0.32f, Color.WHITE, heavy = true).apply { gravity = Gravity.CENTER }, flp(WRAP, WRAP, Gravity.CENTER))
        f.addView(disc, flp(sz, sz, Gravity.CENTER))
        return f
    }

    /**
     * A lit disc of d with the crest inside and a ring of ringW·u; the glow box is box·d.
     */
    fun orb(d: Int, color: Int, color2: Int, crest: View, ring: Int, ringW: Float, box: Float = 1.5f): View {
        val f = FrameLayout(ctx)
        val g = View(ctx).apply { background = GradientDrawable().apply { shape = GradientDrawable.OVAL; gradientType = GradientDrawable.RADIAL_GRADIENT; gradientRadius = d * 0.8f; colors = intArrayOf(BigColors.al(color, 0.9f), BigColors.al(color2, 0.5f), Color.TRANSPARENT) } }
        val b = (box * d).toInt()
        f.addView(g, flp(b, b, Gravity.CENTER))
        val disc = FrameLayout(ctx).apply { background = GradientDrawable().apply { shape = GradientDrawable.OVAL; gradientType = GradientDrawable.RADIAL_GRADIENT; gradientRadius = d * 0.75f; setGradientCenter(0.35f, 0.26f); colors = intArrayOf(Color.argb(56, 255, 255, 255), BigColors.mix(color, Color.argb(230, 8, 12, 24), 0.58f), Color.argb(250, 4, 6, 14)); setStroke(Math.max(1, (u * ringW).toInt()), ring) } }
        disc.addView(crest, flp(d, d, Gravity.CENTER))
        f.addView(disc, flp(d, d, Gravity.CENTER))
        return f
    }

    // Names over 13 characters use the smaller size, as in the arena podium.
    fun name(t: String): TextView {
        val long = t.length > 13
        return tv(up(t), Math.min(if (long) 4.0f * u else 5.2f * u, if (long) 2.4f * w else 3.1f * w), Color.WHITE, heavy = true).apply {
            gravity = Gravity.CENTER; maxLines = 2; ellipsize = TextUtils.TruncateAt.END; setShadowLayer(0.5f * u, 0f, 0.4f * u, Color.BLACK)
        }
    }

    /**
     * Adds a full-size vertical column to v and returns it with its weighted content part.
     */
    fun column(padX: Float = 4f, padTop: Float = 2.2f): Pair<LinearLayout, LinearLayout> {
        val inner = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val content = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; setPadding((padX * w).toInt(), (padTop * u).toInt(), (padX * w).toInt(), 0) }
        inner.addView(content, lp(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply { weight = 1f })
        v.addView(inner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return Pair(inner, content)
    }

    // brand, then the league logo with the league name (or the mode label) in the league colours
    fun top(brand: Boolean = true): View {
        val t = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        if (brand) t.addView(brand(), brandLp())
        val bar = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding((2.4f * w).toInt(), (0.6f * u).toInt(), (2.4f * w).toInt(), (0.6f * u).toInt())
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(BigColors.mix(lc.first, Color.argb(242, 14, 20, 38), 0.68f), Color.argb(250, 6, 9, 18))).apply { cornerRadius = 0.8f * u; setStroke(Math.max(1, (0.22f * u).toInt()), lc.second) }
        }
        val ls = (4.4f * u).toInt()
        bar.addView(img(llogo), lp(ls, ls))
        bar.addView(tv(league.ifEmpty { kick }, 2.7f * u, BigColors.mix(Color.WHITE, lc.second, 0.7f), heavy = true, spacing = 0.26f).apply { isSingleLine = true }, lp(WRAP, WRAP).apply { leftMargin = (1.4f * w).toInt() })
        t.addView(bar, lp(WRAP, WRAP).apply { topMargin = (0.6f * u).toInt() })
        return t
    }

    /**
     * The footer bar with the note and the info line; without either it is a small spacer.
     */
    @Suppress("UNCHECKED_CAST")
    fun end(serif: Boolean = false): View {
        val b = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        if (note.isEmpty() && infos.isEmpty()) { b.minimumHeight = (1.4f * u).toInt(); return b }
        b.setBackgroundColor(Color.argb(184, 0, 0, 0))
        b.setPadding((3 * w).toInt(), (1.2f * u).toInt(), (3 * w).toInt(), (1.4f * u).toInt())
        val face = Typeface.create(if (serif) Typeface.SERIF else Typeface.DEFAULT, Typeface.BOLD)
        if (note.isNotEmpty()) b.addView(tv(note, 3f * u, Color.WHITE).apply { gravity = Gravity.CENTER; typeface = face })
        if (infos.isNotEmpty()) b.addView(
            tv(infos.joinToString("        ", transform = ContextStringAction(this, 0) as (String) -> CharSequence), 2.3f * u, Color.WHITE, spacing = 0.06f).apply { gravity = Gravity.CENTER; typeface = face },
            lp(WRAP, WRAP).apply { topMargin = (0.5f * u).toInt() })
        return b
    }

    fun dayPill(): View = tv(up(dayTxt), 2.6f * u, Color.parseColor("#1a110a"), spacing = 0.06f).apply {
        isSingleLine = true
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#f4c04f"), Color.parseColor("#c98d22"))).apply { cornerRadius = 0.8f * u }
        setPadding((3 * w).toInt(), (0.7f * u).toInt(), (3 * w).toInt(), (0.7f * u).toInt())
    }

    // The brand logo, if present, replaces the brand name text.
    fun brand(): View = if (brandLogo.isNotEmpty()) img(brandLogo) else tv(up(s.brandName), 3f * u, Color.WHITE).apply { letterSpacing = 0.24f }

    fun brandLp(h: Float = 9f): LinearLayout.LayoutParams = if (brandLogo.isNotEmpty()) lp((40 * w).toInt(), (h * u).toInt()) else lp(WRAP, WRAP)

    companion object {
        @JvmStatic fun upperCase(k: BigCtx, t: String): String = k.up(t)

        @JvmStatic fun firstChar(t: String): String = t.take(1)
    }
}
