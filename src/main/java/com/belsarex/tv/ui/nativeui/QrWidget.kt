/*
 * Shows one QR image from the TV state's "qrs" array, optionally with a text label, and sizes and
 * places both from the widget props and the current unit size. bind stores the props and state and
 * redraws only when something relevant differs. It also restarts a 12-second rotation that steps
 * through the QR list. draw rebuilds the views inside the content layout, then sets their size and
 * visibility. When the shown QR has a marquee, a second timer swaps the label text between label
 * and marquee; both timers share one main-thread Handler, which release clears.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.imageLoader
import coil.request.ImageRequest
import coil.transition.Transition
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.Locale

/**
 * QR kod widget'ı: QR görseli ve altında/yanında etiket. QR'da marquee varsa
 * etiket birkaç saniyede bir marquee ile yer değiştirir. Birden çok QR varsa
 * 12 sn'de bir sıradakine geçilir.
 *   props.qr    — gösterilecek QR'ın id'si (boşsa hepsi döner).
 *   props.style (below|right|left|plain) — etiket konumu / düz mod.
 *   props.size  (xs|s|auto|l|xl|box) — QR boyutu / kutuya sığdırma.
 *   props.text  (s|l) — etiket yazı boyutu.
 *   props.look  (classic|card|soft) — classic: çerçeveli beyaz kart + şerit
 *               etiket; card: arka planlı kart; soft: ince kenarlıklı beyaz kart.
 *   props.tint  — palet tonu.
 */
class QrWidget(context: Context) : FrameLayout(context), NativeWidget {

    /**
     * Shared by the rotate and marqueeSwap runnables, so release can drop every pending callback
     * with one call.
     */
    private val main = Handler(Looper.getMainLooper())
    private val content = LinearLayout(context)
    /**
     * QR object drawn last; null when the list is empty, and applyVisibility then forces the
     * widget visible.
     */
    private var cur: JSONObject? = null
    /**
     * True when the widget's vertical centre lies below half the grid rows, e.g. y=6, h=4, rows=10
     * gives 8 > 5. It picks bottom or top gravity and the y origin in nudge.
     */
    private var bottomHalf = false
    /**
     * Only grows during rotation; draw reduces it modulo the list size, and bind resets it to 0 on
     * any relevant change.
     */
    private var idx = 0
    /**
     * Base pixel unit (vh from bind); nearly every size below is a multiple of it.
     */
    private var unitSize = 10f
    private var tvState: TvState? = null
    private var selected = ""
    private var sizeKey = "auto"
    private var textScale = 1f
    private var labelScale = 1f    // classic modda yazı ölçeği: text * box-fit
    private var look = "classic"   // classic | card | soft
    private var style = "below"
    /**
     * Kept so marqueeSwap can size swapped text to the QR size from the last draw.
     */
    private var curQs = 0          // cur için QR pikseli
    private var props: JSONObject? = null

    // ctx değişince görünürlüğü tazele — applyVisibility ctx'e bakıyor.
    @Suppress("UNCHECKED_CAST")
    private val ctxListener: () -> Unit = LazyInitAction(2, this) as () -> Unit

    // Etiket: tek satır, kalın, ortalı; QR'ın altına ya da yanına eklenir.
    @Suppress("UNCHECKED_CAST")
    private val label: TextView by lazy(LazyInitAction(1, context) as () -> TextView)
    /**
     * Flipped by marqueeSwap and reset to 0 by every draw.
     */
    private var phase = 0          // 0 = label, 1 = marquee

    init {
        clipChildren = false
        clipToPadding = false
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        addView(content, FrameLayout.LayoutParams(10, 10, Gravity.CENTER))
        // Registered for context changes here and removed again only in release.
        NativeEnv.ctxListeners.add(ctxListener)
    }

