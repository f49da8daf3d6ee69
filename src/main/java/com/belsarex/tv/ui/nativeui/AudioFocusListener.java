package com.belsarex.tv.ui.nativeui;

import c0.D_2;

// Kinds 0-2 run MediaEngine callbacks; kind 3 applies an audio focus change to the player's focus manager.
public final class AudioFocusListener implements Runnable {
    public final int kind;
    public final int focusChange;
    public final Object owner;

    /**
     * Kind 3 casts owner to c0.c_2 in run, so this constructor suits kinds 0 to 2.
     */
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
            default:
                c0.d_2 audioFocusManager = ((c0.c_2) this.owner).b;
                // getClass throws NullPointerException when b is null, before any focus case runs.
                audioFocusManager.getClass();
                // The values match the AudioManager constants: -3 is loss with ducking, -2
                // transient loss, -1 loss and 1 gain.
                switch (this.focusChange) {
                    case -3:
                        audioFocusManager.b(4);
                        break;
                    case -2: {
                        D_2 playerHolder = audioFocusManager.c;
                        if (playerHolder != null) {
                            playerHolder.a.T(0, 1, playerHolder.a.B());
                        }
                        audioFocusManager.b(3);
                        break;
                    }
                    case -1: {
                        D_2 playerHolder = audioFocusManager.c;
                        if (playerHolder != null) {
                            playerHolder.a.T(-1, 2, playerHolder.a.B());
                        }
                        // a runs before b(1) here; only the permanent loss takes that extra step.
                        audioFocusManager.a();
                        audioFocusManager.b(1);
                        break;
                    }
                    case 1: {
                        // b(2) runs before the holder call here, the reverse of the loss cases.
                        audioFocusManager.b(2);
                        D_2 playerHolder = audioFocusManager.c;
                        if (playerHolder != null) {
                            playerHolder.a.T(1, 1, playerHolder.a.B());
                        }
                        break;
                    }
                    // Other values, such as 0 or 2, reach only A.e_2.r with this message; the
                    // focus manager is otherwise left untouched.
                    default:
                        A.e_2.r(this.focusChange, "Unknown focus change type: ", "AudioFocusManager");
                        break;
                }
                break;
        }
    }

    /**
     * Takes owner first, the reverse of the other constructor, and always fixes kind 3.
     */
    public AudioFocusListener(c0.c_2 focusOwner, int focusChange) {
        this.kind = 3;
        this.owner = focusOwner;
        this.focusChange = focusChange;
    }
}
