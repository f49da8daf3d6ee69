package com.belsarex.tv.ui.nativeui;

import P1.l_2;

public final class ContextStringAction implements l_2 {
    public final int kind;
    public final BigCtx context;

    public ContextStringAction(BigCtx context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // P1.l_2
    public final Object b(Object obj) {
        // obj must be a String; kind 0 calls BigCtx.upperCase, and every other kind calls
        // upperText.
        switch (this.kind) {
            case 0:
                return BigCtx.upperCase(this.context, (String) obj);
            default:
                return BigStylesKt.upperText(this.context, (String) obj);
        }
    }
}
