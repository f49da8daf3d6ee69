/*
 * Holds two compile-time switches: native ticker off, native media on.
 */
package com.belsarex.tv.ui.nativeui;

public final class NativeGridViewKt {
    public static final boolean NATIVE_TICKER = false;
    public static final boolean NATIVE_MEDIA = true;
}
