/*
 * Posts one of six deferred view tasks as a Runnable: photo padding, a goal relayout, a logo fit,
 * a media end task, a forced ticker rebuild or a clock fit, chosen by kind. The target is untyped
 * and cast to the matching class only when run executes.
 */
package com.belsarex.tv.ui.nativeui;

import android.widget.FrameLayout;

public final class ViewCleanupRunnable implements Runnable {
    public final int kind;
    /**
     * Must match kind: a FrameLayout for 0, GoalView for 1, LogoWidget for 2, MediaEngine for 3,
     * TickerWidget for 4 and WorldClockWidget otherwise; a mismatch throws ClassCastException in
     * run.
     */
    public final Object target;

    public ViewCleanupRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CampView.applyPhotoPadding((FrameLayout) this.target);
                break;
            case 1:
                GoalView.relayout((GoalView) this.target);
                break;
            case 2:
                LogoWidget.fitLater((LogoWidget) this.target);
                break;
            case 3:
                MediaEngine.runEndTask((MediaEngine) this.target);
                break;
            case 4:
                TickerWidget.rebuildForced((TickerWidget) this.target);
                break;
            default:
                WorldClockWidget.fitWidget((WorldClockWidget) this.target);
                break;
        }
    }
}
