/*
 * Runs one of two relayout calls on a PrayerWidget as a Runnable: kind 0 calls
 * relayoutAfterRefresh and any other kind calls relayoutCells.
 */
package com.belsarex.tv.ui.nativeui;

public final class PrayerRunnable implements Runnable {
    public final int kind;
    public final PrayerWidget widget;

    public PrayerRunnable(PrayerWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PrayerWidget.relayoutAfterRefresh(this.widget);
                break;
            // Negative kinds also take this branch.
            default:
                PrayerWidget.relayoutCells(this.widget);
                break;
        }
    }
}
