package com.belsarex.tv.ui.nativeui;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import android.graphics.Canvas;

public final class CanvasStyleAction implements Function3<Object, Float, Float, Unit> {
    public final int color;
    public final int color2;
    public final float unit;

    /**
     * The constructor takes unit first, but drawNeonCard receives color, color2, then unit, so
     * keep both orders in mind.
     */
    public CanvasStyleAction(float unit, int color, int color2) {
        this.color = color;
        this.color2 = color2;
        this.unit = unit;
    }

    @Override // Function3
    public final Unit invoke(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        return BigStylesKt.drawNeonCard(this.color, this.color2, this.unit, canvas, width, height);
    }
}
