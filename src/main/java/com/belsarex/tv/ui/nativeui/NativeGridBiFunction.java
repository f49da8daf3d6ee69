package com.belsarex.tv.ui.nativeui;

import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

public final class NativeGridBiFunction implements BiFunction {
    public final int kind;
    public final Function2 function;

    public NativeGridBiFunction(Function2 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        // Adapts the stored Function2 to java.util.function.BiFunction. Kind 0 routes it to the layout
        // start op, 1 to layout end, and others to set state.
        switch (this.kind) {
            case 0:
                return NativeGridView.applyLayoutStartOp(this.function, obj, obj2);
            case 1:
                return NativeGridView.applyLayoutEndOp(this.function, obj, obj2);
            default:
                return NativeGridView.applySetStateOp(this.function, obj, obj2);
        }
    }
}
