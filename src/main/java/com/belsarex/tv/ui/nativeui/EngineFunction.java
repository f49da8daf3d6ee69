package com.belsarex.tv.ui.nativeui;

import kotlin.jvm.functions.Function1;

public final class EngineFunction implements Function1 {
    public final int kind;
    public final int id;
    public final MediaEngine engine;

    public EngineFunction(int id, MediaEngine engine, int kind) {
        this.kind = kind;
        this.id = id;
        this.engine = engine;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // id goes first to every call. Kind 0 needs a String; other kinds need a Boolean, and a
        // null Boolean throws NullPointerException on unboxing.
        switch (this.kind) {
            case 0:
                return MediaEngine.onHoldSignal(this.id, this.engine, (String) obj);
            case 1:
                return MediaEngine.postShowHandlerIfCurrent(this.id, this.engine, ((Boolean) obj).booleanValue());
            default:
                return MediaEngine.postShowIfCurrent(this.id, this.engine, ((Boolean) obj).booleanValue());
        }
    }
}
