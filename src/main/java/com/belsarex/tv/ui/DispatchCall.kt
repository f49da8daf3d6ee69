/*
 * Packs two arguments and a selector so that a later no-argument call reaches one of two
 * MainActivity targets.
 */
package com.belsarex.tv.ui

/** Kapanış: kind 0 = NativeBridge.notifyImageShown, diğerleri = runBackdropOnce. */
class DispatchCall(val first: Any?, val kind: Int, val extra: Any?) : () -> Any? {
        @Suppress("UNCHECKED_CAST")
        override fun invoke(): Any? {
            // Any kind other than 0, negatives included, takes the backdrop branch, so first must
            // then be a BooleanRef and extra a no-argument lambda.
            return when (kind) {
                0 -> MainActivity.NativeBridge.notifyImageShown(first as MainActivity, extra as String)
                else -> MainActivity.runBackdropOnce(first as kotlin.jvm.internal.Ref.BooleanRef, extra as () -> Unit)
            }
        }
    }
