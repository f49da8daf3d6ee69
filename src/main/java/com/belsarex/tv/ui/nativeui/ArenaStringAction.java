package com.belsarex.tv.ui.nativeui;

import P1.l_2;

public final class ArenaStringAction implements l_2 {
    public final int kind;
    public final BigArenaView arena;

    public ArenaStringAction(BigArenaView arena, int kind) {
        this.kind = kind;
        this.arena = arena;
    }

    @Override // P1.l_2
    public final Object b(Object obj) {
        // obj must be a String; kind 0 calls toUpperTr, and every other kind calls toUpperText.
        switch (this.kind) {
            case 0:
                return BigArenaView.toUpperTr(this.arena, (String) obj);
            default:
                return BigArenaView.toUpperText(this.arena, (String) obj);
        }
    }
}
