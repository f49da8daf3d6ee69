/*
 * Packages one of two refit calls on a ConverterWidget as a Runnable to be posted: kind 0 runs
 * refitWidget and any other kind runs refitOnResize.
 */
package com.belsarex.tv.ui.nativeui;

public final class ConverterRunnable implements Runnable {
    public final int kind;
    /**
     * Passed as given to the static refit call; run does no checks of its own.
     */
    public final ConverterWidget widget;

    public ConverterRunnable(ConverterWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ConverterWidget.refitWidget(this.widget);
                break;
            default:
                ConverterWidget.refitOnResize(this.widget);
                break;
        }
    }
}
