package com.belsarex.tv.ui.nativeui;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import android.graphics.Canvas;

public final class CanvasStyleAction implements Function3<Object, Float, Float, Unit> {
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

    @Override // Function3
    public final Unit invoke(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        return BigStylesKt.drawNeonCard(this.level, this.style, this.scale, canvas, width, height);
    }
}
