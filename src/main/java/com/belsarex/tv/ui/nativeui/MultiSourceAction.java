/*
 * Defers one of two three-object calls behind a Function0. Kind 0 ticks a countdown from a BigCtx
 * and two lists, and any other kind shows a TickerPlan with a Palette on a TickerWidget.
 */
package com.belsarex.tv.ui.nativeui;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class MultiSourceAction implements Function0 {
    public final int kind;
    /**
     * All three held objects are untyped and cast only when invoke runs, so a combination that
     * does not match the kind throws ClassCastException then.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    public MultiSourceAction(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BigStylesKt.tickCountdown((BigCtx) this.target, (ArrayList) this.first, (ArrayList) this.second);
            default:
                return TickerWidget.showPlan((TickerWidget) this.target, (TickerPlan) this.first, (Palette) this.second);
        }
    }
}
