/*
 * Draws elliptical radial gradients, rectangles filled with a linear gradient, and closed polygons
 * filled with a shader or a plain colour. All calls use one shared Paint and run one after another
 * on it, and each call resets the Paint when it is done. ell and lin never set the colour, so they
 * rely on poly putting back an opaque one.
 */
package com.belsarex.tv.ui.nativeui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader

object GradientPainter {
    /**
     * One shared Paint serves every call, so each call clears shader, xfermode and plain colour
     * afterwards to keep state from carrying over.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val screen = PorterDuffXfermode(PorterDuff.Mode.SCREEN)

    fun ell(
        c: Canvas,
        cx: Float,
        cy: Float,
        rx: Float,
        ry: Float,
        colors: IntArray,
        stops: FloatArray?,
        additive: Boolean = false,
    ) {
        // A zero or negative radius draws nothing.
        if (rx <= 0f || ry <= 0f) return
        c.save()
        c.translate(cx, cy)
        // Scaling y by ry/rx turns the circle of radius rx into the ellipse. With rx=100 and ry=50
        // the height is halved.
        c.scale(1f, ry / rx)
        paint.shader = RadialGradient(0f, 0f, rx, colors, stops, Shader.TileMode.CLAMP)
        // Screen mode only lightens what is under it, so overlapping glows add up.
        paint.xfermode = if (additive) screen else null
        c.drawCircle(0f, 0f, rx, paint)
        c.restore()
        // The canvas is restored before the Paint is reset, so the scaling never carries over to
        // the next call.
        paint.xfermode = null
        paint.shader = null
    }

    fun lin(
        c: Canvas,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        colors: IntArray,
        stops: FloatArray?,
        l: Float,
        t: Float,
        r: Float,
        b: Float,
    ) {
        // The gradient runs from (x0,y0) to (x1,y1), separately from the rectangle. Outside that
        // span the end colours are held.
        paint.shader = LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP)
        c.drawRect(l, t, r, b, paint)
        paint.shader = null
    }

    /**
     * Builds a shader without drawing anything, for example to pass to poly.
     */
    fun gradient(x0: Float, y0: Float, x1: Float, y1: Float, colors: IntArray, stops: FloatArray? = null): LinearGradient =
        LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP)

    /**
     * pts holds x,y pairs and needs at least one pair and an even count. The path closes back to
     * the first point.
     */
    fun poly(c: Canvas, pts: FloatArray, shader: Shader?, plain: Int = Color.TRANSPARENT) {
        val path = Path()
        path.moveTo(pts[0], pts[1])
        var i = 2
        while (i < pts.size) {
            path.lineTo(pts[i], pts[i + 1])
            i += 2
        }
        path.close()
        paint.shader = shader
        // The plain colour is applied only when there is no shader.
        if (shader == null) paint.color = plain
        c.drawPath(path, paint)
        paint.shader = null
        // The plain colour's alpha would also fade later shaders.
        paint.color = Color.BLACK
    }
}
