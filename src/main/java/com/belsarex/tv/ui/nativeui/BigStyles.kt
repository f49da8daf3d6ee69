/*
 * Builds native Android view trees and canvas backgrounds for the large match-card styles:
 * stadium, countdown, band, poster, neon, duel, tournament and matchday. Each build function reads
 * team, time and image data from one BigCtx, sets the background of k.v and then adds children in
 * paint order. That order is a background DrawView, optional player photos, a darkening overlay
 * and then a column of text and crests. The draw functions fill gradients, polygons and grid lines
 * onto a Canvas of width w and height h and return Unit, while the quad helpers return eight-float
 * polygon outlines for a box of bw by bh pixels. The countdown style writes its digits once while
 * building and then hands a tick action to the root view when the root is a BigArenaView, with
 * tickCountdown refreshing the digits and deciding whether ticking should continue.
 */
package com.belsarex.tv.ui.nativeui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shorthand for the platform size constants, used by every layout-params call in this file and
 * visible to the rest of the module.
 */
internal val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
internal val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
/**
 * Shared accent colour string; gold() parses it on each call, so callers that use it many times
 * cache the parsed Int in a local.
 */
private const val GOLD = "#f4c04f"

// Büyük maç kartı stillerinin native çizimleri: duello, turnuva, sayac, stadyum, bant, poster, neon, matchday.

private fun gold(): Int = Color.parseColor(GOLD)

// ---- Ortak yardımcı çizimler ----------------------
// iki takım renginden yan ışıklar + ortada sıcak parıltı
private fun sideGlows(k: BigCtx, cy: Float, rx: Float, ry: Float, tour: Boolean): DrawView =
    DrawView(k.ctx, CanvasFlagAction(k, cy, rx, ry, tour))

/**
 * Paints two team-coloured ellipses at 15% and 85% of the width, both at height h*cy and with
 * radii w*rx by h*ry, plus a warm centre ellipse. It returns Unit so it can stand as the body of
 * an action that expects Unit?.
 */
fun drawSideGlows(tour: Boolean, cy: Float, rx: Float, ry: Float, k: BigCtx, c: Canvas, w: Float, h: Float): Unit? {
        // The tournament layout gets a stronger inner alpha for the main team colour (0.94 against
        // 0.85); the second colour stop stays at 0.6 in both modes.
        val a = if (tour) 0.94f else 0.85f
        val y = h * cy; val rw = w * rx; val rh = h * ry
        // Stops 0, 0.48 and 0.72 fade the glow to fully transparent at 72% of the radius, so the
        // outer ring of each ellipse draws nothing.
        GradientPainter.ell(
            c, w * 0.15f, y, rw, rh, intArrayOf(BigColors.al(k.c1, a), BigColors.al(k.c1b, 0.6f), 0), floatArrayOf(0f, 0.48f, 0.72f)
        )
        GradientPainter.ell(
            c, w * 0.85f, y, rw, rh, intArrayOf(BigColors.al(k.c2, a), BigColors.al(k.c2b, 0.6f), 0), floatArrayOf(0f, 0.48f, 0.72f)
        )
        // The warm centre glow ignores cy, rx and ry and always sits at 55% of the height with a
        // tall 0.3w by 0.6h radius.
        GradientPainter.ell(
            c, w * 0.5f, h * 0.55f, w * 0.3f, h * 0.6f, intArrayOf(Color.argb(56, 255, 190, 90), 0), floatArrayOf(0f, 0.7f)
        )
    return Unit
}

// kenar vinyeti + üst/alt kararma
private fun vignette(k: BigCtx, top: Float = 0.75f, bottom: Float = 0.88f): DrawView =
    DrawView(k.ctx) { c, w, h ->
        GradientPainter.ell(
            c, w * 0.5f, h * 0.5f, w * 0.8f, h * 0.8f, intArrayOf(0, 0, Color.argb(153, 0, 0, 0)), floatArrayOf(0f, 0.5f, 1f)
        )
        // Alphas come from the top and bottom fractions: top 0.75 gives 191 and bottom 0.88 gives
        // 224, while the middle band from 26% to 62% of the height stays clear.
        GradientPainter.lin(
            c, 0f, 0f, 0f, h,
            intArrayOf(Color.argb((top * 255f).toInt(), 0, 0, 0), 0, 0, Color.argb((255f * bottom).toInt(), 0, 0, 0)),
            floatArrayOf(0f, 0.26f, 0.62f, 1f), 0f, 0f, w, h
        )
    }

// yuvarlak zeminli amblem
private fun discCrest(
    k: BigCtx, size: Int, color: Int, logo: String, name: String, fill: Int, stroke: Int, strokeW: Float, scale: Float = 0.74f
): FrameLayout {
    val layout = FrameLayout(k.ctx)
    layout.background = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(fill)
        // The stroke is floored at one pixel: with k.u = 2 and strokeW = 0.35 the product 0.7
        // truncates to 0, and max lifts it back to 1 so the ring still shows.
        setStroke(Math.max(1, (k.u * strokeW).toInt()), stroke)
    }
    // The crest is given the same size as the disc and centred in it, so scale alone controls how
    // much of the disc the crest covers.
    layout.addView(k.crest(logo, name, color, size, scale), k.flp(size, size, Gravity.CENTER))
    return layout
}

// =================== STADYUM ===================
fun drawStadiumBackground(k: BigCtx, c: Canvas, w: Float, h: Float): Unit? {
        // iki renk yarısı — açık tondan koyuya
        val x1 = w * 0.58f; val x2 = w * 0.42f
        // The left half is a quad whose right edge runs from 58% of the width at the top to 42% at
        // the bottom, giving a diagonal split; the gradient darkens c1 towards the middle.
        GradientPainter.poly(
            c, floatArrayOf(0f, 0f, x1, 0f, x2, h, 0f, h),
            GradientPainter.gradient(
                0f, 0f, w * 0.62f, h * 0.4f,
                intArrayOf(BigColors.mix(k.c1, Color.WHITE, 0.08f), k.c1, BigColors.mix(k.c1, Color.BLACK, 0.7f)), floatArrayOf(0f, 0.25f, 0.75f)
            )
        )
        // The right quad shares the same diagonal edge and runs its gradient from the bottom-right
        // corner inwards, so each team colour is lightest at its outer corner.
        GradientPainter.poly(
            c, floatArrayOf(x1, 0f, w, 0f, w, h, x2, h),
            GradientPainter.gradient(
                w, h, w * 0.38f, h * 0.6f,
                intArrayOf(BigColors.mix(k.c2, Color.WHITE, 0.08f), k.c2, BigColors.mix(k.c2, Color.BLACK, 0.7f)), floatArrayOf(0f, 0.25f, 0.75f)
            )
        )
        // parlak ayırıcı şerit
        GradientPainter.poly(
            c, floatArrayOf(0.5775f * w, 0f, 0.5825f * w, 0f, 0.4225f * w, h, 0.4175f * w, h),
            GradientPainter.gradient(
                0f, 0f, 0f, h, intArrayOf(0, Color.argb(230, 255, 244, 201), Color.argb(230, 232, 177, 60), 0), floatArrayOf(0.14f, 0.3f, 0.8f, 1f)
            )
        )
        // tepeden inen ışık huzmeleri
        val s = Color.argb(26, 255, 255, 255)
        // All three beams start at the top centre and end at 95% of the height, so they spread
        // like a fan from one point.
        val cx = 0.5f * w; val by = 0.95f * h
        // Passing null for the gradient and a solid colour fills the side beams with one flat
        // translucent white; the middle beam uses a lower alpha.
        GradientPainter.poly(c, floatArrayOf(cx, 0f, w * 0.3f, by, w * 0.4f, by), null, s)
        GradientPainter.poly(c, floatArrayOf(cx, 0f, 0.46f * w, by, 0.54f * w, by), null, Color.argb(20, 255, 255, 255))
        GradientPainter.poly(c, floatArrayOf(cx, 0f, w * 0.6f, by, 0.7f * w, by), null, s)
    return Unit
}

/**
 * Stacks the stadium background DrawView, the optional home and away photos in the bottom corners,
 * a vignette with no top darkening, and the column with the header, the crest row and the end row.
 * Each of these is added later than the one before it, so it paints on top.
 */
