/*
 * One widget's type, grid cell, span and optional props.
 */
package com.belsarex.tv.data.model

import org.json.JSONObject

data class WidgetSpec(
    val type: String, val x: Int, val y: Int, val w: Int, val h: Int, val props: JSONObject?,
)
