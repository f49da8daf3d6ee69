/*
 * Defers creating one of three objects to a Function0; target is held untyped and cast only when
 * invoke runs.
 */
package com.belsarex.tv.ui.nativeui;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class LazyInitAction implements Function0 {
    public final int kind;
    /**
     * Must be a Context for kinds 0 and 1 and a QrWidget for any other kind, or invoke throws
     * ClassCastException.
     */
    public final Object target;

    public LazyInitAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return VTrack.createMaker((Context) this.target);
            case 1:
                return QrWidget.newLabelView((Context) this.target);
            default:
                return QrWidget.onCtxChanged((QrWidget) this.target);
        }
    }
}