fun buildStadyum(k: BigCtx) {
    val un = k.u
    val root = k.v
    fun team(color: Int, logo: String, name: String): LinearLayout {
        val box = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // Example with un = 10: d is 240, the glow square gs is 360, and the crest cell reserves
        // 360 by 312 so the glow may spill past the disc.
        val d = (24f * un).toInt()
        val g = FrameLayout(k.ctx)
        val gl = View(k.ctx).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL; gradientType = GradientDrawable.RADIAL_GRADIENT
                gradientRadius = 0.8f * d; colors = intArrayOf(BigColors.al(color, 0.75f), BigColors.al(color, 0.3f), 0)
            }
        }
        // The radial glow is 1.5 times the disc width with gradientRadius 0.8*d, so it fades out
        // just past the square's edge behind the disc.
        val gs = (1.5f * d).toInt()
        g.addView(gl, k.flp(gs, gs, Gravity.CENTER))
        g.addView(
            discCrest(k, d, color, logo, name, Color.argb(34, 255, 255, 255), Color.argb(56, 255, 255, 255), 0.35f),
            k.flp(d, d, Gravity.CENTER)
        )
        // The cell height is 1.3*d, less than the glow square, so FrameLayout centring crops the
        // glow a little at the top and bottom.
        box.addView(g, k.lp(gs, (d * 1.3f).toInt()))
        box.addView(k.name(name), k.lp(MATCH, WRAP).apply { topMargin = (1.8f * un).toInt() })
        return box
    }
    root.setBackgroundColor(Color.parseColor("#05060a"))
    root.addView(DrawView(k.ctx, CanvasDrawAction(k, 0)), FrameLayout.LayoutParams(MATCH, MATCH))
    // Photos are added only for non-empty paths, at 38% of k.pw and 84% of k.ph, anchored to the
    // bottom corners beneath the vignette.
    if (k.hp.isNotEmpty()) root.addView(
        k.img(k.hp).apply { alpha = 0.9f }, k.flp((k.pw * 0.38f).toInt(), (k.ph * 0.84f).toInt(), Gravity.START or Gravity.BOTTOM)
    )
    if (k.ap.isNotEmpty()) root.addView(
        k.img(k.ap).apply { alpha = 0.9f }, k.flp((k.pw * 0.38f).toInt(), (k.ph * 0.84f).toInt(), Gravity.END or Gravity.BOTTOM)
    )
    // Calling vignette with top 0 keeps the upper edge clear, and bottom 0.8 gives an alpha of 204
    // at the foot behind the end row.
    root.addView(vignette(k, 0f, 0.8f), FrameLayout.LayoutParams(MATCH, MATCH))
    // column() returns a pair: the first view later receives the end row and the second receives
    // the header and the weighted middle content.
    val col = k.column()
    val inner = col.first; val content = col.second
    content.addView(k.top(), k.lp(MATCH, WRAP))
    val crest = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
    crest.addView(team(k.c1, k.hl, k.home), k.lp(0, WRAP).apply { weight = 1f })
    val mid = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    mid.addView(k.tv("VS", 5.4f * un, Color.parseColor("#ffe9a8"), italic = true, heavy = true))
    val a = (1.4f * un).toInt()
    mid.addView(
        k.tv(k.tm, 9.5f * un, Color.WHITE, heavy = true).apply { isSingleLine = true }, k.lp(WRAP, WRAP).apply { topMargin = a }
    )
    mid.addView(k.dayPill(), k.lp(WRAP, WRAP).apply { topMargin = a })
    // The middle stack's side margins use k.w, while the team columns share the remaining width
    // equally through weight 1.
    crest.addView(mid, k.lp(WRAP, WRAP).apply { leftMargin = (k.w * 2f).toInt(); rightMargin = (k.w * 2f).toInt() })
    crest.addView(team(k.c2, k.al, k.away), k.lp(0, WRAP).apply { weight = 1f })
    content.addView(crest, k.lp(MATCH, 0).apply { weight = 1f })
    inner.addView(k.end(), k.lp(MATCH, WRAP))
}

// =================== SAYAÇ ===================
// kalan süreyi gün/saat/dakika ya da saat/dakika/saniye olarak yazar
private fun upd(k: BigCtx, nums: ArrayList<TextView>, labels: ArrayList<TextView>) {
        // Dividing a negative difference by 1000 gives a non-positive number, so after kickoff max
        // clamps it to 0 and every digit reads 00.
        val sec = Math.max(0L, (k.ts - System.currentTimeMillis()) / 1000)
        // Example with 90061 seconds: d=1, h=1, m=1, s=1; with 3661 seconds d=0 while h, m and s
        // are each 1.
        val d = sec / 86400; val h = (sec % 86400) / 3600; val m = (sec % 3600) / 60; val s = sec % 60
        // At one day or more the seconds are dropped and days lead; below one day the triple
        // shifts to hours, minutes and seconds, so the three boxes always get three values.
        val parts = if (d > 0) listOf(
            d to "GÜN",
            h to "SAAT",
            m to "DAKİKA"
        ) else listOf(h to "SAAT", m to "DAKİKA", s to "SANİYE")
        // nums and labels must each hold at least three views, filled in the same index order as
        // parts; %02d pads to two digits but does not cut larger counts, so 120 days shows 120.
        for (i in 0 until 3) {
            nums[i].text = "%02d".format(parts[i].first)
            labels[i].text = parts[i].second
        }
}

/**
 * Paints two team-colour ellipses at 10% and 90% of the width, both at 44% of the height, with an
 * opaque core, then overlays a faint square grid.
 */
fun drawSayacBackground(k: BigCtx, un: Float, c: Canvas, w: Float, h: Float): Unit? {
            val cy = h * 0.44f
            GradientPainter.ell(
                c, w * 0.1f, cy, w * 0.58f, h * 0.88f, intArrayOf(k.c1, BigColors.al(k.c1b, 0.65f), 0), floatArrayOf(0f, 0.48f, 0.74f)
            )
            GradientPainter.ell(
                c, w * 0.9f, cy, w * 0.58f, h * 0.88f, intArrayOf(k.c2, BigColors.al(k.c2b, 0.65f), 0), floatArrayOf(0f, 0.48f, 0.74f)
            )
            // An alpha of 10 out of 255 keeps the grid barely visible over the glows.
            val gp = Paint().apply { color = Color.argb(10, 255, 255, 255); strokeWidth = 1f }
            // Lines are spaced 6*un apart in both directions; both loops advance only while step
            // is positive.
            val step = 6 * un; var x = 0f; while (x < w) {
                c.drawLine(x, 0f, x, h, gp); x += step
            }
            var y = 0f; while (y < h) {
                c.drawLine(0f, y, w, y, gp); y += step
            }
    return Unit
}

/**
 * Builds the countdown card: the team crests inside orbs around a VS mark, three number boxes with
 * labels, and a day-and-time line. It writes the current values once and then registers a tick
 * when the root view supports it.
 */
@Suppress("UNCHECKED_CAST")
fun buildSayac(k: BigCtx) {
    val un = k.u; val ww = k.w
    val root = k.v
    fun team(color: Int, color2: Int, logo: String, name: String): LinearLayout {
        val box = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // The orb is given d but the cell reserves 1.5*d by 1.3*d, leaving room for the ring and
        // glow that k.orb draws around the crest.
        val d = (29f * un).toInt()
        // The orb's light colour is color2 lifted 25% towards white, so each team's ring follows
        // its second colour.
        box.addView(
            k.orb(d, color, color2, k.crest(logo, name, color, d, 0.82f), BigColors.mix(color2, Color.WHITE, 0.25f), 0.32f),
            k.lp((1.5f * d).toInt(), (d * 1.3f).toInt())
        )
        box.addView(k.name(name), k.lp(MATCH, WRAP).apply { topMargin = (1.4f * un).toInt() })
        return box
    }
    root.setBackgroundColor(Color.parseColor("#06070b"))
    // CanvasScaleAction receives un as well as k, because the grid spacing in the countdown
    // background depends on that value.
    root.addView(DrawView(k.ctx, CanvasScaleAction(k, un, 0)), FrameLayout.LayoutParams(MATCH, MATCH))
    val col = k.column()
    val inner = col.first; val content = col.second
    content.addView(k.top(), k.lp(MATCH, WRAP))
    val mid = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
    val crest = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
    crest.addView(team(k.c1, k.c1b, k.hl, k.home), k.lp(0, WRAP).apply { weight = 1f })
    crest.addView(k.tv("VS", 5.2f * un, Color.parseColor("#ffe28a"), spacing = 0.1f, heavy = true), k.lp(WRAP, WRAP).apply {
        leftMargin = (2.4f * ww).toInt(); rightMargin = (2.4f * ww).toInt()
    })
    crest.addView(team(k.c2, k.c2b, k.al, k.away), k.lp(0, WRAP).apply { weight = 1f })
    mid.addView(crest, k.lp(MATCH, WRAP))
    val cd = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
    val labels = ArrayList<TextView>(); val nums = ArrayList<TextView>()
    // A colon goes before the second and third boxes only, giving box : box : box.
    repeat(3) { i ->
        if (i > 0) cd.addView(k.tv(":", 8.0f * un, Color.argb(90, 255, 255, 255)), k.lp(WRAP, WRAP).apply {
            topMargin = (1.2f * un).toInt(); rightMargin = (0.8f * ww).toInt(); leftMargin = (0.8f * ww).toInt()
        })
        val box = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // The digit size takes the smaller of the two scaled values, so narrow screens shrink the
        // digits instead of overflowing the row.
        val num = k.tv("00", Math.min(10.5f * un, 6.8f * ww), Color.WHITE)
        // minWidth 16*un keeps the box from narrowing for digits like 11, and the LayoutParams
        // below fix the width at 17*un.
        num.gravity = Gravity.CENTER; num.minWidth = (16 * un).toInt(); num.setPadding((1.5f * un).toInt(), (1.1f * un).toInt(), (1.5f * un).toInt(), (1.1f * un).toInt())
        num.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#20222b"), Color.parseColor("#16171e"))).apply { cornerRadius = 1.5f * un; setStroke(1, Color.argb(31, 255, 255, 255)) }
        val lab = k.tv("", 1.9f * un, gold(), spacing = 0.26f)
        // The labels start as empty text; upd fills them together with the digits right after the
        // layout is built.
        box.addView(num, LinearLayout.LayoutParams((17 * un).toInt(), WRAP)); box.addView(
            lab, k.lp(
                WRAP, WRAP
            ).apply { topMargin = (0.8f * un).toInt() })
        cd.addView(box, k.lp(WRAP, WRAP)); labels.add(lab); nums.add(num)
    }
    mid.addView(
        cd, k.lp(
            WRAP, WRAP
        ).apply { topMargin = (2.6f * un).toInt() })
    mid.addView(
        k.tv(
            (k.dayName.ifEmpty { k.dayTxt }) + " · " + k.tm, 2.8f * un, Color.argb(235, 255, 255, 255), true, spacing = 0.06f
        ).apply { gravity = Gravity.CENTER }, k.lp(WRAP, WRAP).apply { topMargin = (1.4f * un).toInt() })
    content.addView(mid, k.lp(MATCH, 0).apply { weight = 1f })
    inner.addView(k.end(), k.lp(MATCH, WRAP))
    // This first call fills the boxes before any tick, so the card never shows the placeholder 00
    // with blank labels.
    upd(k, nums, labels)
    // maça bir günden az kaldıkça her tikte güncellenir
    (root as? BigArenaView)?.startTick(MultiSourceAction(k, nums, labels, 0) as () -> Boolean)
}

