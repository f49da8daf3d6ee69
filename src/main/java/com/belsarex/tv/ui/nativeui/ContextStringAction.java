/*
 * Adapts a string transform bound to a BigCtx into a Function1: kind 0 calls BigCtx.upperCase and
 * every other kind calls BigStylesKt.upperText.
 */
package com.belsarex.tv.ui.nativeui;

import kotlin.jvm.functions.Function1;

public final class ContextStringAction implements Function1 {
    public final int kind;
    public final BigCtx context;

    public ContextStringAction(BigCtx context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument is cast to String, so any other type throws ClassCastException.
                return BigCtx.upperCase(this.context, (String) obj);
            default:
                return BigStylesKt.upperText(this.context, (String) obj);
        }
    }
}
