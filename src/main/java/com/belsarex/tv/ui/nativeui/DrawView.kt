/*
 * A View that hands each draw to the given lambda, passing the canvas and the current size.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Canvas
import android.view.View

class DrawView(context: Context, private val fn: (Canvas, Float, Float) -> Unit) : View(context) {
    override fun onDraw(c: Canvas) = fn(c, width.toFloat(), height.toFloat())
}
