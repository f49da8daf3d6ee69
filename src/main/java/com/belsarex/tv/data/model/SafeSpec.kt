/*
 * Four edge insets; any is true when their sum exceeds zero.
 */
package com.belsarex.tv.data.model

data class SafeSpec(val l: Float, val r: Float, val t: Float, val b: Float) {
    val any: Boolean get() = (l + r + t + b) > 0f
}
