package com.belsarex.tv.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Fotoğraf görünümünün köşelerini [rr] px kadar yuvarlar (klip için). */
class PhotoRoundCornerOutline(private val rr: Float) : ViewOutlineProvider() {
    /**
     * Rebuilt from the view's current size, so the rounded outline follows resizes. It clips only
     * when clipToOutline is set.
     */
    override fun getOutline(v: View, o: Outline) = o.setRoundRect(0, 0, v.width, v.height, rr)
}
