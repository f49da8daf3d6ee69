/*
 * Builds a full-screen match-info screen from a JSON payload and a TvState, and rebuilds the whole
 * child tree whenever the data or the view size changes. bind stores the payload and builds at
 * once only if the view already has a size. Otherwise onSizeChanged builds later from the stored
 * fields, so either order of bind and layout ends in a build. buildFor reads cfg.style: "arena" is
 * laid out inline, eight named styles go to builder functions through a BigCtx, and any other
 * value, including "uyum", goes to buildUyum. All sizes come from vh/vw units taken from the 16:9
 * area of the view. The single optional tick runnable is kept in tickRun, and it is cancelled on
 * every rebuild and on detach.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.load
import com.belsarex.tv.data.model.TvState
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * Büyük ekran bilgi temaları: "arena" ve "uyum" burada yerel View/Canvas ile çizilir,
 * diğer stiller BigStyles içindeki kurucu fonksiyonlara BigCtx ile devredilir.
 */
class BigArenaView(context: Context) : FrameLayout(context) {

    private var data: JSONObject? = null   // view'ın ihtiyaç duyduğu alanlar
    /**
     * Kept alongside data. onSizeChanged rebuilds only when both are set, so a size change before
     * the first bind draws nothing.
     */
    private var state: TvState? = null
    /**
     * The Turkish locale makes uppercase map i to İ, so "istanbul" becomes "İSTANBUL" and not
     * "ISTANBUL".
     */
    private val trTR = Locale("tr", "TR")

    fun bind(d: JSONObject, s: TvState) {
        data = d
        state = s
        // When the view is not yet measured (width or height 0), the build is left to
        // onSizeChanged, which reads the stored data and state. On a measured view, each new bind
        // rebuilds immediately.
        if (width > 0 && height > 0) buildFor(d, s)
    }

    /**
     * Removing the posted tick and clearing tickRun stops a runnable from reposting itself on a
     * view that has left the window.
     */
    override fun onDetachedFromWindow() { tickRun?.let { removeCallbacks(it) }; tickRun = null; super.onDetachedFromWindow() }

