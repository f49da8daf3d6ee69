/*
 * Turns the widget list of a TvState into native child views and places them on the state's cols ×
 * rows grid. setState creates or reuses one view per widget under a `type#index` key in `cells`
 * and binds it with a size unit. It drops views whose keys no longer appear. onLayout then maps
 * each widget's x/y/w/h to pixels inside the safe area, using the same key scheme, so both passes
 * must stay in step. The goal overlay sits exactly on `info#1`, and each QR view is nudged within
 * the cell its centre falls into.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.belsarex.tv.data.model.TvState
import org.json.JSONObject
import java.util.function.BiFunction
import kotlin.math.min

/** Widget-ləri `state`-in qridi üzrə nativ View kimi quran və yerləşdirən konteyner. */
class NativeGridView(context: Context) : ViewGroup(context) {
    /**
     * Null until setState runs and again after clear; onLayout does nothing while it is null.
     */
    private var state: TvState? = null
    /**
     * Insertion-ordered, so the QR host search in onLayout tries cells in the order they were
     * first created.
     */
    private val cells = LinkedHashMap<String, View>()

    // Məqsəd mayası: `info#1` hüceyrəsinin üstündə göstərilir.
    private var goal: GoalView? = null

    fun goalHide() { goal?.apply { animate().cancel(); visibility = GONE } }
    /** Məqsəd mayası — yalnız `info#1` hüceyrəsi varsa. */
    fun goalShow(d: JSONObject): Boolean {
        // Returns false and creates nothing unless setState has already built an `info#1` cell;
        // after clear this is always false until the next setState.
        if (cells["info#1"] == null) return false
        val g = goal ?: GoalView(context).also { goal = it; addView(it) }
        // The unit is 1% of the view height, falling back to the display height before the first
        // layout; for example, 1080 px gives 10.8.
        val u = if (height > 0) height else resources.displayMetrics.heightPixels
        g.bind(d, u / 100f)
        g.visibility = VISIBLE; g.alpha = 0f; g.bringToFront()
        g.animate().alpha(1f).setDuration(350).start()
        requestLayout()
        return true
    }

    @Suppress("UNCHECKED_CAST")
    fun setState(s: TvState) {
        state = s
        val keep = HashSet<String>()
        val seen = HashMap<String, Int>()
        // Ölçü vahidi: hündürlüyün 1%-i, safe-sahə miqyasına vurulmuş.
        val uy = if (height > 0) height else resources.displayMetrics.heightPixels
        // Only the scale is used, so unit sizes 1×1 suffice; for example, safe l=r=5 and t=b=0
        // give min(0.9, 1) = 0.9.
        val safeK = scale(s, 1f, 1f)[2]
        val uc = uy * safeK / 100f
        for (w in s.widgets) {
            // `${type}#${n}` — eyni növün n-ci nüsxəsi, sıra saxlanılır.
            val idx = seen.merge(w.type, 1, NativeGridBiFunction(PLUS, 2) as BiFunction<Int, Int, Int?>) ?: 1
            val k = "${w.type}#$idx"
            // create returns null for `ticker` and unknown types, so those widgets are skipped and
            // never enter `keep`; an existing cell is rebound rather than rebuilt.
            val view = cells[k] ?: (create(w.type)?.also { cells[k] = it; addView(it) } ?: continue)
            keep.add(k)
            (view as NativeWidget).bind(w, s, uc)
        }
        // qr həmişə üst qatda qalır.
        cells.values.forEach { if (it is QrWidget) it.bringToFront() }
        cells.keys.toList().forEach {
            if (it !in keep) {
                val v = cells.remove(it)
                (v as? NativeWidget)?.release()
                removeView(v)
            }
        }
        requestLayout()
    }

    /** Safe-sahə nəzərə alınmaqla ofset X, ofset Y və miqyas qaytarır (sahə mərkəzlənir). */
    private fun scale(s: TvState, bw: Float, bh: Float): FloatArray {
        if (!s.safe.any) return floatArrayOf(0f, 0f, 1f)
        // Example: bw=1000, bh=500, l=r=10 and t=b=0 give oL=100, dw=800, dh=500 and k=0.8; the
        // 800×400 scaled area is centred, so the offsets are 100 and 50.
        val oL = bw * s.safe.l / 100f
        val oT = bh * s.safe.t / 100f
        val dw = bw * (1f - (s.safe.l + s.safe.r) / 100f)
        val dh = bh * (1f - (s.safe.t + s.safe.b) / 100f)
        val k = min(dw / bw, dh / bh)
        return floatArrayOf(oL + (dw - bw * k) / 2f, oT + (dh - bh * k) / 2f, k)
    }

