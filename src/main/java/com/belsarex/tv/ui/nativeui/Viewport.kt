/*
 * Lays every child out at full height and at its measured width, clipped to its bounds. After the
 * children draw, it paints soft horizontal fades in the edge colour over a left and a right band.
 * The fade shaders are cached and rebuilt only when width or edge colour changes.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup

/**
 * Çocukları kırpar + kenarlara edge renginde yumuşak gradient örter.
 */
internal class Viewport(context: Context) : ViewGroup(context) {
    private var edge: Int = Color.BLACK
    private val paint = Paint()
    private var shKey = 0L
    private var leftShader: LinearGradient? = null
    private var rightShader: LinearGradient? = null

    init { setWillNotDraw(false); clipChildren = true }

    /**
     * Takes effect on the next draw; nothing here requests a redraw.
     */
    fun setEdge(c: Int) { edge = c }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Each band is 2.4% of the width, e.g. a 1920px view gives 46.08px per side.
        val band = width * 0.024f
        // The shaders depend only on width and edge colour, so a changed key rebuilds them; the
        // null check covers the first draw.
        val key = width.toLong() * 31 + edge
        if (key != shKey || leftShader == null) {
            shKey = key
            // Same RGB with alpha zero, so the fade stays in the edge hue instead of drifting
            // toward black.
            val transparent = Color.argb(0, Color.red(edge), Color.green(edge), Color.blue(edge))
            leftShader = LinearGradient(0f, 0f, band, 0f, edge, transparent, Shader.TileMode.CLAMP)
            rightShader = LinearGradient(width - band, 0f, width.toFloat(), 0f, transparent, edge, Shader.TileMode.CLAMP)
        }
        paint.shader = leftShader
        canvas.drawRect(0f, 0f, band, height.toFloat(), paint)
        paint.shader = rightShader
        canvas.drawRect(width - band, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children start at the local origin with their measured width, which onMeasure forces to
        // the viewport width, and the parent's full height.
        for (i in 0 until childCount) { val c = getChildAt(i); c.layout(0, 0, c.measuredWidth, b - t) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes are taken whatever the spec mode, so every child is measured to exactly the
        // viewport's size.
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)
        for (i in 0 until childCount) {
            getChildAt(i).measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY),
            )
        }
        setMeasuredDimension(w, h)
    }
}