    override fun bind(w: WidgetSpec, s: TvState, vh: Float) {
        bottomHalf = (w.y + w.h / 2f) > (s.rows / 2f)
        (content.layoutParams as FrameLayout.LayoutParams).gravity =
            (if (bottomHalf) Gravity.BOTTOM else Gravity.TOP) or Gravity.CENTER_HORIZONTAL
        // Compared as JSON text, so an edited array with the same reference still counts as a
        // change.
        val qs = s.raw.optJSONArray("qrs")?.toString()
        val sel = w.props?.optString("qr") ?: ""
        val st0 = w.props?.optString("style") ?: ""
        // Geçersiz isimler: right|left|plain harici below.
        val st = if (st0 in listOf("right", "left", "plain")) st0 else "below"
        val sz0 = w.props?.optString("size") ?: ""
        // Any unknown size value falls back to "auto".
        val sz = if (sz0 in listOf("xs", "s", "l", "xl", "box")) sz0 else "auto"
        val tx0 = w.props?.optString("text")
        val tx = if (tx0 == "s") 0.8f else if (tx0 == "l") 1.35f else 1f
        val lk0 = w.props?.optString("look") ?: ""
        val lk = if (lk0.equals("card") || lk0.equals("soft")) lk0 else "classic"
        // Compares incoming values against the stored ones, which are overwritten only on the next
        // line.
        val changed = qs != tvState?.raw?.optJSONArray("qrs")?.toString() || sel != selected ||
            vh != this.unitSize || st != style || sz != sizeKey || tx != textScale ||
            lk != look || w.props?.toString() != props?.toString()
        tvState = s; this.unitSize = vh; selected = sel; style = st
        sizeKey = sz; textScale = tx; look = lk; props = w.props
        if (changed) { idx = 0; draw() }
        // Removing before posting keeps a single pending rotate although bind runs repeatedly.
        // Each bind restarts the 12-second countdown.
        main.removeCallbacks(rotate)
        main.postDelayed(rotate, 12000)
    }

    private fun list(): List<JSONObject> {
        val arr = tvState?.raw?.optJSONArray("qrs") ?: return emptyList()
        val arrList = ArrayList<JSONObject>(arr.length())
        for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { arrList.add(it) }
        // A selected id that matches no entry falls back to the whole list rather than an empty
        // one.
        return if (selected.isNotEmpty()) arrList.firstOrNull { it.optString("id") == selected }?.let { listOf(it) } ?: arrList else arrList
    }

    private val rotate = object : Runnable {
        override fun run() {
            // With zero or one QR nothing is redrawn, but the timer keeps rescheduling itself.
            if (list().size > 1) { idx += 1; draw() }
            main.postDelayed(this, 12000)
        }
    }

