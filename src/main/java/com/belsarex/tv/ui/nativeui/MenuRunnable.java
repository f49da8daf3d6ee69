/*
 * Runs one of two repagination calls on a MenuWidget as a Runnable: kind 0 calls repaginateOnDirty
 * and any other kind calls repaginateOnLayout.
 */
package com.belsarex.tv.ui.nativeui;

public final class MenuRunnable implements Runnable {
    public final int kind;
    public final MenuWidget widget;

    public MenuRunnable(MenuWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MenuWidget.repaginateOnDirty(this.widget);
                break;
            // Negative kinds also take this branch.
            default:
                MenuWidget.repaginateOnLayout(this.widget);
                break;
        }
    }
}
