/*
 * Wraps one of two relayout calls on a BigArenaView as a Runnable, so the call can be posted and
 * run later; kind picks which call runs.
 */
package com.belsarex.tv.ui.nativeui;

public final class ArenaRunnable implements Runnable {
    public final int kind;
    public final BigArenaView arena;

    public ArenaRunnable(BigArenaView arena, int kind) {
        this.kind = kind;
        this.arena = arena;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                BigArenaView.relayoutUyum(this.arena);
                break;
            // Any kind other than 0, negatives included, runs relayoutBuild.
            default:
                BigArenaView.relayoutBuild(this.arena);
                break;
        }
    }
}