    /**
     * The one tick runnable currently posted, or null. startTick sets it; the runnable clears it
     * when the view is not shown; buildFor and onDetachedFromWindow clear it as well.
     */
    private var tickRun: Runnable? = null
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val d = data
        val s = state
        // Every child size is derived from width and height, so any non-zero size change rebuilds
        // the whole tree once the view is bound.
        if (d != null && w > 0 && h > 0 && s != null) buildFor(d, s)
    }

    /**
     * Returns "" for a missing key, a JSON null, or the literal text "null". So {"a":null} and
     * {"a":"null"} both give "", and every caller can test for emptiness alone.
     */
    private fun str(o: JSONObject, k: String): String = if (o.isNull(k)) "" else o.optString(k).let { if (it == "null") "" else it }

    /**
     * Replaces the alpha channel with a 0..1 fraction of 255, truncated. The colour's own alpha is
     * ignored. For example, a = 0.65 gives alpha 165 (165.75 truncated).
     */
    private fun al(c: Int, a: Float): Int = Color.argb((a * 255).toInt(), Color.red(c), Color.green(c), Color.blue(c))

    // a'dan b'ye t oranında kanal kanal karışım
    private fun mix(a: Int, b: Int, t: Float): Int {
        // u is the weight of a, so t = 0 returns a and t = 1 returns b. Each channel is truncated.
        // For example, mix(white, black, 0.7) gives red 255 × 0.3 = 76.5, which becomes 76.
        val u = 1 - t
        return Color.argb(
            (Color.alpha(b) * t + Color.alpha(a) * u).toInt(),
            (Color.red(b) * t + Color.red(a) * u).toInt(),
            (Color.green(b) * t + Color.green(a) * u).toInt(),
            (Color.blue(b) * t + Color.blue(a) * u).toInt()
        )
    }

    /**
     * The unchecked casts below turn helper objects into function types for S and for Poly's point
     * builders.
     */
    @Suppress("UNCHECKED_CAST")
    private fun buildFor(d: JSONObject, s: TvState) {
        // Every build starts from an empty view. Without this, each rebuild would stack a new set
        // of layers over the old ones.
        removeAllViews()
        // Any pending tick is dropped before a builder runs, because a delegated builder may start
        // its own tick through startTick and the removed views must not be driven on.
        tickRun?.let { removeCallbacks(it) }; tickRun = null
        // A missing cfg or style yields "", which falls to the else branch, so buildUyum is the
        // default theme.
        val style = d.optJSONObject("cfg")?.optString("style") ?: ""
        if (style != "arena") {
            // Delegated builders receive this view, the payload and the state together through
            // BigCtx.
            val ctx = BigCtx(this, d, s)
            when (style) {
                "stadyum" -> buildStadyum(ctx); "bant" -> buildBant(ctx); "sayac" -> buildSayac(ctx)
                "poster" -> buildPoster(ctx); "duello" -> buildDuello(ctx); "turnuva" -> buildTurnuva(ctx)
                "matchday" -> buildMatchday(ctx); "neonarena" -> buildNeon(ctx)
                else -> buildUyum(d, s)
            }
            // Posted to the view's message queue, so it runs after the chosen builder has
            // returned. "uyum" reaches here through the else branch, so it gets this post as well
            // as the one buildUyum makes itself. The arena path below posts none.
            post(ArenaRunnable(this, 1)); return
        }
        // Without a match object, the arena path returns after the clearing above and leaves the
        // view empty.
        val m = d.optJSONObject("m") ?: return   // maç
        // A missing cfg counts as empty, so the note falls back to its default text and no info
        // line is shown.
        val cfg = d.optJSONObject("cfg") ?: JSONObject()
        val W = width.toFloat(); val H = height.toFloat()
        // 16:9 hizası: birimler ekranın 16:9 alanına göre hesaplanır
        val vh = Math.min(H, W * 9f / 16f) / 100f
        // Worked example: at 1920×1080, vh = min(1080, 1080)/100 = 10.8 and vw = 19.2. At
        // 1440×1080, vh = min(1080, 810)/100 = 8.1. Height-based sizes therefore shrink on screens
        // narrower than 16:9.
        val vw = W / 100f
        // S is applied to the brand name, league name, day text, and the team names and initials
        // inside podium.
        val S: (String) -> String = ArenaStringAction(this, 0) as (String) -> String   // Türkçe büyük harf

        fun leagueLogo(m: JSONObject): String {
            // An explicit "ll" value always wins. Otherwise a fixed path is chosen by league name,
            // and an unlisted league is chosen by the derby flag.
            str(m, "ll").let { if (it.isNotEmpty()) return it }
            return when (str(m, "league")) {
                "Şampiyonlar Ligi", "Şampiyonlar Ligi Eleme" -> "/logo/l-2.png?v=2"
                "Avrupa Ligi" -> "/logo/l-2310.png?v=2"
                "Konferans Ligi" -> "/logo/l-20296.png?v=2"
                "Süper Lig" -> "/logo/l-18.png?v=2"
                else -> if (m.optBoolean("derby")) "/logo/l-18.png?v=2" else "/logo/l-2.png?v=2"
            }
        }

        // takım renkleri
        val hc = BigColors.teamPair(str(m, "home"), str(m, "hc"), str(m, "hc2"), str(m, "hcol"), str(m, "hcol2"))
        // Each pair's first colour is the team's main tint and its second is the accent; both go
        // to Glow and podium.
        val ac = BigColors.teamPair(str(m, "away"), str(m, "ac"), str(m, "ac2"), str(m, "acol"), str(m, "acol2"))
        // lg.first tints backgrounds, and lg.second serves as the stroke and accent text colour
        // throughout the arena layout.
        val lg = BigColors.leagueColors(str(m, "league"), m.optBoolean("derby"))
        // An empty league gives "", and the title at the band then shows modeLab instead.
        val leagueName = S(str(m, "league"))
        // derby is checked before nat, so a match flagged both ways shows "BÜYÜK DERBİ".
        val modeLab = if (m.optBoolean("derby")) "BÜYÜK DERBİ" else if (m.optBoolean("nat")) "MİLLİ MAÇ" else "AVRUPA GECESİ"
        val dayTxt = d.optString("dayTxt"); val tm = d.optString("tm"); val leagueLogoUrl = leagueLogo(m)
        // The gold colour strokes each podium's logo ring and its name plate.
        val gold = Color.parseColor("#ffe08a")

        // ── zemin görseli ──
        val bg = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP; load(NativeEnv.url("/site/bg-arena.jpg")) { crossfade(false) } }
        // Layers draw in the order they are added: photo, dark tint, Glow, and finally the content
        // added at the end of this method.
        addView(bg, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // An alpha of 120/255 (about 47 %) dims the photo so the glow and text stand out.
        val dark = View(context).apply { setBackgroundColor(Color.argb(120, 3, 5, 12)) }
        addView(dark, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // glow radial katmanları (lig + iki takım renginde)
        val glow = Glow(context, lg.first, lg.second, hc.first, hc.second, ac.first, ac.second)
        addView(glow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // ── içerik katmanı (tam ekran) ──
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; setPadding((4*vw).toInt(), (2.2f*vh).toInt(), (4*vw).toInt(), (2.4f*vh).toInt()) }

        // 1) ÜST MARKA: logo veya brandName
        val topBar = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // A missing brand object or logo gives "", and the uppercased brand name is shown as text
        // instead.
        val bl = s.raw.optJSONObject("brand")?.let { str(it, "logo") } ?: ""
        if (bl.isNotEmpty()) { topBar.addView(ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(bl)) { crossfade(false) } }, LinearLayout.LayoutParams((vw*40).toInt(), (vh*9).toInt())) }
        else { topBar.addView(textView(S(s.brandName), 3*vh, Color.WHITE).apply { letterSpacing = 0.24f }) }

        // 2) başlık bandı: iki yanda lig logosu, ortada lig adı / mod ve mekan · gün (uçları sivri altıgen)
        val cut = 2.2f*vh
        // The cut is added to the horizontal padding so the logos sit inside the pointed ends. The
        // fill's top colour is 68 % of the way from the league tint to dark navy, so it stays
        // mostly dark.
        val bar = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding((4.2f*vw).toInt() + cut.toInt(), (vh*0.75f).toInt(), (4.2f*vw).toInt() + cut.toInt(), (vh*0.75f).toInt()); background = Poly(FactorIntPairFunction(0, cut) as (Int, Int) -> FloatArray, mix(lg.first, Color.argb(242, 14, 20, 38), 0.68f), Color.argb(250, 6, 9, 18), lg.second, 0.22f*vh) }
        // The same league logo is placed at both ends of the band, 4.4vh square.
        bar.addView(logo(leagueLogoUrl), LinearLayout.LayoutParams((vh*4.4f).toInt(), (vh*4.4f).toInt()))
        val ttl = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // The title colour sits 70 % of the way from white toward the league accent.
        ttl.addView(textView(if (leagueName.isNotEmpty()) leagueName else modeLab, 2.7f*vh, mix(Color.WHITE, lg.second, 0.7f)).apply { letterSpacing = 0.26f })
        // Gives "venue · day" when a venue exists, otherwise the day text alone.
        val sub = str(m, "venue").let { if (it.isNotEmpty()) "$it · $dayTxt" else dayTxt }
        ttl.addView(textView(sub, 1.65f*vh, Color.parseColor("#d6e4ff")).apply { letterSpacing = 0.22f }, LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = (vh*0.15f).toInt() })
        bar.addView(ttl, LinearLayout.LayoutParams(WRAP, WRAP).apply { leftMargin = (1.8f*vw).toInt(); rightMargin = (1.8f*vw).toInt() })
        bar.addView(logo(leagueLogoUrl), LinearLayout.LayoutParams((vh*4.4f).toInt(), (vh*4.4f).toInt()))
        topBar.addView(bar, LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = (vh*0.6f).toInt() })
        content.addView(topBar, LinearLayout.LayoutParams(MATCH, WRAP))

        // 3) KARTLAR (flex-grow) + KASA
        val grid = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        // Both cards pass an empty eyebrow, so podium skips its eyebrow line. The home card uses
        // the "hl" logo and the "hp" photo.
        val cardL = podium(S, vh, vw, gold, "", str(m,"home"), str(m,"hl"), str(m,"hp"), hc.first, hc.second)
        // A zero width with weight 1 on both cards makes them split the space left beside the
        // centre block equally.
        grid.addView(cardL, LinearLayout.LayoutParams(0, WRAP, 1f).apply { rightMargin = (vw*2).toInt() })
        // orta blok: lig logolu daire, VS rozeti, kasa
        val center = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // The circle diameter is 26vh; at vh 10.8 it is 280 px (280.8 truncated).
        val vsD = (vh * 26).toInt()
        val vsp = FrameLayout(context)
        // arka plan: radyal dairesel gradyan, lig rengi kenarlık
        vsp.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; gradientType = GradientDrawable.RADIAL_GRADIENT; gradientRadius = vsD*0.75f; setGradientCenter(0.35f, 0.25f); setColors(intArrayOf(mix(lg.first, Color.argb(245,20,26,44), 0.45f), Color.argb(250,10,14,26), Color.parseColor("#04060c"))); setStroke(maxOf(1,(vh*0.34f).toInt()), lg.second) }
        val lglogo = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(leagueLogoUrl)) { crossfade(false) } }
        // The league logo fills 80 % of the circle, leaving room for the stroke and the gradient
        // edge.
        vsp.addView(lglogo, FrameLayout.LayoutParams((vsD*0.80f).toInt(), (vsD*0.80f).toInt(), Gravity.CENTER))
        center.addView(vsp, LinearLayout.LayoutParams(vsD, vsD))
        val vsBadge = textView("VS", 3*vh, Color.parseColor("#140d04")).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC); letterSpacing = 0.14f }
        // The corner radius is far larger than the badge height, so both ends are drawn fully
        // round.
        vsBadge.background = android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TL_BR, intArrayOf(Color.parseColor("#fff0b8"), Color.parseColor("#dfa028"), Color.parseColor("#874c04"))).apply { cornerRadius = vh*99f; setStroke(maxOf(1,(vh*0.2f).toInt()), Color.WHITE) }
        vsBadge.setPadding((vw*2.2f).toInt(), (vh*0.45f).toInt(), (vw*2.2f).toInt(), (vh*0.45f).toInt())
        center.addView(vsBadge, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin=(vh*1.4f).toInt() })
        // KASA: yuvarlak köşeli kutu, dev saat ve altında gün
        val kasa = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
            background = android.graphics.drawable.GradientDrawable().apply { setColor(Color.argb(235,6,10,20)); cornerRadius = vh*1.4f; setStroke(maxOf(1,(vh*0.18f).toInt()), al(lg.second, 0.65f)) }
            setPadding((vw*0.6f).toInt(), (vh*0.9f).toInt(), (vw*0.6f).toInt(), (vh*0.9f).toInt()) }
        // The clock is kept on one centred line, with a warm glow shadow of radius 2vh.
        val timeTv = textView(tm, 5.4f*vh, Color.WHITE).apply { setSingleLine(true); gravity = Gravity.CENTER; setShadowLayer(vh*2f, 0f, 0f, Color.argb(140,255,210,100)) }
        kasa.addView(timeTv, LinearLayout.LayoutParams(MATCH, WRAP))
        val dayRow = textView(S(dayTxt), vh*2f, lg.second).apply { setSingleLine(true); letterSpacing = 0.1f }
        kasa.addView(dayRow, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin=(vh*0.3f).toInt() })
        // kasa genişliği = daire çapı * 1.15
        center.addView(kasa, LinearLayout.LayoutParams((vsD*1.15f).toInt(), WRAP).apply { topMargin = (vh*1.4f).toInt() })
        grid.addView(center, LinearLayout.LayoutParams(WRAP, WRAP))
        val cardA = podium(S, vh, vw, gold, "", str(m,"away"), str(m,"al"), str(m,"ap"), ac.first, ac.second)
        grid.addView(cardA, LinearLayout.LayoutParams(0, WRAP, 1f).apply { leftMargin = (vw*2).toInt() })
        // Height 0 with weight 1 gives the grid all vertical space left between the top band and
        // the note box.
        content.addView(grid, LinearLayout.LayoutParams(MATCH, 0, 1f))

        // 4) not kutusu (2.8vh beyaz) + bilgi satırı (2vh, lig rengi)
        val note = str(cfg, "note").let { if (it.isNotEmpty()) it else "REZERVASYON YAPTIRMAYI UNUTMAYIN!" }
        val res = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; setPadding((3*vw).toInt(), (vh*0.9f).toInt(), (3*vw).toInt(), (vh*0.9f).toInt()); background = Poly(IntPairFunction(2) as (Int, Int) -> FloatArray, Color.argb(250,12,18,34), Color.argb(250,8,12,24), al(lg.second, 0.8f), 0.22f*vh) }
        val rt = textView(note, 2.8f*vh, Color.WHITE).apply { gravity = Gravity.CENTER; setShadowLayer(vh, 0f, 0.3f*vh, Color.BLACK) }
        res.addView(rt)
        val infoRaw = cfg.optJSONArray("info")
        val icons = listOf("📍","🎮","💨")
        // parts holds the formatted info entries. For example, ["A", "", "B", "C", "D"] gives "📍
        // A", "🎮 B", "💨 C", "📍 D".
        val parts = mutableListOf<String>()
        // Icons cycle by the count of parts already added, not by array index, so skipped empty
        // and null entries do not shift the icons.
        if (infoRaw != null) { for (i in 0 until infoRaw.length()) { val x = infoRaw.optString(i); if (x.isNotEmpty() && x != "null") parts.add("${icons[parts.size%3]} $x") } }
        // The info line is added only when at least one entry survived. In arena the entries are
        // shown as given, without S.
        if (parts.isNotEmpty()) {
            val info = textView(parts.joinToString("      "), 2f*vh, lg.second).apply { gravity = Gravity.CENTER }
            res.addView(info, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin = (vh*0.4f).toInt() })
        }
        // The note box is 88 % of the full width, not of the 16:9 area.
        content.addView(res, LinearLayout.LayoutParams((W*0.88f).toInt(), WRAP))

        // Added last, so the content draws above the photo, the tint and the Glow layer.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The crossfade is turned off for every image load in this view.
     */
    private fun logo(url: String): ImageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(url)) { crossfade(false) } }
    /**
     * The value passed as sp is applied in pixels (COMPLEX_UNIT_PX). vh-based sizes therefore map
     * one to one and ignore the user's font scale.
     */
    private fun textView(t: String, sp: Float, color: Int, bold: Boolean = true): TextView = FitText(context).apply { text = t; includeFontPadding = false; setTextColor(color); setTextSize(TypedValue.COMPLEX_UNIT_PX, sp); typeface = Typeface.create(Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL) }

    /**
     * Replaces any earlier tick. The first run is 1 s later; after that f() picks the period: true
     * means 1 s, false means 30 s. The loop stops for good once the view is not shown, and tickRun
     * is cleared so a later startTick begins fresh.
     */
    internal fun startTick(f: () -> Boolean) { tickRun?.let { removeCallbacks(it) }; val r = object: Runnable { override fun run() { if (!isShown) { tickRun = null; return }; val fast = f(); postDelayed(this, if (fast) 1000L else 30_000L) } }; tickRun = r; postDelayed(r, 1000L) }

    companion object {
        /** Bu stil BigArenaView tarafından çizilebiliyor mu */
        fun supports(style: String) = style in listOf("arena","uyum","stadyum","bant","sayac","poster","duello","turnuva","matchday","neonarena")

        /**
         * Only requests a new layout; relayoutUyum below does the same.
         */
        @JvmStatic fun relayoutBuild(v: BigArenaView) { v.requestLayout() }

        /**
         * Same body as toUpperText: uppercase with the view's Turkish locale.
         */
        @JvmStatic fun toUpperTr(v: BigArenaView, t: String): String = t.uppercase(v.trTR)

        /**
         * Six points with pointed ends at mid-height. With cut 20, pw 200, ph 60: (20,0) (180,0)
         * (200,30) (180,60) (20,60) (0,30).
         */
        @JvmStatic fun hexPoints(cut: Float, pw: Int, ph: Int): FloatArray = floatArrayOf(cut, 0f, pw - cut, 0f, pw.toFloat(), ph / 2f, pw - cut, ph.toFloat(), cut, ph.toFloat(), 0f, ph / 2f)

        /**
         * The four corners of the full bounds, clockwise from the top-left.
         */
        @JvmStatic fun rectPoints(pw: Int, ph: Int): FloatArray = floatArrayOf(0f, 0f, pw.toFloat(), 0f, pw.toFloat(), ph.toFloat(), 0f, ph.toFloat())

        @JvmStatic fun toUpperText(v: BigArenaView, t: String): String = t.uppercase(v.trTR)

        /**
         * The top edge runs to 57 % of the width and the bottom edge to 43 %, giving a slanted
         * right side.
         */
        @JvmStatic fun leftPanelPoints(pw: Int, ph: Int): FloatArray = floatArrayOf(0f, 0f, 0.57f*pw, 0f, pw*0.43f, ph.toFloat(), 0f, ph.toFloat())

        /**
         * Mirrors leftPanelPoints: the two panels share the diagonal from (0.57w, 0) to (0.43w,
         * h), so together they cover the bounds.
         */
        @JvmStatic fun rightPanelPoints(pw: Int, ph: Int): FloatArray = floatArrayOf(0.57f*pw, 0f, pw.toFloat(), 0f, pw.toFloat(), ph.toFloat(), 0.43f*pw, ph.toFloat())

        @JvmStatic fun relayoutUyum(v: BigArenaView) { v.requestLayout() }

        // keeps the first character (the podium initials)
        @JvmStatic fun firstChar(t: String): String = t.take(1)

        /**
         * A trapezoid inset by cut only along the top. With cut 16, pw 300, ph 80: (16,0) (284,0)
         * (300,80) (0,80).
         */
        @JvmStatic fun slantPoints(cut: Float, pw: Int, ph: Int): FloatArray = floatArrayOf(cut, 0f, pw - cut, 0f, pw.toFloat(), ph.toFloat(), 0f, ph.toFloat())
    }

    // ── UYUM tema ──
    @Suppress("UNCHECKED_CAST")
    private fun buildUyum(d: JSONObject, s: TvState) {
        // Reached only from buildFor, after the views were removed and the tick cancelled. Without
        // a match object it leaves the view empty.
        val m = d.optJSONObject("m") ?: return
        val cfg = d.optJSONObject("cfg") ?: JSONObject()
        val W = width.toFloat(); val H = height.toFloat()
        // Same 16:9-based units as the arena theme.
        val vh = Math.min(H,W*9f/16f)/100f; val vw = W/100f
        val S: (String) -> String = ArenaStringAction(this, 1) as (String) -> String
        // Accepts exactly six hex digits, with or without a leading "#". So "#1a2b3c" and "1a2b3c"
        // parse, while "#abc", eight-digit values and colour names give null and fall back to the
        // defaults below.
        fun c(v:String):Int? = v.removePrefix("#").let {
            if (Pattern.compile("^[0-9a-fA-F]{6}$").matcher(it).matches()) Color.parseColor("#$it") else null
        }
        val hc = c(str(m,"hc")) ?: Color.parseColor("#12307f")
        val ac = c(str(m,"ac")) ?: Color.parseColor("#2c2c30")
        val gold = Color.parseColor("#f4c04f")
        val dark = Color.parseColor("#0a0a0c")
        // Same value as dark. bg fills the view itself, and dark is the lower colour of the two
        // team halves.
        val bg = Color.parseColor("#0a0a0c")
        val dayTxt = d.optString("dayTxt"); val tm = d.optString("tm")
        // The background is set on this view, not on a child, so it lies under every layer added
        // below.
        setBackgroundColor(bg)
        // zemin: takım renklerinde iki eğik yarı, aşağı doğru koyulaşır
        addView(View(context).apply { background = Poly(IntPairFunction(0) as (Int, Int) -> FloatArray, hc, dark, 0, 0f) }, LayoutParams(MATCH,MATCH))
        // The away half is added after the home half, so it draws over the home half wherever the
        // two overlap.
        addView(View(context).apply { background = Poly(IntPairFunction(1) as (Int, Int) -> FloatArray, ac, dark, 0, 0f) }, LayoutParams(MATCH,MATCH))
        // vinyet üst/alt
        addView(object: android.view.View(context) { private val p = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG); override fun onDraw(c: android.graphics.Canvas) { val w=width.toFloat(); val h=height.toFloat(); run { c.save(); c.translate(w/2f, 0f); c.scale(1f, h*0.45f/(w/2f)); p.shader = android.graphics.RadialGradient(0f,0f,w/2f, intArrayOf(Color.argb(56,255,255,255),Color.TRANSPARENT), floatArrayOf(0f,0.7f), android.graphics.Shader.TileMode.CLAMP); c.drawCircle(0f,0f,w/2f,p); c.restore() }; run { c.save(); c.translate(w/2f, h); c.scale(1f, h*0.6f/w); p.shader = android.graphics.RadialGradient(0f,0f,w, intArrayOf(Color.argb(217,0,0,0),Color.TRANSPARENT), floatArrayOf(0f,0.7f), android.graphics.Shader.TileMode.CLAMP); c.drawCircle(0f,0f,w,p); c.restore() } } }, LayoutParams(MATCH,MATCH))

        // takım görselleri: fotoğraf varsa altta, logosu soluk olarak üstte; fotoğraf yoksa yalnız logo
        fun addImgs(cKey:String, pKey:String, left: Boolean) {
            // With a photo, the photo fills 46 % × 78 % of the view at the bottom corner on its
            // side. The club logo, at 28 % alpha, is drawn over it at the top, with a −4vh margin
            // so it rises past the top edge. Without a photo, the logo is 31vh square, 22 % down
            // and 7 % in from the side.
            val photo = str(m,pKey); val club = str(m,cKey)
            if (photo.isNotEmpty()) {
                val iv = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_END; load(NativeEnv.url(photo)) { crossfade(false) } }
                addView(iv, FrameLayout.LayoutParams((W*0.46f).toInt(),(H*0.78f).toInt(), (if (left) Gravity.START else Gravity.END) or Gravity.BOTTOM))
                if (club.isNotEmpty()) addView(ImageView(context).apply { alpha = 0.28f; scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(club)) { crossfade(false) } }, FrameLayout.LayoutParams((46*vh).toInt(),(46*vh).toInt(), (if (left) Gravity.START else Gravity.END) or Gravity.TOP).apply { topMargin = (-4*vh).toInt() })
            } else if (club.isNotEmpty()) {
                addView(ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(club)) { crossfade(false) } }, FrameLayout.LayoutParams((31*vh).toInt(),(31*vh).toInt(), (if (left) Gravity.START else Gravity.END) or Gravity.TOP).apply { topMargin=(H*0.22f).toInt(); val gx=(W*0.07f).toInt(); if (left) leftMargin=gx else rightMargin=gx })
            }
        }
        // Added before the content, so the text draws over the team images.
        addImgs("hl","hp",true); addImgs("al","ap",false)

        // ── içerik ──
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; setPadding((3*vw).toInt(),(2.4f*vh).toInt(),(3*vw).toInt(),0) }
        val top = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        val bl = s.raw.optJSONObject("brand")?.let { str(it,"logo") } ?: ""
        if (bl.isNotEmpty()) top.addView(ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(bl)) { crossfade(false) } }, LinearLayout.LayoutParams((vw*40).toInt(),(vh*9).toInt()))
        else top.addView(uyumTv(S(s.brandName),3f*vh,Color.parseColor("#ffe9a8")).apply { letterSpacing = 0.2f })
        val modeTxt = if (m.optBoolean("derby")) "BÜYÜK DERBİ" else if (m.optBoolean("nat")) "MİLLİ MAÇ" else "AVRUPA GECESİ"
        val modeT = uyumTv(modeTxt,8.6f*vh,Color.parseColor("#f2c14e")).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC); gravity = Gravity.CENTER; setShadowLayer(0.8f*vh, 0f, 0.5f*vh, Color.argb(200,0,0,0)) }
        top.addView(modeT, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin=(vh*1.4f).toInt() })
        // The league line is left out for derbies.
        if (!m.optBoolean("derby")) {
            top.addView(uyumTv(S(str(m,"league")),2.3f*vh,Color.parseColor("#ffe9a8")).apply { letterSpacing = 0.34f; gravity = Gravity.CENTER }, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin=(vh*0.8f).toInt() })
        }
        content.addView(top, LinearLayout.LayoutParams(MATCH,WRAP))
        // The weighted spacer pushes the lower block to the bottom of the view.
        content.addView(View(context), LinearLayout.LayoutParams(MATCH,0,1f)) // boşluk

        // alt blok: ev | VS | deplasman satırı, altında saat, gün, not ve bilgi satırı
        val outer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        // Both names have weight 1, so they split the row equally around the VS label.
        row.addView(nameText(S, vh, gold, str(m,"home")), LinearLayout.LayoutParams(0,WRAP,1f))
        val vs = uyumTv("VS",3.6f*vh,Color.WHITE).apply { alpha = 0.9f }
        row.addView(vs, LinearLayout.LayoutParams(WRAP,WRAP).apply { leftMargin=(2*vw).toInt(); rightMargin=(2*vw).toInt() })
        row.addView(nameText(S, vh, gold, str(m,"away")), LinearLayout.LayoutParams(0,WRAP,1f))
        outer.addView(row, LinearLayout.LayoutParams(MATCH,WRAP))
        val timeStr = "🕘 $tm"
        outer.addView(uyumTv(timeStr,8.4f*vh,Color.WHITE).apply { setShadowLayer(1f*vh,0f,0.4f*vh,Color.BLACK); setSingleLine(true) }, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin=(vh*1.3f).toInt() })
        outer.addView(uyumTv(S(dayTxt), 3f*vh,Color.parseColor("#1a110a")).apply { letterSpacing = 0.06f; setSingleLine(true); background = android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#f4c04f"), Color.parseColor("#c98d22"))).apply { cornerRadius = vh*0.8f }; setPadding((3*vw).toInt(),(vh*0.7f).toInt(),(3*vw).toInt(),(vh*0.7f).toInt()) }, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin=(vh*1.3f).toInt() })
        val note = str(cfg,"note")
        // Unlike arena, an empty note adds no box here. The box spans the full width W.
        if (note.isNotEmpty()) outer.addView(uyumTv(note,3.6f*vh,Color.WHITE).apply { gravity = Gravity.CENTER; background = android.graphics.drawable.ColorDrawable(Color.argb(153,0,0,0)); setPadding((3*vw).toInt(),(vh*1.3f).toInt(),(3*vw).toInt(),(vh*1.3f).toInt()) }, LinearLayout.LayoutParams(W.toInt(),WRAP).apply { topMargin=(vh*1.7f).toInt() })
        // bilgi satırı
        val infoRaw = cfg.optJSONArray("info")
        val icons = listOf("📍","🎮","💨")
        val parts = mutableListOf<String>()
        // Here each info entry also goes through S, unlike the arena info line.
        if (infoRaw != null) { for (i in 0 until infoRaw.length()) { val x = infoRaw.optString(i); if (x.isNotEmpty() && x != "null") parts.add("${icons[parts.size%3]} ${S(x)}") } }
        if (parts.isNotEmpty()) outer.addView(uyumTv(parts.joinToString("        "),2.5f*vh,Color.WHITE).apply { gravity = Gravity.CENTER; background = android.graphics.drawable.ColorDrawable(Color.argb(184,0,0,0)); setPadding((3*vw).toInt(),(vh*1.2f).toInt(),(3*vw).toInt(),(vh*1.4f).toInt()); letterSpacing = 0.06f }, LinearLayout.LayoutParams(W.toInt(),WRAP))
        else outer.addView(View(context), LinearLayout.LayoutParams(MATCH, (vh*1.4f).toInt()))
        content.addView(outer, LinearLayout.LayoutParams(MATCH,WRAP))
        addView(content, LayoutParams(MATCH,MATCH))
        // Posted after the build, so it runs once the new children are in place.
        post(ArenaRunnable(this, 0))
    }

    /**
     * The same construction as textView: the size is in pixels and the text is bold by default.
     */
    private fun uyumTv(t: String, sp: Float, color: Int, bold: Boolean = true): TextView = FitText(context).apply { text = t; includeFontPadding = false; setTextColor(color); setTextSize(TypedValue.COMPLEX_UNIT_PX, sp); typeface = Typeface.create(Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL) }
    /**
     * Names longer than 13 characters drop from 7vh to 5vh. They wrap to at most two lines and are
     * then ellipsized. "Galatasaray" (11 characters) stays at 7vh.
     */
    private fun nameText(S: (String) -> String, vh: Float, gold: Int, t: String): TextView = uyumTv(S(t), if (t.length>13) 5f*vh else 7f*vh, gold).apply { gravity = Gravity.CENTER; maxLines = 2; ellipsize = android.text.TextUtils.TruncateAt.END; setShadowLayer(1f*vh,0f,0.4f*vh,Color.BLACK) }

    // ── podium kart ──
    // S: Türkçe büyük harfe çevirir (isim ve baş harfler için).
    @Suppress("UNCHECKED_CAST")
    private fun podium(S: (String) -> String, vh: Float, vw: Float, gold: Int, eyebrow: String, name: String, logoStr: String, photo: String, c1: Int, c2: Int): LinearLayout {
        // The card stacks a picture area over a Poly name plate.
        val card = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // The ring is 33vh; at vh 10.8 it is 356 px (356.4 truncated).
        val ring = (33*vh).toInt()
        // fotoğraf; yoksa logo halkası, logo da yoksa baş harfler
        if (photo.isNotEmpty()) {
            // The photo takes the full card width and a height of 36vh.
            card.addView(ImageView(card.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(photo)) { crossfade(false) } }, LinearLayout.LayoutParams(MATCH, (36*vh).toInt()))
        } else {
            val wrap = FrameLayout(card.context)
            val br = View(card.context).apply {
                val g = android.graphics.drawable.GradientDrawable().apply { gradientType = android.graphics.drawable.GradientDrawable.RADIAL_GRADIENT; gradientRadius = ring*0.8f; setColors(intArrayOf(al(c1,0.9f), al(c2,0.5f), Color.TRANSPARENT)); shape=android.graphics.drawable.GradientDrawable.OVAL }
                background = g
            }
            // The soft disc is 1.55 times the ring and fades from 90 % c1 through 50 % c2 to
            // transparent.
            wrap.addView(br, FrameLayout.LayoutParams((ring*1.55f).toInt(), (ring*1.55f).toInt(), Gravity.CENTER))
            // A radial gradient offset toward the upper left, darkened 58 % toward navy, with a
            // gold stroke.
            val cir = FrameLayout(card.context).apply { background = android.graphics.drawable.GradientDrawable().apply { shape=android.graphics.drawable.GradientDrawable.OVAL; gradientType=android.graphics.drawable.GradientDrawable.RADIAL_GRADIENT; gradientRadius=ring*0.75f; setGradientCenter(0.35f,0.26f); setColors(intArrayOf(Color.argb(56,255,255,255), mix(c1, Color.argb(230,8,12,24), 0.58f), Color.argb(250,4,6,14))); setStroke(maxOf(1,(vh*0.36f).toInt()), gold) } }
            if (logoStr.isNotEmpty()) cir.addView(ImageView(card.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; load(NativeEnv.url(logoStr)) { crossfade(false) } }, FrameLayout.LayoutParams((ring*0.82f).toInt(),(ring*0.82f).toInt(), Gravity.CENTER))
            else { val initials = name.trim().split("\\s+".toRegex()).filter{it.isNotEmpty()}.let { w -> if (w.size>1) w.take(2).joinToString("", transform = ValueMapper(1) as (String) -> CharSequence) else (w.firstOrNull() ?: "?").take(3) }
                   cir.addView(uyumTv(S(initials), ring*0.32f, Color.WHITE).apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(WRAP,WRAP, Gravity.CENTER)) }
            wrap.addView(cir, FrameLayout.LayoutParams(ring, ring, Gravity.CENTER))
            // The wrap height is 1.2 times the ring, less than the 1.55 disc.
            card.addView(wrap, LinearLayout.LayoutParams(WRAP, (ring*1.2f).toInt()))
        }
        val body = LinearLayout(card.context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; setPadding((2*vw).toInt(),(1.1f*vh).toInt(), (2*vw).toInt(),(1.1f*vh).toInt()) }
        val bodyCut = 1.6f*vh
        // The plate's top colour is 52 % of the way from the team tint toward dark navy, with a
        // gold stroke of 0.22vh.
        body.background = Poly(FactorIntPairFunction(1, bodyCut) as (Int, Int) -> FloatArray, mix(c1, Color.argb(242,12,16,30), 0.52f), Color.argb(250,6,9,18), gold, 0.22f*vh)
        if (eyebrow.isNotEmpty()) body.addView(uyumTv(eyebrow, 1.45f*vh, mix(c2, Color.WHITE, 0.25f)).apply { letterSpacing = 0.26f })
        val long = name.length > 13
        // The size is the smaller of a vh-based and a vw-based value. At 1920×1080 a short name
        // gets min(56.16, 59.52) = 56.16 px. At 1440×1080 it gets min(42.12, 44.64) = 42.12 px.
        // Names over 13 characters use 4vh and 2.4vw instead.
        body.addView(uyumTv(S(name), minOf(if (long) 4.0f*vh else 5.2f*vh, if (long) 2.4f*vw else 3.1f*vw), Color.WHITE).apply { setSingleLine(true); ellipsize = android.text.TextUtils.TruncateAt.END; letterSpacing = 0.04f; setShadowLayer(0.5f*vh,0f,0.4f*vh, Color.argb(255,0,0,0)) }, LinearLayout.LayoutParams(WRAP,WRAP).apply { topMargin=(0.25f*vh).toInt() })
        card.addView(body, LinearLayout.LayoutParams(MATCH,WRAP).apply { topMargin = (1.4f*vh).toInt() })
        return card
    }

    /** Lig ve iki takım renginde radyal ışık katmanları, üst/alt koyulaşma ile. */
    class Glow(context: Context, val lc1: Int, val lc2: Int, val c1: Int, val c1b: Int, val c2: Int, val c2b: Int) : View(context) {
        /**
         * A plain paint, used for the darkening passes that draw over the glows.
         */
        private val p = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * SCREEN blending only lightens what is below, so overlapping glows brighten without
         * darkening.
         */
        private val screen = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN) }

        private fun al(c: Int, a: Float): Int = Color.argb((a * 255).toInt(), Color.red(c), Color.green(c), Color.blue(c))

        // elips biçimli radyal gradyan: daire çizilip dikeyde ry/rx oranında ölçeklenir
        private fun ell(c: Canvas, cx: Float, cy: Float, rx: Float, ry: Float, colors: IntArray, stops: FloatArray, paint: Paint) {
            c.save()
            c.translate(cx, cy)
            // The vertical scale is ry/rx. For the league glow at 1920×1080, rx = 1056 and ry =
            // 410.4, giving 0.3886.
            c.scale(1f, ry / rx)
            paint.shader = RadialGradient(0f, 0f, rx, colors, stops, Shader.TileMode.CLAMP)
            c.drawCircle(0f, 0f, rx, paint)
            c.restore()
        }

        /**
         * The league glow is drawn at top centre and the team glows on the left and right, then a
         * centre-clear dark ring, then top and bottom shading. The later passes must come after
         * the glows to dim their edges.
         */
        override fun onDraw(c: Canvas) {
            val w = width.toFloat(); val h = height.toFloat()
            ell(c, w*0.5f, h*0.18f, w*0.55f, h*0.38f, intArrayOf(al(lc1, 0.62f), al(lc2, 0.28f), 0), floatArrayOf(0f, 0.48f, 1f), screen)
            ell(c, w*0.18f, h*0.48f, w*0.42f, h*0.58f, intArrayOf(al(c1, 0.85f), al(c1b, 0.5f), 0), floatArrayOf(0f, 0.44f, 0.9f), screen)
            ell(c, w*0.82f, h*0.48f, w*0.42f, h*0.58f, intArrayOf(al(c2, 0.85f), al(c2b, 0.5f), 0), floatArrayOf(0f, 0.44f, 0.9f), screen)
            // Zero means transparent, so the centre stays open and only the outer area darkens
            // toward 199-alpha near-black.
            ell(c, w*0.5f, h*0.48f, w*0.75f, h*0.7f, intArrayOf(0, 0, Color.argb(199, 2, 4, 10)), floatArrayOf(0f, 0.35f, 1f), p)
            // The top 24 % and the bottom 28 % of the view darken toward the edges; the middle
            // band is untouched.
            p.shader = LinearGradient(0f, 0f, 0f, h, intArrayOf(Color.argb(184, 2, 4, 12), 0, 0, Color.argb(224, 2, 4, 12)), floatArrayOf(0f, 0.24f, 0.72f, 1f), Shader.TileMode.CLAMP)
            c.drawRect(0f, 0f, w, h, p)
        }
    }

    /** Köşe noktaları (genişlik, yükseklik)'e göre üretilen, dikey gradyanlı ve kenarlıklı çokgen. */
    class Poly(private val pts: (Int, Int) -> FloatArray, private val top: Int, private val bottom: Int, private val stroke: Int, private val sw: Float) : Drawable() {
        private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

        override fun draw(c: Canvas) {
            val w = bounds.width(); val h = bounds.height()
            // Empty bounds draw nothing.
            if (w <= 0 || h <= 0) return
            // The points are recomputed from the current bounds on every draw, so the shape
            // follows any size change.
            val f = pts(w, h)
            val path = Path()
            path.moveTo(f[0], f[1])
            var i = 2
            while (i < f.size) { path.lineTo(f[i], f[i + 1]); i += 2 }
            path.close()
            // The fill gradient spans the bounds' full height, from top to bottom.
            fill.shader = LinearGradient(0f, 0f, 0f, h.toFloat(), top, bottom, Shader.TileMode.CLAMP)
            line.color = stroke
            // yol içine kırpıldığı için çizginin yalnız iç yarısı görünür
            line.strokeWidth = sw * 2
            // Miter joins keep the pointed corners of the hexagon and trapezoid sharp.
            line.strokeJoin = Paint.Join.MITER
            c.save()
            // Clipping to the path keeps the stroke's outer half from drawing past the shape.
            c.clipPath(path)
            c.drawPath(path, fill)
            c.drawPath(path, line)
            c.restore()
        }

        /**
         * Reported as translucent, since the shape leaves parts of the bounds uncovered.
         */
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        /**
         * Alpha and colour filter requests are ignored; the colours given to the constructor are
         * always used.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}
    }
}
