package com.belsarex.tv.data.model

/** Native layout: normalized theme. */
data class ThemeSpec(
    val bg: Int, val accent: Int, val accent2: Int,
    val text: Int, val font: String, val plate: Boolean, val box: String = "accent",
)
