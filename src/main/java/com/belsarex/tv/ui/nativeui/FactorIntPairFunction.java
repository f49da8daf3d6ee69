package com.belsarex.tv.ui.nativeui;

import kotlin.jvm.functions.Function2;

// Maps a width and height to a shape's points using a fixed cut; the shape is chosen by kind.
public final class FactorIntPairFunction implements Function2 {
    public final int kind;
    /**
     * Fixed per instance and passed to every call.
     */
    public final float cut;

    public FactorIntPairFunction(int kind, float cut) {
        this.kind = kind;
        this.cut = cut;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        // cut always goes first, ahead of width and height, which must be boxed Integers; kind
        // 4 and above all reach bantInsetQuad.
        switch (this.kind) {
            case 0:
                return BigArenaView.hexPoints(this.cut, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 1:
                return BigArenaView.slantPoints(this.cut, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 2:
                return BigStylesKt.matchdaySlantQuad(this.cut, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 3:
                return BigStylesKt.bantSlantQuad(this.cut, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
            default:
                return BigStylesKt.bantInsetQuad(this.cut, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
        }
    }
}
