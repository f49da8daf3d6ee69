/*
 * Runs a ticker row made of an optional clock box, a label chip and a scrolling VTrack, all fed by
 * TickerPlans from TickerModel. bind styles every part from the Palette and vh, restarts the
 * clock, and calls rebuild. rebuild builds a plan and skips it when its key matches the one on
 * screen. show measures the items, works out the repetition and the scroll period, hands them to
 * VTrack and drives VTrack.setOff with a linear ValueAnimator. Multi-segment plans advance the
 * model when their pass ends, while other plans loop forever; release and detach stop the
 * animator, the fade and the clock.
 */
package com.belsarex.tv.ui.nativeui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import kotlin.math.max

class TickerWidget(ctx: Context) : LinearLayout(ctx), NativeWidget {
    private val model = TickerModel()
    private var plan: TickerPlan? = null
    private var state: TvState? = null
    private var vh = 10f
    private var tint: String? = null
    private var anim: ValueAnimator? = null
    /**
     * rebuild compares each new plan's key with this one; release, a size change and the end of a
     * segment all clear it.
     */
    private var lastKey = ""
    /**
     * Colour of the strip that dispatchDraw paints along the top edge; 0 turns the strip off,
     * which is what non-full-bleed layouts set.
     */
    private var topLine = 0
    private var topLinePx = 1
    private val linePaint = Paint()
    private val main = Handler(Looper.getMainLooper())

    // saat/tarih
    private val clockBox = LinearLayout(ctx)
    private val clockTime = TextView(ctx)
    private val clockDate = TextView(ctx)
    private var showClock = true
    /**
     * A var because every bind replaces it with a formatter in the state's time zone, while
     * fmtDate only has its zone changed.
     */
    private var fmtTime = SimpleDateFormat("HH:mm", Locale("tr", "TR"))
    private val fmtDate = SimpleDateFormat("d MMMM EEEE", Locale("tr", "TR"))
    private val clockTick = object : Runnable {
        override fun run() {
            val d = Date()
            clockTime.text = fmtTime.format(d)
            clockDate.text = fmtDate.format(d).uppercase(Locale("tr", "TR"))
            // Reschedules for 50 ms after the next minute boundary, e.g. at 42 000 ms into the
            // minute the delay is 60050 − 42000 = 18050 ms.
            main.postDelayed(this, 60050L - System.currentTimeMillis() % 60000L)
        }
    }

