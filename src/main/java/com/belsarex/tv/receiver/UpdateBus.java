package com.belsarex.tv.receiver;

import kotlin.jvm.functions.Function1;

/**
 * Global holder for the callback that receives update status messages.
 */
public final class UpdateBus {
    public static final UpdateBus INSTANCE = new UpdateBus();
    /**
     * Private constructor; INSTANCE is the only holder.
     */
    private UpdateBus() { }

    /**
     * Volatile so that a callback set on one thread is seen by readers on others. It is null until
     * set, and each set replaces the previous listener.
     */
    public static volatile Function1 onStatus;

    public final void setOnStatus(Function1 cb) { onStatus = cb; }

    public final Function1 getOnStatus() { return onStatus; }
}