/**
 * Recomputes the digits and labels through upd and then reports whether the countdown is inside
 * its last day.
 */
fun tickCountdown(k: BigCtx, nums: ArrayList<TextView>, labels: ArrayList<TextView>): Boolean {
        upd(k, nums, labels)
        // The result is true while under 86,400,000 ms (24 h) remain, and this includes any time
        // after kickoff.
        return k.ts - System.currentTimeMillis() < 86400_000L
}

// =================== BANT ===================
fun drawBantBackground(k: BigCtx, c: Canvas, w: Float, h: Float): Unit? {
            val cy = h * 0.35f
            GradientPainter.ell(
                c, w * 0.12f, cy, w * 0.55f, h * 0.7f, intArrayOf(BigColors.al(k.c1, 0.55f), 0), floatArrayOf(0f, 1f)
            )
            GradientPainter.ell(
                c, w * 0.88f, cy, w * 0.55f, h * 0.7f, intArrayOf(BigColors.al(k.c2, 0.55f), 0), floatArrayOf(0f, 1f)
            )
            GradientPainter.lin(
                c, 0f, h * 0.48f, 0f, h, intArrayOf(0, Color.argb(199, 0, 0, 0)), null, 0f, h * 0.48f, w, h
            )
    return Unit
}

/**
 * Outline for a bw by bh box whose lower right corner is pulled in by cut; with bw=100, bh=20 and
 * cut=12 the points are (0,0), (100,0), (88,20) and (0,20).
 */
fun bantSlantQuad(cut: Float, bw: Int, bh: Int): FloatArray = floatArrayOf(0f, 0f, bw.toFloat(), 0f, bw - cut, bh.toFloat(), 0f, bh.toFloat())

/**
 * The same as the slanted quad but with the top-left corner also moved right by cut, giving a
 * parallelogram; with bw=100 and cut=12 the top edge runs from 12 to 100.
 */
fun bantInsetQuad(cut: Float, bw: Int, bh: Int): FloatArray = floatArrayOf(cut, 0f, bw.toFloat(), 0f, bw - cut, bh.toFloat(), 0f, bh.toFloat())

/**
 * Forwards to k.up so that the conversion can be passed around as a plain top-level function.
 */
fun upperText(k: BigCtx, s: String): String = k.up(s)

/**
 * Builds the band card: a centred crest arena, a header, and a bottom stack made of two tags, a
 * team band with the time in its middle, and an optional note panel.
 */
@Suppress("UNCHECKED_CAST")
fun buildBant(k: BigCtx) {
    val un = k.u; val ww = k.w
    val root = k.v
    val gold = gold()
    // For the home side (right = true) the crest comes first and the name is aligned to the end;
    // for the away side the name comes first and is aligned to the start, so both names sit
    // against the centre block.
    fun side(color: Int, logo: String, name: String, right: Boolean): LinearLayout {
        val t = LinearLayout(k.ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding((2.4f * un).toInt(), 0, (2.4f * un).toInt(), 0)
            // The gradient runs from a darkened version of the team colour to the full colour in
            // the direction of the centre, so each half is brightest next to the time block.
            background = GradientDrawable(if (right) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(BigColors.mix(color, Color.BLACK, 0.55f), color))
        }
        val s = (9 * un).toInt()
        // Name text uses the smaller of 4.4*un and 2.5*ww and stays on one line with an end
        // ellipsis, so long names cannot push the crest out of the band.
        val dom = k.crest(logo, name, color, s, 1f); val nm = k.tv(k.up(name), Math.min(4.4f * un, 2.5f * ww), Color.WHITE, heavy = true).apply { isSingleLine = true; ellipsize = TextUtils.TruncateAt.END; gravity = if (right) Gravity.END else Gravity.START }
        if (right) {
            t.addView(dom, k.lp(s, s)); t.addView(
                nm, k.lp(0, WRAP).apply { weight = 1f; leftMargin = (1.8f * un).toInt() })
        } else {
            t.addView(nm, k.lp(0, WRAP).apply { weight = 1f; rightMargin = (1.8f * un).toInt() }); t.addView(dom, k.lp(s, s))
        }
        return t
    }
    root.setBackgroundColor(Color.parseColor("#07080c"))
    root.addView(DrawView(k.ctx, CanvasDrawAction(k, 2)), FrameLayout.LayoutParams(MATCH, MATCH))
    // arenaH sets both the orb size and, through 1.5x and 1.4x, its cell; with un = 10 each orb
    // gets 240 and a 360 by 336 cell.
    val arenaH = (24f * un).toInt()
    val inset = (3f * ww).toInt()
    val arena = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
    arena.addView(k.orb(arenaH, k.c1, k.c1b, k.crest(k.hl, k.home, k.c1, arenaH, 0.82f), BigColors.mix(k.c1b, Color.WHITE, 0.3f), 0.3f), k.lp((arenaH * 1.5f).toInt(), (arenaH * 1.4f).toInt()))
    arena.addView(
        k.tv(
            "VS", 6.0f * un, Color.parseColor("#ffe28a"), italic = true, heavy = true
        ), k.lp(WRAP, WRAP).apply { leftMargin = inset; rightMargin = inset })
    arena.addView(k.orb(arenaH, k.c2, k.c2b, k.crest(k.al, k.away, k.c2, arenaH, 0.82f), BigColors.mix(k.c2b, Color.WHITE, 0.3f), 0.3f), k.lp((arenaH * 1.5f).toInt(), (arenaH * 1.4f).toInt()))
    // The arena is centred in the root, and the bottom margin of 12*un raises it above the band
    // stack at the bottom.
    root.addView(
        arena, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER).apply { bottomMargin = (12f * un).toInt() })
    val head = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    head.addView(k.top(brand = false), k.lp(WRAP, WRAP))
    root.addView(head, FrameLayout.LayoutParams(MATCH, WRAP, Gravity.TOP).apply { topMargin = (3f * un).toInt() })
    val col2 = LinearLayout(k.ctx); col2.orientation = LinearLayout.VERTICAL
    val bb = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL }
    val cut = 1.2f * un
    // The kickoff tag keeps more right padding than left (2.8 against 1.8 units) to leave room
    // under the slanted right edge of its polygon background.
    bb.addView(k.tv(k.up(k.kick), 1.9f * un, Color.parseColor("#1a110a"), spacing = 0.2f).apply { setPadding((1.8f * un).toInt(), (0.7f * un).toInt(), (2.8f * un).toInt(), (0.7f * un).toInt()); isSingleLine = true; background = PolyBg(FactorIntPairFunction(3, cut) as (Int, Int) -> FloatArray, intArrayOf(Color.parseColor("#ffd877"), Color.parseColor("#e0a12e"))) }, k.lp(WRAP, WRAP))
    // The second tag shows the league, unless this is a derby, together with the brand name,
    // dropping empty parts before joining; the negative left margin makes it overlap the first tag
    // by cut.
    bb.addView(k.tv(listOf(if (k.derby) "" else k.league, k.up(k.s.brandName)).filter { it.isNotEmpty() }.joinToString(" · "), 1.9f * un, Color.WHITE, spacing = 0.2f).apply { setPadding((2.4f * un).toInt(), (0.7f * un).toInt(), (2f * un).toInt(), (0.7f * un).toInt()); isSingleLine = true; background = PolyBg(FactorIntPairFunction(4, cut) as (Int, Int) -> FloatArray, intArrayOf(Color.argb(240, 10, 11, 15), Color.argb(240, 10, 11, 15))) }, k.lp(WRAP, WRAP).apply { leftMargin = (-cut).toInt() })
    col2.addView(
        bb, k.lp(
            WRAP, WRAP
        )
    )
    val bant = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL }
    bant.addView(side(k.c1, k.hl, k.home, true), k.lp(0, MATCH).apply { weight = 1f })
    val mid = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#17181e"), Color.parseColor("#0a0a0d"))) }
    // Each call adds a gold vertical rule at least one pixel wide; it is called before and after
    // the time block so that the block is framed on both sides.
    fun cord() {
        mid.addView(
            View(k.ctx).apply { setBackgroundColor(gold) }, k.lp(
                Math.max(1, (0.4f * un).toInt()), MATCH
            )
        )
    }
    cord()
    mid.addView(LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; setPadding((3.2f * un).toInt(), 0, (3.2f * un).toInt(), 0); addView(k.tv(k.tm, 6.2f * un, Color.WHITE).apply {
        isSingleLine = true
    }); addView(k.tv(k.up(k.dayTxt), 1.7f * un, gold, spacing = 0.18f).apply { isSingleLine = true }, k.lp(WRAP, WRAP).apply { topMargin = (0.6f * un).toInt() }) }, k.lp(WRAP, MATCH)); cord()
    // The band row is fixed at 13*un high, and both team sides fill that height through MATCH.
    bant.addView(mid, k.lp(WRAP, MATCH)); bant.addView(side(k.c2, k.al, k.away, false), k.lp(0, MATCH).apply {
        weight = 1f
    }); col2.addView(bant, k.lp(MATCH, (13 * un).toInt()))
    // The note panel and its gold top rule are added only when there is a note or at least one
    // info item; with neither, the stack ends at the band.
    if (k.note.isNotEmpty() || k.infos.isNotEmpty()) {
        val nb = LinearLayout(k.ctx).apply {
            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.argb(240, 10, 11, 15)); setPadding((2 * un).toInt(), (1 * un).toInt(), (2 * un).toInt(), (1 * un).toInt())
        }
        if (k.note.isNotEmpty()) {
            nb.addView(
                k.tv(k.note, 2.1f * un, Color.WHITE).apply { gravity = Gravity.CENTER })
        }
        // Info items are mapped through ContextStringAction and joined with eight spaces to keep
        // them apart on one centred line.
        if (k.infos.isNotEmpty()) nb.addView(
            k.tv(k.infos.joinToString("        ", transform = ContextStringAction(k, 1) as (String) -> CharSequence), 1.9f * un, Color.argb(230, 255, 255, 255), spacing = 0.06f).apply { gravity = Gravity.CENTER }, k.lp(WRAP, WRAP).apply { topMargin = (0.5f * un).toInt() })
        // A gold hairline at least one pixel high divides the band from the note panel.
        col2.addView(
            View(k.ctx).apply { setBackgroundColor(gold) }, k.lp(MATCH, Math.max(1, (0.25f * un).toInt()))
        )
        col2.addView(nb, k.lp(MATCH, WRAP))
    }
    // The bottom stack uses inset as its left and right margin.
    root.addView(col2, FrameLayout.LayoutParams(MATCH, WRAP, Gravity.BOTTOM).apply { leftMargin = inset; rightMargin = inset; bottomMargin = (4 * un).toInt() })
}