    private fun draw() {
        val s = tvState ?: return
        val tint = props?.optString("tint")
        val tk = Palette(s, tint)
        val items = list()
        // Modulo keeps the ever-growing idx in range, e.g. idx 5 with 3 items shows item 2.
        val o = if (items.isEmpty()) null else items[idx % items.size]
        cur = o
        content.removeAllViews()
        phase = 0
        // Cancels any pending swap so marquee text from the previous QR cannot overwrite the new
        // label.
        main.removeCallbacks(marqueeSwap)
        if (o == null) {
            // Placeholder when no QR exists; the widget then takes a fixed 17×4 unit size.
            content.addView(TextView(context).apply { text = "Panelden QR kod ekleyin"
                setTextColor(tk.mute); setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 2f) })
            setSize((17f * unitSize).toInt(), (4f * unitSize).toInt()); applyVisibility(); return
        }
        val horiz = style == "right" || style == "left"
        // size → QR boyutu: xs..xl unitSize katsayısı, box ise widget kutusuna sığdırılır.
        val ratio = when (sizeKey) { "xs" -> 10f; "s" -> 13.5f; "auto" -> 17f; "l" -> 21f; "xl" -> 26f; else -> null }
        // Before the first layout, width and height are 0, so box falls back to 17 units;
        // onSizeChanged redraws once real bounds exist.
        val box = sizeKey == "box" && width > 0 && height > 0
        var qs: Int; var classicScale = 1f
        if (look == "classic") {
            if (box) {
                val wb = 17f * unitSize
                // The label height is 5.4 units times the scale, and 5.4/17 ≈ 0.318, so te is the
                // total height (QR plus label) measured in QR heights.
                val te = 1f + 0.318f * textScale
                // Example: unitSize 10, below, 300×400 px gives min(300/170, 392/224.06) ≈ 1.75,
                // so qs ≈ 297.
                val fit = if (style == "plain") Math.min(width, height) / wb
                    else if (horiz) Math.min((width - unitSize * .8f) / (te * wb), height / wb)
                    else Math.min(width / wb, (height - unitSize * .8f) / (te * wb))
                // The clamp keeps the classic card between 0.3× and 3× of its 17-unit base.
                classicScale = fit.coerceIn(0.3f, 3f); qs = (wb * classicScale).toInt()
            } else { qs = ((ratio ?: 17f) * unitSize).toInt() }
        } else {
            val gapC = if (look == "card") .14f else 0f
            // 0.13·textScale matches the label height and .05 the gap used below for non-classic
            // looks. gapC .14 is the card's 7% padding on both sides.
            val pad = if (style == "plain") 0f else 0.13f * textScale + .05f
            qs = if (box) {
                // Example: card, below, 300×400 px: min(300/1.14=263, 400/1.32=303) gives 263.
                val fitted = if (horiz) (width / (1f + gapC + pad)).toInt().coerceAtMost((height / (1f + gapC)).toInt())
                else (width / (1f + gapC)).toInt().coerceAtMost((height / (1f + gapC + pad)).toInt())
                // Never smaller than 5 units, even in a tiny box.
                fitted.coerceAtLeast((5f * unitSize).toInt())
            } else ((ratio ?: 17f) * unitSize).toInt()
        }
        // In classic mode the label scales with the box fit as well as the text size.
        labelScale = textScale * classicScale
        curQs = qs
        val wrap = FrameLayout(context)
        val img = ImageView(context); img.scaleType = ImageView.ScaleType.FIT_CENTER
        wrap.addView(img, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val svg = o.optString("svg")
        if (svg.isNotEmpty()) {
            // The SVG text is decoded asynchronously by Coil straight into img with no fade. An
            // empty svg leaves the frame blank.
            val buffer = ByteBuffer.wrap(svg.toByteArray(Charsets.UTF_8))
            val request = ImageRequest.Builder(img.context).data(buffer).target(img)
                .transitionFactory(Transition.Factory.NONE).build()
            img.context.imageLoader.enqueue(request)
        }
        if (look == "classic") {
            // Classic padding and stroke follow unitSize, so the frame stays the same thickness at
            // any QR size.
            val a = (unitSize * 0.4f).toInt().coerceAtLeast(1)
            wrap.setPadding(a, a, a, a)
            wrap.background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = unitSize; setStroke((unitSize * 0.18f).toInt().coerceAtLeast(1), tk.withAlpha(tk.accent2, 0.85f)) }
        } else {
            // Non-classic padding is 3.5% of the QR size, at least 1 px.
            val a = (qs * 0.035f).toInt().coerceAtLeast(1)
            wrap.setPadding(a, a, a, a)
            wrap.background = GradientDrawable().apply {
                setColor(Color.WHITE); cornerRadius = qs * 0.06f
                if (look == "soft") setStroke((unitSize * 0.1f).toInt().coerceAtLeast(1), Color.argb(100, 255, 255, 255))
            }
        }
        content.orientation = if (horiz) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        content.gravity = if (horiz) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
        (label.parent as? ViewGroup)?.removeView(label); label.rotation = 0f; label.minimumWidth = 0
        val inP0 = if (look == "card") (qs * 0.07f).toInt() else 0
        content.setPadding(inP0, inP0, inP0, inP0)
        content.background = if (look == "card") BoxSkin.bg(tk, unitSize, props).apply { cornerRadius = qs * 0.12f } else null
        // Plain mode adds no label: only the square QR plus any card padding.
        if (style == "plain") {
            content.addView(wrap, LinearLayout.LayoutParams(qs, qs))
            val side0 = qs + inP0 * 2; setSize(side0, side0)
            applyVisibility(); return
        }
        val hasMarquee = o.optString("marquee").isNotEmpty()
        val gap: Int; val th: Int
        // Classic spacing follows unitSize; other looks follow the QR size.
        val f = if (look == "classic") unitSize else qs.toFloat()
        // Example: classic, unitSize 10, labelScale 1 gives th=54 and gap=8 px.
        th = if (look == "classic") (5.4f * f * labelScale).toInt() else (f * 0.13f * textScale).toInt()
        gap = if (look == "classic") (f * 0.8f).toInt() else (f * 0.05f).toInt()
        if (horiz) {
            label.text = ""; setLabel(o.optString("label"), tk.white, qs, tk); styleLabel(tk)
            // The label is laid out qs wide and th tall, then rotated a quarter turn so it reads
            // along the th-wide rail. Disabling clipping lets the rotated text draw past the
            // rail's bounds.
            val rail = FrameLayout(context); rail.clipChildren = false; rail.addView(label, FrameLayout.LayoutParams(qs, th, Gravity.CENTER))
            label.rotation = if (style == "right") 90f else 270f
            if (style == "right") { content.addView(wrap, LinearLayout.LayoutParams(qs, qs)); content.addView(rail, LinearLayout.LayoutParams(th, qs).apply { leftMargin = gap }) }
            else { content.addView(rail, LinearLayout.LayoutParams(th, qs).apply { rightMargin = gap }); content.addView(wrap, LinearLayout.LayoutParams(qs, qs)) }
            val sideH = qs + th + gap + inP0 * 2; setSize(sideH, qs + inP0 * 2)
        } else {
            content.addView(wrap, LinearLayout.LayoutParams(qs, qs))
            // A classic label without a marquee may be 8 units wider than the QR. With a marquee
            // it stays at qs so both texts fit the same width.
            val lw = if (look == "classic" && !hasMarquee) (unitSize * 8f).toInt() + qs else qs
            label.text = ""; setLabel(o.optString("label"), tk.white, lw, tk); styleLabel(tk)
            if (look == "classic") content.addView(label, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, th).apply { topMargin = gap })
            else content.addView(label, LinearLayout.LayoutParams(qs, th).apply { topMargin = gap })
            label.minimumWidth = if (look == "classic" && hasMarquee) qs else 0
            // Width is the wider of QR and label, and height stacks QR, gap and label, each plus
            // card padding.
            val sideV = kotlin.math.max(qs, lw) + inP0 * 2
            val innerV = th + gap + qs
            setSize(sideV, innerV + inP0 * 2)
        }
        // The first swap to the marquee comes after the label has shown for 4 seconds.
        if (hasMarquee) main.postDelayed(marqueeSwap, 4000)
        applyVisibility()
    }

    // pin=false olan QR, ctx "hide" listesindeyse ya da goal/big/camp/trailer ise gizlenir.
    private fun applyVisibility() {
        val o = cur ?: run { alpha = 1f; visibility = View.VISIBLE; return }
        // pin defaults to true, so a QR without the key is never hidden.
        val pin = if (o.has("pin")) o.optBoolean("pin", true) else true
        val ctx = NativeEnv.ctx
        val hide = o.optJSONArray("hide")
        val inHideList = (0 until (hide?.length() ?: 0)).any { hide!!.optString(it) == ctx }
        val fullScreenCtx = !pin && listOf("goal", "big", "camp", "trailer").contains(ctx)
        // Hidden only when unpinned, a context is set, and that context is listed in "hide" or is
        // one of the four fixed ones. INVISIBLE keeps the layout space.
        this.visibility = if (!pin && ctx.isNotEmpty() && (inHideList || fullScreenCtx)) View.INVISIBLE else View.VISIBLE
    }

    // Marquee varsa etiket ile marquee arasında dönüşümlü geçiş (etiket 4 sn, marquee 7 sn).
    private val marqueeSwap = object : Runnable {
        override fun run() {
            val o = cur ?: return; val s = tvState ?: return
            val t = Palette(s, props?.optString("tint"))
            // Toggles 0↔1; phase 1 shows the marquee in the accent colour with tighter spacing.
            phase = 1 - phase
            if (phase == 1) { setLabel(o.optString("marquee"), t.al, curQs, t); label.letterSpacing = 0.04f }
            else { setLabel(o.optString("label"), t.white, curQs, t); label.letterSpacing = 0.1f }
            // The marquee stays 7 seconds and the label 4, and then the cycle repeats.
            main.postDelayed(this, if (phase == 1) 7000 else 4000)
        }
    }

    private fun setLabel(text: String, color: Int, qrSize: Int, tk: Palette) {
        // Uppercases with Turkish rules so dotted and dotless i map correctly.
        label.text = text.uppercase(Locale("tr", "TR")); label.setTextColor(color)
        if (look == "classic") { val px = (unitSize * 1.2f).toInt(); label.setPadding(px, 0, px, 0) }
        val base = if (look == "classic") unitSize * 2.3f else curQs * 0.105f
        val f = base * (if (look == "classic") labelScale else textScale)
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, f)
        // Classic labels keep 2.4 scaled units free for their own side padding, so text must fit
        // within qrSize minus that.
        val pad = if (look == "classic") unitSize * 2.4f * labelScale else 0f      // pad: sağ+sol sığdırma payı (label tek satır)
        val avail = if (look == "classic") qrSize - pad else qrSize.toFloat()
        var sz = f; val floor = f * 0.55f
        // Metin sığana kadar puntoyu küçült, en fazla %55'e kadar.
        while (sz > floor && label.paint.measureText(label.text.toString()) > avail) {
            sz -= f * 0.04f; label.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz)
        }
    }

    private fun setSize(width: Int, height: Int) {
        val lp = content.layoutParams as FrameLayout.LayoutParams
        // Reassigns the layout params only when the size really changes, avoiding needless
        // relayouts.
        if (lp.width != width || lp.height != height) {
            lp.width = width; lp.height = height
            content.layoutParams = lp
        }
        (parent as? NativeGridView)?.requestLayout()
    }

    private fun styleLabel(tk: Palette) {
        if (look == "classic") {
            // Classic label: a dark rounded pill with an accent-coloured stroke at least 2 px
            // wide.
            label.background = GradientDrawable().apply { setColor(Color.argb(235, 10, 8, 6)); cornerRadius = unitSize * 2f
                setStroke(maxOf(2, (unitSize * 0.25f).toInt()), tk.al) }
        } else { label.background = null; label.setPadding(0, 0, 0, 0) }
    }

    // İçeriği verilen sınırların (m payıyla) içine kaydırır.
    fun nudge(l: Float, t: Float, r: Float, b: Float, m: Float) {
        val lp = content.layoutParams as FrameLayout.LayoutParams
        // Origins mirror the gravity set in bind: centred horizontally, and top- or bottom-aligned
        // vertically.
        val x = left + width / 2f - lp.width / 2f; var y = if (bottomHalf) top + height - lp.height.toFloat() else top.toFloat()
        val w = lp.width.toFloat(); val h = lp.height.toFloat()
        content.translationX = ctxPos(x, w, l, r, m); content.translationY = ctxPos(y, h, t, b, m)
    }
    private fun ctxPos(org: Float, sz: Float, lo: Float, hi: Float, m: Float): Float =
        if (org < lo + m) lo + m - org else if (org + sz > hi - m) hi - m - (org + sz) else 0f

    override fun release() { main.removeCallbacksAndMessages(null); NativeEnv.ctxListeners.remove(ctxListener) }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the two timers are cancelled; the next bind restarts rotation and the next draw
        // restarts swapping.
        main.removeCallbacks(rotate); main.removeCallbacks(marqueeSwap)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // size=box kutuya göre çizildiği için boyut değişince yeniden çiz.
        super.onSizeChanged(w, h, oldw, oldh)
        // Only box sizing depends on the view's bounds, so only then does a real size change need
        // a full redraw.
        if (sizeKey == "box" && w > 0 && h > 0 && (w != oldw || h != oldh) && tvState != null) draw()
    }

    companion object {
        /**
         * Re-applies the visibility rule to the given widget and returns Unit as a nullable value.
         */
        @JvmStatic fun onCtxChanged(w: QrWidget): Unit? { w.applyVisibility(); return Unit }
        /**
         * Builds the single-line, bold, centred label with no extra font padding; its letter
         * spacing matches the label phase in marqueeSwap.
         */
        @JvmStatic fun newLabelView(ctx: Context) = TextView(ctx).apply { includeFontPadding = false; gravity = Gravity.CENTER
            setSingleLine(true); typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); letterSpacing = 0.1f }
    }
}
