package com.belsarex.tv.ui.nativeui;

// Kinds 0-2 run MediaEngine callbacks; other kinds do nothing.
public final class AudioFocusListener implements Runnable {
    public final int kind;
    public final int focusChange;
    public final Object owner;

    public AudioFocusListener(int focusChange, MediaEngine mediaEngine, int kind) {
        this.kind = kind;
        this.focusChange = focusChange;
        this.owner = mediaEngine;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaEngine.boundaryAfterShowPosterIfCurrent(this.focusChange, (MediaEngine) this.owner);
                break;
            case 1:
                MediaEngine.resumeIfHeldOff(this.focusChange, (MediaEngine) this.owner);
                break;
            case 2:
                MediaEngine.boundaryAfterShowIfCurrent(this.focusChange, (MediaEngine) this.owner);
                break;
        }
    }
}