// =================== POSTER ===================
fun drawPosterBackground(k: BigCtx, c: Canvas, w: Float, h: Float): Unit? {
        // çapraz bölünmüş iki takım rengi + koyu merkez vinyeti
        val topX = 0.5f * w; val bottomX = 0.44f * w
        // The left quad runs from the top centre down to 44% of the width at the bottom, so the
        // split leans left; each colour is darkened 25% towards black.
        GradientPainter.poly(c, floatArrayOf(0f, 0f, topX, 0f, bottomX, h, 0f, h), null, BigColors.mix(k.c1, Color.BLACK, 0.25f))
        GradientPainter.poly(c, floatArrayOf(topX, 0f, w, 0f, w, h, bottomX, h), null, BigColors.mix(k.c2, Color.BLACK, 0.25f))
        // The ellipse is centred on the top split point at 45% of the height and darkens from
        // alpha 38 at the centre to 199 at its rim.
        GradientPainter.ell(
            c, topX, 0.45f * h, w * 0.7f, h * 0.7f, intArrayOf(Color.argb(38, 0, 0, 0), Color.argb(199, 0, 0, 0)), floatArrayOf(0f, 1f)
        )
    return Unit
}

/**
 * Builds the poster card: a thin gold frame, a row with two crest discs around stacked names and a
 * serif vs, and an info strip with the day and time between gold rules.
 */
fun buildPoster(k: BigCtx) {
    val un = k.u; val ww = k.w
    val root = k.v
    val gold = gold()
    // Names longer than 11 characters drop to the smaller size; example with un = 10, ww = 20 and
    // a 12-character name: min(74, 96) gives 74 pixels, and up to two lines are allowed.
    fun big(name: String): TextView {
        val size: Float
        val cap: Float
        if (name.length > 11) {
            size = un * 7.4f; cap = 4.8f
        } else {
            size = un * 10.5f; cap = 6.6f
        }
        return k.tv(k.up(name), Math.min(size, ww * cap), Color.WHITE, heavy = true).apply {
            gravity = Gravity.CENTER; maxLines = 2; ellipsize = TextUtils.TruncateAt.END
        }
    }
    // The disc ring is the given ring colour at 60% alpha; the crest shrinks to 0.68 when a logo
    // path exists and grows to 0.84 when the logo is empty.
    fun disc(ring: Int, color: Int, logo: String, name: String): View {
        val d = (21 * un).toInt()
        val plate = FrameLayout(k.ctx)
        plate.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.argb(15, 255, 255, 255))
            setStroke(Math.max(1, (un * 0.3f).toInt()), BigColors.al(ring, 0.6f))
        }
        // The crest fills the whole disc box, so the scale factor alone leaves the margin inside
        // the ring.
        plate.addView(k.crest(logo, name, color, d, if (logo.isEmpty()) 0.84f else 0.68f), k.flp(d, d, Gravity.CENTER))
        val wrap = FrameLayout(k.ctx)
        wrap.addView(plate, k.flp(d, d, Gravity.CENTER))
        return wrap
    }
    fun sep(color: Int): View = View(k.ctx).apply { setBackgroundColor(BigColors.al(color, 0.45f)) }
    root.setBackgroundColor(Color.parseColor("#0b0a09"))
    root.addView(DrawView(k.ctx, CanvasDrawAction(k, 3)), FrameLayout.LayoutParams(MATCH, MATCH))
    // altın ince çerçeve
    val frame = View(k.ctx)
    frame.background = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        setStroke(Math.max(1, (0.2f * un).toInt()), BigColors.al(gold, 0.7f))
    }
    // The frame is inset by 2.2*un on every side, with a stroke of at least one pixel.
    val fm = (2.2f * un).toInt()
    root.addView(frame, FrameLayout.LayoutParams(MATCH, MATCH).apply { setMargins(fm, fm, fm, fm) })
    // Only the second view of the column pair is used here, so the header, the body and the end
    // row all stack in the same container.
    val content = k.column(5f, 6f).second
    content.addView(k.top(), k.lp(MATCH, WRAP))
    val body = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
    val row = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
    val ds = (22 * un).toInt()
    row.addView(disc(gold, k.c1, k.hl, k.home), k.lp(ds, ds))
    val names = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    names.addView(big(k.home), k.lp(MATCH, WRAP))
    val vs = TextView(k.ctx)
    vs.text = "vs"
    vs.includeFontPadding = false
    vs.setTextColor(gold)
    vs.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.4f * un)
    vs.typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC)
    names.addView(vs, k.lp(WRAP, WRAP).apply { topMargin = (0.6f * un).toInt(); bottomMargin = (0.6f * un).toInt() })
    names.addView(big(k.away), k.lp(MATCH, WRAP))
    val gap = (3f * ww).toInt()
    row.addView(names, k.lp(0, WRAP).apply { weight = 1f; leftMargin = gap; rightMargin = gap })
    row.addView(disc(gold, k.c2, k.al, k.away), k.lp(ds, ds))
    body.addView(row, k.lp(MATCH, WRAP))
    val info = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
    info.setPadding(gap, (1.2f * un).toInt(), gap, (1.2f * un).toInt())
    val sm = (ww * 2.6f).toInt()
    val sh = (6 * un).toInt()
    val small = un * 2.5f
    info.addView(k.tv(k.up(k.dayName.ifEmpty { k.dayTxt }), small, Color.WHITE, spacing = 0.2f))
    info.addView(sep(gold), k.lp(1, sh).apply { leftMargin = sm; rightMargin = sm })
    info.addView(k.tv(k.tm, un * 6.4f, gold))
    // A third slot appears only when dayName is set and differs from dayTxt; when dayName is empty
    // the first slot already shows dayTxt, so the same text is never repeated.
    if (k.dayTxt != k.dayName && k.dayName.isNotEmpty()) {
        info.addView(sep(gold), k.lp(1, sh).apply { leftMargin = sm; rightMargin = sm })
        info.addView(k.tv(k.up(k.dayTxt), small, Color.WHITE, spacing = 0.2f))
    }
    // Two one-pixel gold rules at 45% alpha frame the info strip, with a 3*un gap above the first.
    body.addView(
        View(k.ctx).apply { setBackgroundColor(BigColors.al(gold, 0.45f)) }, k.lp(MATCH, 1).apply { topMargin = (3f * un).toInt() }
    )
    body.addView(info, k.lp(MATCH, WRAP))
    body.addView(View(k.ctx).apply { setBackgroundColor(BigColors.al(gold, 0.45f)) }, k.lp(MATCH, 1))
    content.addView(body, k.lp(MATCH, 0).apply { weight = 1f })
    content.addView(k.end(serif = true), k.lp(MATCH, WRAP))
    // The empty view reserves 4.6*un below the end row, so the content clears the gold frame's
    // inset at the bottom.
    content.addView(View(k.ctx), k.lp(MATCH, (un * 4.6f).toInt()))
}

