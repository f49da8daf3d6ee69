/*
 * Builds a read-only player state from a JSON object through parse, the only way to construct one.
 * parse reads the layout grid and widget list, the theme colors and box style, the safe-area
 * insets, the brand name and the blocked flag, substituting defaults for missing or invalid
 * values, and keeps the source object as raw.
 */
package com.belsarex.tv.data.model

import android.graphics.Color
import org.json.JSONObject

/**
 * Normalized player state.
 */
class TvState private constructor(
    val raw: JSONObject,
    val cols: Int, val rows: Int,
    val widgets: List<WidgetSpec>,
    val theme: ThemeSpec,
    val safe: SafeSpec,
    val brandName: String,
    val blocked: String?,
    val nativeWidgets: Boolean,
) {
    companion object {
        /** Parse a color string → ARGB int, falling back to a default. */
        private fun col(o: JSONObject?, key: String, def: String): Int {
            // An absent or empty value uses def, and a string parseColor rejects throws and also
            // falls back to def, so def must itself parse.
            return try {
                Color.parseColor(o?.optString(key)?.takeIf { it.isNotEmpty() } ?: def)
            } catch (_: Exception) {
                Color.parseColor(def)
            }
        }

        private fun sv(o: JSONObject?, key: String): Float {
            // Missing or non-numeric keys give 0, and results are clamped to 0–20, so 35 becomes
            // 20 and -3 becomes 0.
            return ((o?.optDouble(key, 0.0) ?: 0.0).toFloat()).coerceIn(0f, 20f)
        }

        fun parse(o: JSONObject): TvState {
            val lay = o.optJSONObject("layout")
            val widgets = mutableListOf<WidgetSpec>()
            if (lay != null) {
                val widgetsArr = lay.optJSONArray("widgets")
                if (widgetsArr != null) {
                    val n = widgetsArr.length()
                    for (i in 0 until n) {
                        // Non-object entries are skipped; width and height default to 1 and are
                        // raised to at least 1, so w:0 becomes 1.
                        val w = widgetsArr.optJSONObject(i) ?: continue
                        widgets += WidgetSpec(
                            type  = w.optString("type"),
                            x     = w.optInt("x"),
                            y     = w.optInt("y"),
                            w     = w.optInt("w", 1).coerceAtLeast(1),
                            h     = w.optInt("h", 1).coerceAtLeast(1),
                            props = w.optJSONObject("props"),
                        )
                    }
                }
            }
            val th = o.optJSONObject("theme")
            val sf = o.optJSONObject("safe")
            val brand = o.optJSONObject("brand")
            // The grid defaults to 24×24 when layout or the key is absent, and values below 1
            // become 1.
            val cols = lay?.optInt("cols", 24)?.coerceAtLeast(1) ?: 24
            val rows = lay?.optInt("rows", 24)?.coerceAtLeast(1) ?: 24
            val theme = ThemeSpec(
                bg      = col(th, "bg",      "#151717"),
                accent  = col(th, "accent",  "#d4a64a"),
                accent2 = col(th, "accent2", "#8a6a2a"),
                text    = col(th, "text",    "#ffffff"),
                font    = th?.optString("font") ?: "",
                plate   = th?.optBoolean("plate", false) ?: false,
                box     = (th?.optString("box") ?: "").let {
                    // An unknown or empty box name yields glass when the glass flag is true, else
                    // accent; box "frosted" with glass true gives "glass".
                    if (it in listOf("accent", "glass", "dark", "outline", "none")) it
                    else if (th?.optBoolean("glass", false) == true) "glass" else "accent"
                },
            )
            // blocked is null when the key is missing or JSON null, otherwise its string form.
            return TvState(
                raw = o,
                cols = cols, rows = rows,
                widgets = widgets,
                theme = theme,
                safe = SafeSpec(sv(sf, "L"), sv(sf, "R"), sv(sf, "T"), sv(sf, "B")),
                brandName = brand?.optString("name") ?: "",
                blocked = if (o.isNull("blocked")) null else o.optString("blocked"),
                nativeWidgets = o.optBoolean("nativeWidgets", false),
            )
        }
    }
}
