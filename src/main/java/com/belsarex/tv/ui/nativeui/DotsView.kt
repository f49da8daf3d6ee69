/*
 * Draws a dashed horizontal line along the bottom edge of the view. The stroke is px wide, each
 * dash is px long and each gap is 2.2×px.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.view.View

// Alt kenarda kesikli yatay çizgi çizen ayraç
internal class DotsView(context: Context, color: Int, private val px: Float) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        strokeWidth = px
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(px, px * 2.2f), 0f)
    }

    override fun onDraw(c: Canvas) {
        // The stroke is centred px above the bottom edge. With px=2 it covers height−3 to
        // height−1, so it stays inside the view.
        val y = height - px
        c.drawLine(0f, y, width.toFloat(), y, paint)
    }
}