// =================== NEON ===================
fun drawNeonCard(color: Int, color2: Int, un: Float, c: Canvas, w: Float, h: Float): Unit? {
            // The glow ellipse is centred in the card with radii of 0.66 of each side, so it
            // reaches slightly past the card edges.
            GradientPainter.ell(
                c, w / 2f, h / 2f, w * 0.66f, h * 0.66f,
                intArrayOf(BigColors.al(color, 0.7f), BigColors.al(color2, 0.35f), 0), floatArrayOf(0f, 0.55f, 1f)
            )
            // köşeleri kesik sekizgen levha
            val x1 = w * 0.15f; val x2 = w * 0.85f; val y1 = 0.15f * h; val y2 = 0.85f * h
            // These are eight corner points of an octagon with each corner cut at 15% of the width
            // and height, listed clockwise from the top-left cut.
            val pts = floatArrayOf(x1, 0f, x2, 0f, w, y1, w, y2, x2, h, x1, h, 0f, y2, 0f, y1)
            GradientPainter.poly(c, pts, null, Color.argb(166, 10, 15, 28))
            val path = Path()
            path.moveTo(pts[0], pts[1])
            // The first point is the moveTo; indices 2 to 14 in steps of 2 add the remaining seven
            // vertices before close.
            for (i in 2 until 16 step 2) path.lineTo(pts[i], pts[i + 1])
            path.close()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // The stroke is twice the intended width because the clip below hides the half of
                // the stroke that lies outside the path, leaving 0.32*un visible.
                style = Paint.Style.STROKE; strokeWidth = 0.32f * un * 2; this.color = color2
            }
            // save and restore scope the octagon clip to this stroke only, so later drawing on the
            // same canvas is not clipped.
            c.save()
            c.clipPath(path)
            c.drawPath(path, paint)
            c.restore()
    return Unit
}

// The Java helper fixes the cut at 12f; the card passes un through a lambda instead.
fun neonCardSlantQuad(cut: Float, bw: Int, bh: Int): FloatArray = floatArrayOf(cut, 0f, bw.toFloat(), 0f, bw - cut, bh.toFloat(), 0f, bh.toFloat())

/**
 * Fills a dark diagonal gradient, places team glows at 12% and 88% of the width, and draws a faint
 * grid over the lower 45% of the height.
 */
fun drawNeonBackground(k: BigCtx, un: Float, c: Canvas, w: Float, h: Float): Unit? {
        GradientPainter.lin(
            c, 0f, 0f, w, h, intArrayOf(Color.parseColor("#060913"), Color.parseColor("#0d1222")), null, 0f, 0f, w, h
        )
        val cx2 = 0.88f * w; val cy = h * 0.5f
        // The radius is 62% of the distance from the top-left corner to the right glow centre;
        // with w=1000 and h=500, hypot(880, 250) is about 915, giving r near 567.
        val r = Math.hypot(cx2.toDouble(), cy.toDouble()).toFloat() * 0.62f
        GradientPainter.ell(c, w * 0.12f, cy, r, r, intArrayOf(BigColors.al(k.c1, 0.55f), 0), floatArrayOf(0f, 1f))
        GradientPainter.ell(c, cx2, cy, r, r, intArrayOf(BigColors.al(k.c2, 0.55f), 0), floatArrayOf(0f, 1f))
        // alt yarıda soluk ızgara
        val gp = Paint().apply { color = Color.argb(8, 255, 255, 255); strokeWidth = 1f }
        // The grid step is 4*un, and both loops need a positive step to advance.
        val step = 4 * un
        val top = h * 0.55f
        // The horizontal lines start at 55% of the height and the vertical lines begin at the same
        // top, so the grid covers only the lower band.
        var y = top; while (y < h) {
            c.drawLine(0f, y, w, y, gp); y += step
        }
        var x = 0f; while (x < w) {
            c.drawLine(x, top, x, h, gp); x += step
        }
    return Unit
}

// The Java helper fixes the cut at 14f; the head passes un through a lambda instead.
fun neonSlantQuad(cut: Float, bw: Int, bh: Int): FloatArray = floatArrayOf(cut, 0f, bw.toFloat(), 0f, bw - cut, bh.toFloat(), 0f, bh.toFloat())

/**
 * Builds the neon card: an optional brand logo, a slanted league header, and a row of two octagon
 * crest cards around the time, the day pill and an optional venue, closed by the end row.
 */
fun buildNeon(k: BigCtx) {
    val un = k.u; val ww = k.w
    val root = k.v
    fun card(tag: String, color: Int, color2: Int, logo: String, name: String): LinearLayout {
        val box = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // Example with un = 10: each octagon and crest is a 360-pixel square.
        val d = (36 * un).toInt()
        val g = FrameLayout(k.ctx)
        g.clipChildren = false
        // clipChildren is turned off on the holder; the octagon DrawView gets un so that its
        // stroke width scales, and the crest is stacked over it at the same size.
        g.addView(DrawView(k.ctx, CanvasStyleAction(un, color, color2)), k.flp(d, d, Gravity.CENTER))
        g.addView(k.crest(logo, name, color, d, 0.8f), k.flp(d, d, Gravity.CENTER))
        box.addView(g, k.lp(d, d))
        if (tag.isNotEmpty()) {
            box.addView(k.tv(tag, un * 1.6f, color2, spacing = 0.26f), k.lp(WRAP, WRAP).apply { topMargin = (1.4f * un).toInt() })
        }
        val size: Float
        val cap: Float
        // Names longer than 13 characters get the smaller size and cap; both sizes are then
        // limited by cap*ww so narrow screens shrink the text.
        if (name.length > 13) {
            size = 3.6f * un; cap = 2.4f
        } else {
            size = 4.6f * un; cap = 3.0f
        }
        val nm = k.tv(k.up(name), Math.min(size, cap * ww), Color.WHITE, heavy = true)
        nm.gravity = Gravity.CENTER
        nm.isSingleLine = true
        nm.ellipsize = TextUtils.TruncateAt.END
        val pad = (2 * ww).toInt()
        val vp = 1.1f * un
        // The top padding is 0.45*un larger than the bottom padding, which moves the text a little
        // lower inside its slanted plate.
        nm.setPadding(pad, (0.45f * un + vp).toInt(), pad, vp.toInt())
        // The plate's cut equals un, so the slant grows with the layout scale; the slanted quad
        // gives a parallelogram of the text's measured size.
        nm.background = PolyBg(
            { bw, bh -> neonCardSlantQuad(un, bw, bh) },
            intArrayOf(Color.argb(242, 14, 20, 36), Color.argb(242, 14, 20, 36)), false, Color.argb(38, 255, 255, 255), 0.22f * un
        )
        box.addView(nm, k.lp(MATCH, WRAP).apply { topMargin = (0.5f * un).toInt() })
        return box
    }
    root.setBackgroundColor(Color.parseColor("#060913"))
    root.addView(DrawView(k.ctx, CanvasScaleAction(k, un, 1)), FrameLayout.LayoutParams(MATCH, MATCH))
    val col = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    // The column's side padding is 5*ww; the end row later takes negative margins of the same
    // amount to span the full width again.
    val side = (5 * ww).toInt()
    col.setPadding(side, (2.6f * un).toInt(), side, 0)
    root.addView(col, FrameLayout.LayoutParams(MATCH, MATCH))
    if (k.brandLogo.isNotEmpty()) col.addView(k.brand(), k.brandLp(5f))
    val head = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
    head.setPadding((4.5f * ww).toInt(), (0.65f * un).toInt(), (4.5f * ww).toInt(), (0.65f * un).toInt())
    head.background = PolyBg(
        { bw, bh -> neonSlantQuad(un, bw, bh) },
        intArrayOf(Color.argb(242, 12, 17, 30), Color.argb(242, 12, 17, 30)), false, Color.argb(56, 255, 255, 255), 0.2f * un
    )
    val ls = (4.2f * un).toInt()
    head.addView(k.img(k.llogo), k.lp(ls, ls))
    head.addView(
        k.tv(k.league.ifEmpty { k.kick }, un * 2.4f, Color.parseColor("#e8f0ff"), spacing = 0.28f).apply { isSingleLine = true },
        k.lp(WRAP, WRAP).apply { leftMargin = (ww * 1.2f).toInt() }
    )
    col.addView(head, k.lp(WRAP, WRAP).apply { topMargin = (0.6f * un).toInt() })
    val row = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
    row.addView(card("", k.c1, k.c1b, k.hl, k.home), k.lp(0, WRAP).apply { weight = 1f })
    val mid = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    mid.addView(k.tv(k.tm, un * 5.8f, Color.parseColor("#ffe28a"), heavy = true).apply { isSingleLine = true })
    val gap = (un * 1.2f).toInt()
    mid.addView(k.dayPill(), k.lp(WRAP, WRAP).apply { topMargin = gap })
    if (k.venue.isNotEmpty()) {
        mid.addView(
            k.tv("\uD83C\uDFDF " + k.venue, un * 2.1f, Color.parseColor("#b8dcff")).apply { isSingleLine = true },
            k.lp(WRAP, WRAP).apply { topMargin = gap }
        )
    }
    row.addView(mid, k.lp(WRAP, WRAP).apply { leftMargin = (2.5f * ww).toInt(); rightMargin = (2.5f * ww).toInt() })
    row.addView(card("", k.c2, k.c2b, k.al, k.away), k.lp(0, WRAP).apply { weight = 1f })
    col.addView(row, k.lp(MATCH, 0).apply { weight = 1f })
    // Margins of -5*ww cancel the column's side padding exactly, so the end row runs edge to edge.
    col.addView(k.end(), k.lp(MATCH, WRAP).apply { leftMargin = (-5 * ww).toInt(); rightMargin = (-5 * ww).toInt() })
}

