package com.belsarex.tv.ui.nativeui

/**
 * The widget compares key with the last shown key; an equal key skips the rebuild so the scroll is
 * not restarted.
 */
class TickerPlan(
    val label: String,
    val items: List<CharSequence>,
    val seg: Boolean,        // segment segment kayan şerit mi?
    val segCount: Int,       // segment sayısı (>1 ⇒ bitince sonrakine geçilir)
    val isInfo: Boolean,
    val key: String,
)