    private val label = TextView(ctx)
    private val view = Viewport(ctx)
    private val track = VTrack(ctx)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        clockBox.orientation = VERTICAL; clockBox.gravity = Gravity.CENTER
        clockTime.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); clockDate.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        clockTime.setIncludeFontPadding(false); clockDate.setIncludeFontPadding(false)
        clockBox.addView(clockTime); clockBox.addView(clockDate)

        label.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        label.gravity = Gravity.CENTER_VERTICAL
        label.setIncludeFontPadding(false)

        view.addView(track)

        addView(clockBox)
        addView(label)
        addView(view, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
    }

    override fun bind(w: WidgetSpec, s: TvState, vh: Float) {
        // state is null only before the first bind, so the first plan is shown at once with no
        // fade.
        val first = state == null
        state = s; this.vh = vh; tint = w.props?.optString("tint")
        val pal = Palette(s, tint)
        showClock = w.props?.optBoolean("clock", true) ?: true
        // The zone comes from the state's raw "tz" field, and an empty value falls back to
        // Europe/Istanbul.
        val tz = TimeZone.getTimeZone(s.raw.optString("tz").ifEmpty { "Europe/Istanbul" })
        fmtTime = SimpleDateFormat("HH:mm", Locale("tr", "TR")).apply { timeZone = tz }
        fmtDate.timeZone = tz

        // Full bleed means the widget starts at column 0, spans every column and reaches the last
        // row, e.g. x=0, w=12, y=7, h=1 on a 12×8 grid.
        val fullBleed = w.x == 0 && w.w >= s.cols && w.h + w.y >= s.rows
        val r = 1.3f * vh
        if (fullBleed) {
            background = GradientDrawable().apply { setColor(pal.edge) }   // tam şerit: kenar rengiyle dolgu
            topLine = pal.withAlpha(pal.accent2, 0.55f)
        } else {
            topLine = 0
            val skin = BoxSkin.of(pal, w.props)
            background = if (skin == "accent") GradientDrawable().apply {
                setColor(pal.edge)                                  // dolguyu kenar rengi yap…
                cornerRadius = r
                setStroke(max(1, (0.1f * vh).toInt()), pal.withAlpha(pal.accent2, 0.45f))  // …+ ince dış kontur
            } else BoxSkin.bg(pal, vh, w.props)
        }
        // At least 1 px: with vh = 8, 0.8 truncates to 0 and max lifts it to 1.
        topLinePx = max(1, (0.1f * vh).toInt())
        view.setEdge(pal.edge)

        // saat/tarih kutusu
        clockBox.visibility = if (showClock) VISIBLE else GONE
        clockBox.background = GradientDrawable(GradientDrawable.Orientation.TL_BR,
            intArrayOf(pal.accent, pal.ad)).apply { cornerRadius = 1.11f * vh; setStroke(max(1, (0.1f * vh).toInt()), 0x99FFE1B9.toInt()) }
        clockBox.setPadding((2.4f * vh).toInt(), 0, (2.4f * vh).toInt(), 0)
        clockBox.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            .apply { setMargins((1.2f * vh).toInt(), vh.toInt(), 0, vh.toInt()) }
        clockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.0f * vh); clockTime.setTextColor(Color.WHITE); clockTime.letterSpacing = 0.04f
        clockDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.8f * vh); clockDate.setTextColor(pal.al); clockDate.letterSpacing = 0.09f
        // Pending ticks are removed first, so repeated binds leave a single chain; run() fills in
        // the text right away instead of waiting a minute.
        main.removeCallbacks(clockTick); if (showClock) clockTick.run()

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.0f * vh)
        label.setTextColor(pal.al); label.letterSpacing = 0.12f
        label.background = GradientDrawable().apply { setColor(pal.withAlpha(pal.accent2, 0.16f)); cornerRadius = 1.11f * vh
            setStroke(max(1, (0.1f * vh).toInt()), pal.withAlpha(pal.accent2, 0.75f)) }
        label.setPadding((2.0f * vh).toInt(), 0, (2.0f * vh).toInt(), 0)
        label.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            .apply { setMargins((1.1f * vh).toInt(), vh.toInt(), (1.1f * vh).toInt(), vh.toInt()) }
        rebuild(now = first)
    }

    private fun rebuild(now: Boolean) {
        val s = state ?: return
        val pal = Palette(s, tint)
        val p = model.build(s, pal, vh)
        if (p.key == lastKey) return           // içerik değişmediyse dokunma (akışı bozma)
        lastKey = p.key; plan = p
        @Suppress("UNCHECKED_CAST")
        val showNow = MultiSourceAction(this, p, pal, 1) as () -> Unit
        // The first bind, or an empty track, shows the plan at once; otherwise the viewport fades
        // out over 550 ms, swaps the content and fades back in.
        if (now || !track.hasItems()) showNow()
        else view.animate().alpha(0f).setDuration(550).withEndAction {
            showNow(); view.animate().alpha(1f).setDuration(550).start()
        }.start()
    }

    private fun show(p: TickerPlan, pal: Palette) {
        // önce boşalt: iptal edilen animatörün bitiş dinleyicisi ilerletmesin
        val old = anim; anim = null; old?.cancel()
        label.text = p.label.uppercase(Locale("tr", "TR"))
        val vw = view.width
        val textPx = 2.7f * vh
        val padPx = (2.4f * vh).toInt()
        // A throwaway TextView with the same text size and padding that go to track.setup, so each
        // measured width is the exact width at which VTrack later renders that item.
        val measurer = TextView(context).apply { setIncludeFontPadding(false); isSingleLine = true
            // setText on a measured TextView reads its LayoutParams.
            layoutParams = ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx); setPadding(padPx, 0, padPx, 0) }
        var groupW = 0
        val widths = p.items.map { t ->
            measurer.text = t
            measurer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val w = measurer.measuredWidth; groupW += w; w
        }
        // Only segment plans get a leading gap, which VTrack uses as the first item's left edge.
        val gap = if (p.seg) (vh * 2.0f).toInt() else 0
        // Looping plans repeat until they cover the viewport, e.g. vw 1920 and groupW 700 give
        // ceil(2.74) = 3 reps and a period of 2100; a zero width still gives 1 rep.
        val reps = if (p.seg) 1 else max(1, ceil(vw.toDouble() / max(1, groupW)).toInt())
        // A segment scrolls at least one view width, or the whole group plus its gap when that is
        // longer.
        val period = if (p.seg) max(vw, groupW + gap) else groupW * reps

        track.setup(p.items, widths, reps, gap, period, view.height, textPx, pal.white, padPx, vw)
        // A looping plan with no items has period 0, so the track stays empty and no animator is
        // started.
        if (period <= 0f) return

        // süre (sn): en az 12 (seg) / 20, uzun şeritte ekran genişliğine oranla uzar
        val screenPx = resources.displayMetrics.widthPixels.toFloat()
        // Example: on a 1920 px screen the speed term is 105.6 px/s, so a 2100 px period needs
        // 19.9 s and is raised to the 20 s minimum, while 5000 px takes about 47 s.
        val seconds = max(if (p.seg) 12f else 20f, period / (screenPx * 0.055f))
        val duration = (seconds * 1000).toLong()
        val a = ValueAnimator.ofFloat(0f, period.toFloat())
        a.duration = duration
        a.interpolator = LinearInterpolator()
        // The value runs from 0 to period, the same distance VTrack uses as its wrap length
        // (half), so a repeat starting again at 0 lines up with the previous pass.
        a.addUpdateListener { track.setOff(it.animatedValue as Float) }
        if (p.seg && p.segCount > 1) {        // segment bitti ⇒ bir sonrakine geç
            a.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only the animator still held in anim may advance; clearing lastKey lets
                    // rebuild take the next segment's plan even if its key is unchanged.
                    if (anim === a) { model.advance(p.isInfo); lastKey = ""; rebuild(now = true) }
                }
            })
        } else a.repeatCount = ValueAnimator.INFINITE
        anim = a; a.start()
    }

    public override fun dispatchDraw(canvas: android.graphics.Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children, so the top strip sits over the clock, the label and the track.
        if (topLine != 0) {
            linePaint.color = topLine
            canvas.drawRect(0f, 0f, width.toFloat(), topLinePx.toFloat(), linePaint)
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reacts only after a bind and only when the size actually changed; clearing lastKey keeps
        // rebuild from skipping the current plan.
        if (state != null && (w != oldw || h != oldh)) { lastKey = ""; post(ViewCleanupRunnable(4, this)) }
    }

    public override fun onDetachedFromWindow() { release(); super.onDetachedFromWindow() }
    /**
     * anim is cleared before cancel so the end listener ignores this animator. Cancelling the fade
     * drops its end action; clearing lastKey lets the next bind show the plan again.
     */
    override fun release() { val old = anim; anim = null; old?.cancel(); view.animate().cancel(); lastKey = ""; main.removeCallbacks(clockTick) }

    companion object {
        /**
         * Shows the current model plan at once, with no fade.
         */
        @JvmStatic fun rebuildForced(w: TickerWidget) { w.rebuild(now = true) }

        @JvmStatic fun showPlan(w: TickerWidget, p: TickerPlan, pal: Palette): Unit? { w.show(p, pal); return Unit }
    }
}