// =================== DUELLO / TURNUVA ===================
fun buildDuello(k: BigCtx) {
    buildDuelTour(k, false)
}

fun buildTurnuva(k: BigCtx) {
    buildDuelTour(k, true)
}

/**
 * Draws one narrow, tall warm ellipse at the centre, 0.13w by 0.6h, fading out at 70% of its
 * radius.
 */
fun drawDuelGlow(c: Canvas, w: Float, h: Float): Unit? {
            GradientPainter.ell(
                c, w * 0.5f, h * 0.55f, w * 0.13f, h * 0.6f, intArrayOf(Color.argb(97, 255, 214, 140), 0), floatArrayOf(0f, 0.7f), true
            )
    return Unit
}

/**
 * Draws a two-pixel horizontal light line at 39% of the height from 23% to 77% of the width; the
 * gradient fades in from transparent, peaks white in the middle and fades out again.
 */
fun drawLightStreak(c: Canvas, w: Float, h: Float): Unit? {
            val x1 = w * 0.23f; val x2 = w * 0.77f
            val glow = Color.argb(190, 255, 212, 128)
            val y = h * 0.39f
            // The rectangle runs from y-1 to y+1, so the line stays two pixels thick at any canvas
            // size.
            GradientPainter.lin(
                c, x1, 0f, x2, 0f, intArrayOf(Color.TRANSPARENT, glow, Color.WHITE, glow, Color.TRANSPARENT), floatArrayOf(0f, 0.28f, 0.5f, 0.72f, 1f), x1, y - 1f, x2, y + 1f
            )
    return Unit
}

/**
 * Shared builder for the duel (tour = false) and tournament (tour = true) cards; the flag switches
 * sizes, alphas and margins and decides whether the cup row, the light streak and the duel glow
 * appear.
 */
private fun buildDuelTour(k: BigCtx, tour: Boolean) {
    val un = k.u; val ww = k.w
    val root = k.v
    val accent = Color.parseColor("#ffcf6e")
    // foto varsa köşeye tam boy oyuncu, yoksa ışıklı amblem
    fun side(photo: String, color: Int, color2: Int, logo: String, name: String, home: Boolean) {
        // Each side shows either a tall player photo or, when the photo path is empty, a glowing
        // crest orb; home sides anchor to the start and away sides to the end.
        val grav = if (home) Gravity.START else Gravity.END
        if (photo.isNotEmpty()) {
            val view = k.img(photo)
            val p = k.flp((k.pw * 0.47f).toInt(), (k.ph * 0.92f).toInt(), grav or Gravity.BOTTOM)
            val m = (k.pw * 0.02f).toInt()
            if (home) p.leftMargin = m else p.rightMargin = m
            root.addView(view, p)
        } else {
            // Orbs are larger for the tournament: with un = 10 d is 500 against 340.
            val d = ((if (tour) 50 else 34) * un).toInt()
            val orb = k.orb(
                d, color, color2, k.crest(logo, name, color, d, if (tour) 0.82f else 0.78f),
                BigColors.mix(color2, Color.WHITE, 0.3f), if (tour) 0.28f else 0.3f, 1.55f
            )
            val s = (1.55f * d).toInt()
            val p = k.flp(s, s, grav or Gravity.TOP)
            // off is 0.275*d, half the difference between the 1.55*d cell and d, so subtracting it
            // makes the margins measure to the d-sized core; for d=340 that is 93.5 pixels.
            val off = d * 0.275f
            // The orb sits higher for the tournament (14% of k.ph) than for the duel (24%),
            // leaving the middle free for the cup row.
            p.topMargin = (k.ph * (if (tour) 0.14f else 0.24f) - off).toInt()
            val m = (k.pw * (if (tour) 0.042f else 0.07f) - off).toInt()
            if (home) p.leftMargin = m else p.rightMargin = m
            root.addView(orb, p)
        }
    }
    fun cr(size: Int, color: Int, logo: String, name: String): FrameLayout =
        discCrest(k, size, color, logo, name, Color.argb(120, 10, 13, 20), Color.argb(97, 255, 255, 255), 0.24f, 0.82f)
    root.setBackgroundColor(Color.parseColor(if (tour) "#05060a" else "#070709"))
    root.addView(
        sideGlows(k, if (tour) 0.46f else 0.58f, if (tour) 0.5f else 0.46f, if (tour) 0.78f else 0.76f, tour),
        FrameLayout.LayoutParams(MATCH, MATCH)
    )
    // The duel card adds CanvasKindAction(0) right after the side glows; the tournament skips this
    // layer.
    if (!tour) {
        root.addView(DrawView(k.ctx, CanvasKindAction(0)), FrameLayout.LayoutParams(MATCH, MATCH))
    }
    side(k.hp, k.c1, k.c1b, k.hl, k.home, true)
    side(k.ap, k.c2, k.c2b, k.al, k.away, false)
    // The tournament adds a centred row with the cup disc; small side crests join it only when at
    // least one photo is present, since without photos the orbs already show the crests.
    if (tour) {
        val big = (30 * un).toInt()
        val small = (21 * un).toInt()
        val row = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        if (k.hp.isNotEmpty() || k.ap.isNotEmpty()) {
            row.addView(cr(small, k.c1, k.hl, k.home), k.lp(small, small))
        }
        // The cup disc passes -1 as its colour and an empty name, with a near-opaque dark fill and
        // a warm ring 0.32 units thick.
        val cup = discCrest(k, big, -1, k.llogo, "", Color.argb(250, 12, 15, 24), Color.argb(217, 255, 212, 125), 0.32f, 0.82f)
        row.addView(cup, k.lp(big, big).apply { leftMargin = (un * 3.2f).toInt(); rightMargin = (un * 3.2f).toInt() })
        if (k.hp.isNotEmpty() || k.ap.isNotEmpty()) {
            row.addView(cr(small, k.c2, k.al, k.away), k.lp(small, small))
        }
        // kupa hizasında yatay ışık çizgisi
        root.addView(DrawView(k.ctx, CanvasKindAction(1)), FrameLayout.LayoutParams(MATCH, MATCH))
        // The top margin puts the centre of the cup at 39% of k.ph, the same fraction at which
        // drawLightStreak draws its line.
        root.addView(row, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
            topMargin = (k.ph * 0.39f - big / 2f).toInt()
        })
    }
    // The vignette is added after the photos, orbs and cup row, so it darkens their edges as well.
    root.addView(vignette(k, 0.75f, 0.88f), FrameLayout.LayoutParams(MATCH, MATCH))
    val col = k.column()
    val inner = col.first; val content = col.second
    val head = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    head.addView(k.brand(), k.brandLp())
    val title = k.tv(
        (if (tour) "⚽ " else "") + k.league.ifEmpty { k.kick }, (if (tour) 2.7f else 2.8f) * un, Color.WHITE,
        spacing = if (tour) 0.28f else 0.3f, heavy = true
    )
    if (tour) {
        title.setPadding((2.2f * ww).toInt(), (0.55f * un).toInt(), (2.2f * ww).toInt(), (0.55f * un).toInt())
        title.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.argb(224, 20, 24, 36), Color.argb(240, 8, 10, 16))
        ).apply {
            cornerRadius = 99f * un
            setStroke(Math.max(1, (0.18f * un).toInt()), Color.argb(166, 255, 212, 125))
        }
    }
    head.addView(title, k.lp(WRAP, WRAP).apply { topMargin = (1 * un).toInt() })
    // Duel cards with a photo show a small league crest between two team crests in the header;
    // without photos they show only the league crest, at 22*un.
    if (!tour && (k.hp.isNotEmpty() || k.ap.isNotEmpty())) {
        val row = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        val s = (14 * un).toInt()
        row.addView(k.crest(k.hl, k.home, k.c1, s), k.lp(s, s))
        val ls = (22 * un).toInt()
        row.addView(k.crest(k.llogo, "", -1, ls, 0.84f), k.lp(ls, ls).apply {
            leftMargin = (2.4f * un).toInt(); rightMargin = (2.4f * un).toInt()
        })
        row.addView(k.crest(k.al, k.away, k.c2, s), k.lp(s, s))
        head.addView(row, k.lp(WRAP, WRAP).apply { topMargin = (un * 0.6f).toInt() })
    } else if (!tour) {
        val ls = (22 * un).toInt()
        head.addView(k.crest(k.llogo, "", -1, ls, 0.84f), k.lp(ls, ls).apply { topMargin = (un * 0.6f).toInt() })
    }
    // Venue and time join with a middle dot; every part after the first is coloured with the
    // accent, so an empty venue leaves the time as the first part and it stays white.
    val parts = listOf(k.venue, k.tm).filter { it.isNotEmpty() }
    if (parts.isNotEmpty()) {
        val sb = SpannableStringBuilder()
        parts.forEachIndexed { i, part ->
            if (i > 0) sb.append(" · ")
            val start = sb.length
            sb.append(part)
            // ilk parçadan sonrakiler vurgu renginde
            if (i > 0) sb.setSpan(ForegroundColorSpan(accent), start, sb.length, 0)
        }
        // The view is created with empty text and then given the spanned builder, so the colour
        // spans set above reach the screen.
        val info = k.tv("", (if (tour) 3.1f else 3.4f) * un, Color.WHITE, heavy = true)
        info.text = sb
        if (tour) {
            info.setPadding((ww * 1.8f).toInt(), (0.4f * un).toInt(), (ww * 1.8f).toInt(), (0.4f * un).toInt())
            info.background = GradientDrawable().apply {
                setColor(Color.argb(184, 6, 8, 14))
                cornerRadius = 0.9f * un
                setStroke(1, Color.argb(36, 255, 255, 255))
            }
        }
        head.addView(info, k.lp(WRAP, WRAP).apply { topMargin = (un * 0.5f).toInt() })
    }
    content.addView(head, k.lp(MATCH, WRAP))
    content.addView(View(k.ctx), k.lp(MATCH, 0).apply { weight = 1f })
    val bottom = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    // The names share one size, the smaller of 6.4*un and 3.8*ww, so both teams get the same size
    // whatever their lengths.
    val size = Math.min(6.4f * un, 3.8f * ww)
    val names = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
    // The home name is aligned to the end and the away name to the start, with equal weights, so
    // both meet at the × mark between them.
    names.addView(k.tv(k.up(k.home), size, Color.WHITE, heavy = true).apply {
        gravity = Gravity.END; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
    }, k.lp(0, WRAP).apply { weight = 1f })
    // The tournament × is a fixed 5.8*un round badge with an off-centre radial gradient and a
    // white ring; the duel × is plain accent-coloured text at the name size.
    if (tour) {
        val x = k.tv("×", un * 3.2f, Color.parseColor("#140d04"))
        x.gravity = Gravity.CENTER
        x.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT
            gradientRadius = 4 * un
            setGradientCenter(0.35f, 0.3f)
            colors = intArrayOf(Color.parseColor("#ffe79e"), Color.parseColor("#d98a1c"), Color.parseColor("#784204"))
            setStroke(Math.max(1, (0.22f * un).toInt()), Color.WHITE)
        }
        val xs = (5.8f * un).toInt()
        names.addView(x, k.lp(xs, xs).apply { leftMargin = (1.6f * un).toInt(); rightMargin = (1.6f * un).toInt() })
    } else {
        names.addView(k.tv("×", size, accent), k.lp(WRAP, WRAP).apply {
            leftMargin = (1.2f * un).toInt(); rightMargin = (1.2f * un).toInt()
        })
    }
    names.addView(k.tv(k.up(k.away), size, Color.WHITE, heavy = true).apply {
        gravity = Gravity.START; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
    }, k.lp(0, WRAP).apply { weight = 1f })
    if (tour) {
        names.setPadding((2.6f * ww).toInt(), (1.1f * un).toInt(), (2.6f * ww).toInt(), (1.1f * un).toInt())
        names.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(0, Color.argb(224, 14, 18, 28), 0)
        )
    }
    bottom.addView(names, k.lp(MATCH, WRAP))
    bottom.addView(k.dayPill(), k.lp(WRAP, WRAP).apply {
        topMargin = (1.2f * un).toInt(); bottomMargin = (un * 1.4f).toInt()
    })
    content.addView(bottom, k.lp(MATCH, WRAP))
    inner.addView(k.end(), k.lp(MATCH, WRAP))
}

