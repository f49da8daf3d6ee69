/*
 * Holds four arguments so a later no-argument invoke forwards them unchanged to
 * MainActivity.finishVideoStart and returns its result.
 */
package com.belsarex.tv.ui

/** `MainActivity.finishVideoStart` çağrısını saran kapanış. */
class ActivityCall(
        val ref: kotlin.jvm.internal.Ref.BooleanRef,
        val gen: Int,
        val activity: MainActivity,
        val forced: Boolean,
    ) : () -> Any? {
        override fun invoke(): Any? = MainActivity.finishVideoStart(ref, gen, activity, forced)
    }
