/*
 * Adapts one of two BigArenaView string transforms to a Kotlin Function1, so it can go where a
 * lambda is expected; kind selects the transform.
 */
package com.belsarex.tv.ui.nativeui;

import kotlin.jvm.functions.Function1;

public final class ArenaStringAction implements Function1 {
    public final int kind;
    public final BigArenaView arena;

    public ArenaStringAction(BigArenaView arena, int kind) {
        this.kind = kind;
        this.arena = arena;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return BigArenaView.toUpperTr(this.arena, (String) obj);
            // Every kind except 0 calls toUpperText, and a non-String argument throws
            // ClassCastException at the cast.
            default:
                return BigArenaView.toUpperText(this.arena, (String) obj);
        }
    }
}