// =================== MATCHDAY ===================
fun matchdayBannerInsetQuad(bw: Int, bh: Int): FloatArray = floatArrayOf(0.04f * bw, 0f, bw.toFloat(), 0f, 0.96f * bw, bh.toFloat(), 0f, bh.toFloat())

/**
 * Paints two team glows at 14% and 86% of the width, both at 44% of the height, then a warm centre
 * ellipse, then a vertical darkening gradient over the whole card.
 */
fun drawMatchdayBackground(k: BigCtx, c: Canvas, w: Float, h: Float): Unit? {
            val cy = h * 0.44f
            // 3 duraklı yumuşak takım ışıkları
            val stops = floatArrayOf(0f, 0.45f, 0.76f)
            // Stops 0, 0.45 and 0.76 keep the colour strong in the inner half, and the glow is
            // gone by 76% of the radius.
            GradientPainter.ell(c, w * 0.14f, cy, w * 0.46f, h * 0.52f, intArrayOf(BigColors.al(k.c1, 0.88f), BigColors.al(k.c1b, 0.66f), 0), stops, true)
            GradientPainter.ell(c, w * 0.86f, cy, w * 0.46f, h * 0.52f, intArrayOf(BigColors.al(k.c2, 0.88f), BigColors.al(k.c2b, 0.66f), 0), floatArrayOf(0f, 0.45f, 0.76f), true)
            // ortadaki sıcak vurgu + dikey kararma
            GradientPainter.ell(c, w * 0.5f, h * 0.54f, w * 0.32f, h * 0.4f, intArrayOf(Color.argb(140, 255, 205, 95), Color.argb(46, 255, 160, 40), 0), floatArrayOf(0f, 0.52f, 0.78f))
            // The gradient runs from the bottom edge up, so the darkest alpha (209) sits at the
            // foot, the band at 65% is clear, and the top gets a lighter cool shade.
            GradientPainter.lin(c, 0f, h, 0f, 0f, intArrayOf(Color.argb(209, 2, 6, 3), Color.argb(64, 4, 12, 6), 0, Color.argb(120, 2, 5, 10)), floatArrayOf(0f, 0.28f, 0.65f, 1f), 0f, 0f, w, h)
    return Unit
}

/**
 * Outline that narrows the top edge by cut on both sides; with bw=100, bh=20 and cut=8 the points
 * are (8,0), (92,0), (100,20) and (0,20).
 */
fun matchdaySlantQuad(cut: Float, bw: Int, bh: Int): FloatArray = floatArrayOf(cut, 0f, bw - cut, 0f, bw.toFloat(), bh.toFloat(), 0f, bh.toFloat())

/**
 * Strips three fixed emoji-and-space prefixes in this order, each at most once; removePrefix
 * leaves the string unchanged when the prefix is absent, so the result depends on which prefix
 * comes first.
 */
fun removeEmojiPrefixes(s: String): String = s.removePrefix("📍 ").removePrefix("🎮 ").removePrefix("💨 ")

/**
 * Outline with the top corners moved in by 3% of the width; with bw=200 the top runs from 6 to 194
 * while the bottom spans the full width.
 */
fun matchdayBevelQuad(bw: Int, bh: Int): FloatArray = floatArrayOf(0.03f * bw, 0f, 0.97f * bw, 0f, bw.toFloat(), bh.toFloat(), 0f, bh.toFloat())

/**
 * Builds the matchday card over a full-bleed background image: an optional brand box, a heading
 * with a medallion on each side, two team zones around the league logo, a name strip with VS, and
 * a footer band.
 */
