package com.belsarex.tv.ui.nativeui;

import F1.k_2;

import P1.q_2;

import android.graphics.Canvas;

public final class CanvasKindAction implements q_2 {
    public final int kind;

    public CanvasKindAction(int kind) {
        this.kind = kind;
    }

    @Override // P1.q_2
    public final k_2 a(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        // obj must be a Canvas; kind 0 draws the duel glow and every other kind the light streak.
        switch (this.kind) {
            case 0:
                return BigStylesKt.drawDuelGlow(canvas, width, height);
            default:
                return BigStylesKt.drawLightStreak(canvas, width, height);
        }
    }
}
