package com.belsarex.tv.ui.nativeui;

import kotlin.jvm.functions.Function1;

public final class EngineFunction implements Function1 {
    public final int kind;
    public final int token;
    public final MediaEngine engine;

    public EngineFunction(int token, MediaEngine engine, int kind) {
        this.kind = kind;
        this.token = token;
        this.engine = engine;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // token goes first to every call. Kind 0 needs a String; other kinds need a Boolean, and a
        // null Boolean throws NullPointerException on unboxing.
        switch (this.kind) {
            case 0:
                return MediaEngine.onHoldSignal(this.token, this.engine, (String) obj);
            case 1:
                return MediaEngine.onPosterShown(this.token, this.engine, ((Boolean) obj).booleanValue());
            default:
                return MediaEngine.onPhotoShown(this.token, this.engine, ((Boolean) obj).booleanValue());
        }
    }
}