@Suppress("UNCHECKED_CAST")
fun buildMatchday(k: BigCtx) {
    val un = k.u; val ww = k.w
    val root = k.v
    val gold = gold()
    val cream = Color.parseColor("#ffe28a")
    // lig logosunun yuvarlak madalyonu
    fun wing(): FrameLayout {
        // Each call returns a new medallion with the league logo at 6.2*un inside a radial
        // gradient ring; the heading uses two of them.
        val f = FrameLayout(k.ctx)
        f.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; gradientType = GradientDrawable.RADIAL_GRADIENT; gradientRadius = 5f * un; setColors(intArrayOf(Color.parseColor("#1e2b45"), Color.parseColor("#080d18"))); setStroke(Math.max(1, (0.2f * un).toInt()), Color.argb(204, 255, 220, 140)) }
        val s = (un * 6.2f).toInt()
        f.addView(k.img(k.llogo), k.flp(s, s, Gravity.CENTER))
        return f
    }
    // foto varsa foto, yoksa ışıklı amblem
    fun zone(photo: String, color: Int, color2: Int, logo: String, name: String): View {
        // A photo fills the 41*un square; otherwise an orb with a 36*un core is laid out in a
        // frame 1.1 times that square and centred in it.
        val s = (41 * un).toInt()
        val g = FrameLayout(k.ctx)
        if (photo.isNotEmpty()) {
            g.addView(k.img(photo), k.flp(s, s, Gravity.CENTER))
        } else {
            val d = (36 * un).toInt()
            val orb = k.orb(d, color, color2, k.crest(logo, name, color, d, 0.86f), Color.argb(235, 255, 222, 135), 0.38f, 1.12f)
            val o = (s * 1.1f).toInt()
            g.addView(orb, k.flp(o, o, Gravity.CENTER))
        }
        return g
    }
    // Builds one team's banner: an optional tag, the name on a three-colour slanted plate, and an
    // optional sub line in upper case.
    fun banner(bg: Int, tag: String, name: String, color: Int, color2: Int, sub: String): LinearLayout {
        val box = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        if (tag.isNotEmpty()) box.addView(k.tv(tag, un * 1.85f, Color.WHITE, spacing = 0.26f, heavy = true))
        val size: Float
        val cap: Float
        // Names longer than 13 characters use the smaller size, which is then capped by cap*ww;
        // with un = 10 and ww = 20 a short name gets min(51, 64), which is 51.
        if (name.length > 13) {
            size = 3.9f * un; cap = 2.5f
        } else {
            size = 5.1f * un; cap = 3.2f
        }
        val nm = k.tv(k.up(name), Math.min(size, cap * ww), Color.WHITE, spacing = 0.05f, heavy = true)
        nm.gravity = Gravity.CENTER
        nm.isSingleLine = true
        nm.ellipsize = TextUtils.TruncateAt.END
        nm.setPadding((2.2f * ww).toInt(), (1.05f * un).toInt(), (2.2f * ww).toInt(), (1.05f * un).toInt())
        // The plate gradient mixes the team colour with bg at 18% on one end and the second colour
        // at 32% on the other, with a near-opaque dark middle.
        nm.background = PolyBg(
            IntPairFunction(4) as (Int, Int) -> FloatArray,
            intArrayOf(BigColors.mix(color, bg, 0.18f), Color.argb(245, 14, 19, 30), BigColors.mix(color2, bg, 0.32f)),
            true, Color.argb(89, 255, 255, 255), 0.15f * un
        )
        val gap = (0.45f * un).toInt()
        box.addView(nm, k.lp(MATCH, WRAP).apply { topMargin = gap })
        // The sub line is skipped when empty; the home banner gets the venue, while the away
        // banner falls back to the time when there is no venue.
        if (sub.isNotEmpty()) {
            box.addView(
                k.tv(k.up(sub), un * 1.9f, Color.parseColor("#f3ead2"), spacing = 0.16f, heavy = true).apply { isSingleLine = true },
                k.lp(WRAP, WRAP).apply { topMargin = gap }
            )
        }
        return box
    }
    root.setBackgroundColor(Color.parseColor("#040805"))
    // The background image is added before the draw layer, so the gradients and glows paint over
    // the photo.
    root.addView(
        k.img("/site/bg-matchday.jpg", ImageView.ScaleType.CENTER_CROP), FrameLayout.LayoutParams(MATCH, MATCH)
    )
    root.addView(DrawView(k.ctx, CanvasDrawAction(k, 1)), FrameLayout.LayoutParams(MATCH, MATCH))
    val content = LinearLayout(k.ctx).apply {
        orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
        setPadding((3.8f * ww).toInt(), (2f * un).toInt(), (3.8f * ww).toInt(), (2.2f * un).toInt())
    }
    root.addView(content, FrameLayout.LayoutParams(MATCH, MATCH))
    // The brand box is added only when a brand logo path is set; otherwise the heading is the
    // first child of the column.
    if (k.brandLogo.isNotEmpty()) {
        val brandBox = LinearLayout(k.ctx).apply {
            gravity = Gravity.CENTER
            setPadding((1.4f * ww).toInt(), (un * 0.35f).toInt(), (1.4f * ww).toInt(), (un * 0.35f).toInt())
            background = GradientDrawable().apply {
                setColor(Color.argb(209, 10, 14, 22))
                cornerRadius = 0.9f * un
                setStroke(1, Color.argb(71, 255, 255, 255))
            }
        }
        brandBox.addView(k.img(k.brandLogo), k.lp((18 * ww).toInt(), (un * 3.6f).toInt()))
        content.addView(brandBox, k.lp(WRAP, (4.4f * un).toInt()))
    }

    // ===== üst başlık bandı: lig adı + gün/saat =====
    val cut = un * 1.6f
    // The heading polygon's cut scales with un, and its gold stroke matches the medallion rings.
    val head = LinearLayout(k.ctx).apply {
        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        setPadding((2.2f * ww).toInt(), (0.7f * un).toInt(), (2.2f * ww).toInt(), (0.7f * un).toInt())
        background = PolyBg(
            FactorIntPairFunction(2, cut) as (Int, Int) -> FloatArray,
            intArrayOf(Color.argb(242, 42, 56, 82), Color.argb(250, 16, 22, 36), Color.argb(250, 8, 12, 22)), false, BigColors.al(gold, 0.7f), 0.2f * un
        )
    }
    val ws = (7.6f * un).toInt()
    // Both medallions use the same 7.6*un square, which keeps the heading symmetric around the
    // league-and-time text.
    head.addView(wing(), k.lp(ws, ws))
    val hc = LinearLayout(k.ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
    hc.addView(
        k.tv(
            k.league.ifEmpty { k.kick }, 3.0f * un, Color.WHITE, spacing = 0.18f, heavy = true
        ).apply { isSingleLine = true })
    hc.addView(
        k.tv(k.dayTxt + " · " + k.tm, 2.35f * un, cream, spacing = 0.14f, heavy = true).apply { isSingleLine = true }, k.lp(WRAP, WRAP).apply { topMargin = (0.35f * un).toInt() })
    head.addView(
        hc, k.lp(WRAP, WRAP).apply { leftMargin = (3f * ww).toInt(); rightMargin = (3f * ww).toInt() })
    head.addView(wing(), k.lp(ws, ws))
    content.addView(head, k.lp(WRAP, WRAP).apply { topMargin = (0.6f * un).toInt() })

    // ===== iki takım alanı + ortada lig logosu =====
    val rivalry = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
    val zh = (41 * un).toInt()
    // The zones take equal weights at a fixed 41*un height, the same size as their inner square.
    rivalry.addView(zone(k.hp, k.c1, k.c1b, k.hl, k.home), k.lp(0, zh).apply { weight = 1f })
    val center = FrameLayout(k.ctx)
    val ls = (24f * un).toInt()
    // The league logo sits in a fixed 27*un cell between the zones, centred at 24*un.
    center.addView(k.img(k.llogo), k.flp(ls, ls, Gravity.CENTER))
    rivalry.addView(
        center, k.lp(
            (27f * un).toInt(), (27f * un).toInt()
        )
    )
    rivalry.addView(zone(k.ap, k.c2, k.c2b, k.al, k.away), k.lp(0, zh).apply { weight = 1f })
    content.addView(
        rivalry, k.lp(
            MATCH, 0
        ).apply { weight = 1f; topMargin = (0.4f * un).toInt(); bottomMargin = (0.4f * un).toInt() })

    // ===== takım adı şeridi =====
    val strip = LinearLayout(k.ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
    val stripColor = Color.parseColor("#090d16")
    // Both banners share one background colour so that their plate gradients blend the same way on
    // each side of VS.
    strip.addView(banner(stripColor, "", k.home, k.c1, k.c1b, k.venue), k.lp(0, WRAP).apply { weight = 1f })
    strip.addView(k.tv("VS", 5.2f * un, Color.parseColor("#f5bd42"), spacing = 0.06f, heavy = true), k.lp(WRAP, WRAP).apply { rightMargin = (1.6f * ww).toInt(); leftMargin = (1.6f * ww).toInt() })
    strip.addView(banner(stripColor, "", k.away, k.c2, k.c2b, k.venue.ifEmpty { k.tm }), k.lp(0, WRAP).apply { weight = 1f })
    content.addView(
        strip, k.lp(
            MATCH, WRAP
        ).apply { bottomMargin = (1f * un).toInt() })

    // ===== alt not: not yoksa bilgiler, o da yoksa sabit hatırlatma =====
    val footerText = k.note.ifEmpty {
        // The footer text falls back in order: the note, then the info items joined with middle
        // dots, then the fixed reminder when both are empty.
        k.infos.joinToString(
            " · ", transform = ValueMapper(3) as (String) -> CharSequence
        )
    }
        .ifEmpty { "REZERVASYON YAPTIRMAYI UNUTMAYIN!" }
    // The footer band is 82% of k.pw wide, holding the style tag, a thin divider and the footer
    // text.
    content.addView(
        LinearLayout(k.ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER
            setPadding((4 * ww).toInt(), (0.75f * un).toInt(), (4 * ww).toInt(), (0.75f * un).toInt())
            background = PolyBg(
                IntPairFunction(3) as (Int, Int) -> FloatArray,
                intArrayOf(Color.argb(242, 26, 32, 44), Color.argb(250, 9, 12, 18)), false, Color.argb(191, 255, 220, 140), 0.22f * un
            )
            // The tag switches between the derby wording and the general big-match wording
            // according to k.derby.
            addView(k.tv(if (k.derby) "BÜYÜK DERBİ" else "BÜYÜK MAÇ", 2.2f * un, cream, spacing = 0.22f))
            addView(View(k.ctx).apply { setBackgroundColor(Color.argb(115, 255, 220, 140)) }, k.lp(1, (3 * un).toInt()).apply { leftMargin = (2f * ww).toInt(); rightMargin = (2f * ww).toInt() })
            addView(
                k.tv(
                    k.up(footerText), 2.5f * un, Color.WHITE, spacing = 0.08f, heavy = true
                ).apply {
                    // A single line with an end ellipsis keeps a long note from making the footer
                    // band taller.
                    isSingleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                })
        }, k.lp(
            (k.pw * 0.82f).toInt(), WRAP
        ))
}
