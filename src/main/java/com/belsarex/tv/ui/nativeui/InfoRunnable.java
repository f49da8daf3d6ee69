/*
 * Runs one of two rebind calls on an InfoWidget as a Runnable: kind 0 calls rebindWidget and any
 * other kind calls rebindOnLayout.
 */
package com.belsarex.tv.ui.nativeui;

public final class InfoRunnable implements Runnable {
    public final int kind;
    public final InfoWidget widget;

    public InfoRunnable(InfoWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                InfoWidget.rebindWidget(this.widget);
                break;
            // Negative kinds also land here.
            default:
                InfoWidget.rebindOnLayout(this.widget);
                break;
        }
    }
}
