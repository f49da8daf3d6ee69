package com.belsarex.tv.ui.nativeui;

import F1.k_2;

import P1.q_2;

import android.graphics.Canvas;

public final class CanvasStyleAction implements q_2 {
    public final int level;
    public final int style;
    public final float scale;

    /**
     * The constructor takes scale first, but drawNeonCard receives level, style, then scale, so
     * keep both orders in mind.
     */
    public CanvasStyleAction(float scale, int level, int style) {
        this.level = level;
        this.style = style;
        this.scale = scale;
    }

    @Override // P1.q_2
    public final k_2 a(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        return BigStylesKt.drawNeonCard(this.level, this.style, this.scale, canvas, width, height);
    }
}