    // Hər widget öz x/y/w/h xanalarına kənar boşluqları və aralıqlarla yerləşdirilir.
    @Suppress("UNCHECKED_CAST")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val s = state ?: return
        val w = (r - l).toFloat(); val h = (b - t).toFloat()
        val sc = scale(s, w, h)
        val k = sc[2]
        val padX = w * 0.012f
        val padY = 0.018f * h
        // Sıx düzümdə (>24 sütun) aralıqlar yarıya enir.
        val dense = if (s.cols > 24) 0.5f else 1f
        val gx = 0.009f * w * dense
        val gy = 0.014f * h * dense
        // Example: w=1920 with 12 columns gives padX 23.04, gap 17.28 and cell width (1920 − 46.08
        // − 190.08)/12 = 140.32.
        val cw = (w - 2 * padX - (s.cols - 1) * gx) / s.cols
        val ch = (h - 2 * padY - (s.rows - 1) * gy) / s.rows
        val seen = HashMap<String, Int>()
        for (wd in s.widgets) {
            // Must assign the same indices as setState so each widget finds its own cell; widgets
            // without a cell are skipped.
            val idx = seen.merge(wd.type, 1, NativeGridBiFunction(PLUS, 0) as BiFunction<Int, Int, Int?>) ?: 1
            val view = cells["${wd.type}#$idx"] ?: continue
            val x = ((cw + gx) * wd.x + padX) * k + sc[0]
            val y = ((ch + gy) * wd.y + padY) * k + sc[1]
            // A widget spanning w cells also covers the w−1 gaps between them, all multiplied by
            // the safe-area scale.
            val vw = (((wd.w - 1) * gx + wd.w * cw) * k).toInt()
            val vh = (((wd.h - 1) * gy + wd.h * ch) * k).toInt()
            view.measure(MeasureSpec.makeMeasureSpec(vw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(vh, MeasureSpec.EXACTLY))
            val xi = x.toInt(); val yi = y.toInt()
            view.layout(xi, yi, vw + xi, vh + yi)
        }
        // Maya `info#1` hüceyrəsini tam örtür.
        goal?.let { g ->
            val base = cells["info#1"]
            // The overlay takes the bounds `info#1` received in the loop above, so this step must
            // run after that loop.
            if (base != null) {
                g.measure(MeasureSpec.makeMeasureSpec(base.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(base.height, MeasureSpec.EXACTLY))
                g.layout(base.left, base.top, base.right, base.bottom)
            }
        }

        // QR-in mərkəzinin düşdüyü (qr olmayan) hüceyrə tapılır və QR onun sərhədlərinə
        // görə sürüşdürülür; tapılmasa bütün sahə götürülür.
        seen.clear()
        // Runs after every cell has been laid out, so the host bounds are current; `seen` was
        // cleared to restart the index count.
        for (wd in s.widgets) {
            val idx = seen.merge(wd.type, 1, NativeGridBiFunction(PLUS, 1) as BiFunction<Int, Int, Int?>) ?: 1
            val view = cells["${wd.type}#$idx"] as? QrWidget ?: continue
            val px = (view.left + view.right) / 2f; val py = (view.top + view.bottom) / 2f
            var host: View? = null
            for ((hk, hv) in cells) {
                if (hk.startsWith("qr#")) continue
                // The first non-QR cell containing the centre wins, in `cells` order; edges count
                // as inside.
                if (px >= hv.left && px <= hv.right && py >= hv.top && py <= hv.bottom) {
                    host = hv; break
                }
            }
            // Without a host the whole view is used; the last argument is 1.2% of the height.
            view.nudge((host?.left ?: 0).toFloat(), (host?.top ?: 0).toFloat(),
                (host?.right ?: w.toInt()).toFloat(), (host?.bottom ?: h.toInt()).toFloat(),
                h * 0.012f)
        }
    }

    override fun onMeasure(wm: Int, hm: Int) {
        setMeasuredDimension(MeasureSpec.getSize(wm), MeasureSpec.getSize(hm))
    }

    private fun create(type: String): ViewGroup? = when (type) {
        "qr" -> QrWidget(context)
        "ticker" -> null   // ticker üçün nativ widget qurulmur
        "converter" -> ConverterWidget(context)
        "clock" -> ClockWidget(context)
        "worldclock" -> WorldClockWidget(context)
        "rates" -> RatesWidget(context)
        "info" -> InfoWidget(context)
        "reviews" -> ReviewsWidget(context)
        "prayer" -> PrayerWidget(context)
        "image" -> ImageWidget(context)
        "text" -> TextWidget(context)
        "logo" -> LogoWidget(context)
        "menu" -> MenuWidget(context)
        else -> null
    }

    /** Qridə qurulmuş widget növləri (təkrarsız). */
    fun getNativeTypes(): List<String> =
        cells.keys.map { it.substringBefore('#') }.distinct()

    fun clear() {
        goal?.let { removeView(it); goal = null }
        cells.values.forEach { (it as? NativeWidget)?.release(); removeView(it) }; cells.clear(); state = null
    }

    companion object {
        // Typed here: a bare Int::plus is ambiguous against the raw Function2 parameter.
        private val PLUS: (Int, Int) -> Int = Int::plus
        /**
         * Each of these three calls `f` with `a` and `b` and returns its result.
         */
        @JvmStatic fun applyLayoutStartOp(f: (Any?, Any?) -> Any?, a: Any?, b: Any?): Any? = f(a, b)
        @JvmStatic fun applyLayoutEndOp(f: (Any?, Any?) -> Any?, a: Any?, b: Any?): Any? = f(a, b)
        @JvmStatic fun applySetStateOp(f: (Any?, Any?) -> Any?, a: Any?, b: Any?): Any? = f(a, b)
    }
}
