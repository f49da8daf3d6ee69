/*
 * Wraps one deferred MediaEngine call as a Runnable so it can be posted and run later. The token
 * and engine are fixed when it is built and passed unchanged to the static method that kind
 * selects at run time.
 */
package com.belsarex.tv.ui.nativeui;

// Kinds 0-2 run MediaEngine callbacks; other kinds do nothing.
public final class EngineRunnable implements Runnable {
    public final int kind;
    public final int token;
    public final MediaEngine engine;

    public EngineRunnable(int token, MediaEngine engine, int kind) {
        this.kind = kind;
        this.token = token;
        this.engine = engine;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaEngine.boundaryAfterShowPosterIfCurrent(this.token, this.engine);
                break;
            case 1:
                MediaEngine.resumeIfHeldOff(this.token, this.engine);
                break;
            case 2:
                MediaEngine.boundaryAfterPhotoIfCurrent(this.token, this.engine);
                break;
        }
    }
}
