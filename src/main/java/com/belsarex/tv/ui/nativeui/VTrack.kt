/*
 * Draws a horizontally scrolling, endlessly looping strip of text items on a Canvas, keeping a
 * bitmap only for items near the visible area. setup lays the items out, repeated reps times, in
 * parallel arrays of left edge, width and source index. setOff then moves the strip, rendering
 * each item that enters a window slightly wider than the view into a bitmap through one shared
 * TextView and recycling any item that leaves it. xOf wraps every item that has scrolled off the
 * left by the loop period, and onDraw draws the current bitmaps at those positions.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import kotlin.math.max

/** Canvas ile sanal kaydıran şerit.
 *  items + tekrar tek bir (repped) öğeler listesine açılır; her öğe yalnızca
 *  ekrana düştüğü an bitmap'e basılır, ekrandan çıkınca bırakılır.
 *  Yatayda sonsuz döngü. */
internal class VTrack(ctx: Context) : View(ctx) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    @Suppress("UNCHECKED_CAST")
    private val maker by lazy(LazyInitAction(0, ctx) as () -> TextView)
    private var items: List<CharSequence> = emptyList()
    private var lefts = IntArray(0)   // repped dizisinde öğe başlangıç x'leri (soldan)
    private var wids = IntArray(0)
    private var txt = IntArray(0)     // repped → items indeksi
    private var bitmaps = arrayOfNulls<Bitmap>(0)
    private var trackHeight = 0
    private var textPx = 0f
    private var padPx = 0
    private var color = Color.WHITE
    /**
     * Loop length in px, taken from the period passed to setup and never below 1.
     */
    private var half = 1
    private var viewWidth = 0
    private var off = 0f

    fun hasItems() = lefts.isNotEmpty()

    private fun render(i: Int): Bitmap {
        // Each bitmap is exactly the measured item width (at least 1) by the track height, and the
        // EXACTLY measure specs lay the text out in that same box.
        val bmp = Bitmap.createBitmap(max(1, wids[i]), trackHeight, Bitmap.Config.ARGB_8888)
        maker.text = items[txt[i]]
        maker.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx)
        maker.setTextColor(color)
        maker.setPadding(padPx, 0, padPx, 0)
        maker.measure(MeasureSpec.makeMeasureSpec(max(1, wids[i]), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(trackHeight, MeasureSpec.EXACTLY))
        maker.layout(0, 0, max(1, wids[i]), trackHeight)
        maker.draw(Canvas(bmp)); return bmp
    }

    fun setup(list: List<CharSequence>, widths: List<Int>, reps: Int, gap: Int, period: Int,
              h: Int, textPx: Float, color: Int, padPx: Int, viewWidth: Int) {
        // Old bitmaps are recycled before their array is replaced.
        bitmaps.forEach { it?.recycle() }
        items = list; trackHeight = max(1, h); this.textPx = textPx; this.color = color
        this.padPx = padPx; half = max(1, period); this.viewWidth = viewWidth
        val n = list.size * reps
        lefts = IntArray(n); wids = IntArray(n); txt = IntArray(n); bitmaps = arrayOfNulls(n)
        // Items sit back to back from the gap: widths [300, 500], reps 2 and gap 0 give lefts 0,
        // 300, 800, 1100.
        var cur = gap.toFloat(); var i = 0
        repeat(reps) { list.indices.forEach { m ->
            lefts[i] = cur.toInt(); wids[i] = widths[m]; txt[i] = m; cur += widths[m]; i++ } }
        setOff(0f)
    }

    /** Ekran dışına çıkanları bırak, yeni düşenleri bas. */
    fun setOff(o: Float) {
        off = o
        // For a 1000 px view the window runs from −100 to 1350, so items are rendered up to 350 px
        // before they scroll into view.
        val lo = -viewWidth * 0.1f; val hi = viewWidth * 1.35f
        for (i in lefts.indices) {
            val x = xOf(i)
            if (x < hi && x + wids[i] > lo) { if (bitmaps[i] == null) bitmaps[i] = render(i) }
            else { bitmaps[i]?.recycle(); bitmaps[i] = null }
        }
        invalidate()
    }

    /** Çizim anında X: soldan çıkanlar half kadar sağdan gelir. */
    private fun xOf(i: Int): Float {
        val x = lefts[i] - off
        // Example: left 200, width 300, off 700 and viewWidth 1000 give x = −500, which is past
        // −400, so with half 1200 the item is placed at 700.
        return if (x < -wids[i] - viewWidth * 0.1f) x + half else x
    }

    /**
     * Uses the sizes from the specs as given, ignoring their mode.
     */
    public override fun onMeasure(ws: Int, hs: Int) { setMeasuredDimension(MeasureSpec.getSize(ws), MeasureSpec.getSize(hs)) }

    public override fun onDraw(canvas: Canvas) {
        for (i in lefts.indices) bitmaps[i]?.let { canvas.drawBitmap(it, xOf(i), 0f, paint) }
    }

    public override fun onDetachedFromWindow() {
        // Every bitmap is freed on detach; a later setOff renders whatever is visible again.
        for (i in bitmaps.indices) { bitmaps[i]?.recycle(); bitmaps[i] = null }
        super.onDetachedFromWindow() }

    companion object {
        /**
         * Single line, with no font padding and vertical centring, so the text sits in the middle
         * of a bitmap that is the track's height.
         */
        @JvmStatic fun createMaker(ctx: Context): TextView =
            TextView(ctx).apply { setIncludeFontPadding(false); isSingleLine = true; gravity = Gravity.CENTER_VERTICAL }
                // setText on a measured TextView reads its LayoutParams.
                .apply { layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT) }
    }
}
