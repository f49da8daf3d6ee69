/*
 * Fills a closed polygon, computed for the current bounds size, with a linear gradient, and can
 * trace a stroke clipped to its interior.
 */
package com.belsarex.tv.ui.nativeui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.Drawable

/** Çoxbucaqlı fon: `pts(W,H)` nöqtələri ölçüyə görə verir, `horizontal` gradienti üfüqi
 *  edir, `stroke != 0` və `sw > 0` olanda incə daxili kontur çəkilir. */
class PolyBg(
    private val pts: (Int, Int) -> FloatArray,
    private val colors: IntArray,
    private val horizontal: Boolean = false,
    private val stroke: Int = 0,
    private val sw: Float = 0f
) : Drawable() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    /**
     * The colour filter and alpha are ignored, and opacity is always reported as translucent.
     */
    override fun setColorFilter(c: ColorFilter?) {}
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
    override fun setAlpha(a: Int) {}
    override fun draw(c: Canvas) {
        val w = bounds.width(); val h = bounds.height()
        if (w <= 0 || h <= 0) return
        // Values are x,y pairs used as given, not shifted by bounds.left/top; the array needs an
        // even count of at least two.
        val fp = pts(w, h)
        val path = Path().apply {
            moveTo(fp[0], fp[1])
            var i = 2; while (i < fp.size) { lineTo(fp[i], fp[i + 1]); i += 2 }
            close()
        }
        // A new gradient is built on every draw from the current size; null positions spread the
        // colours evenly.
        fill.shader = if (horizontal) LinearGradient(0f, 0f, w.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP)
        else LinearGradient(0f, 0f, 0f, h.toFloat(), colors, null, Shader.TileMode.CLAMP)
        c.drawPath(path, fill)
        if (stroke != 0 && sw > 0) {
            // The width is doubled because the clip removes the outer half, leaving `sw` visible
            // inside the edge.
            line.color = stroke; line.strokeWidth = sw * 2
            c.save(); c.clipPath(path); c.drawPath(path, line); c.restore()   // kontur tək içə doğru — qutuya bitişik kalır
        }
    }
}
