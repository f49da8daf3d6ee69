/*
 * Builds the rounded background drawable for a block from its "box" style. of() picks the style
 * name and bg() turns it into a GradientDrawable sized from the unit u, with the corner radius and
 * stroke width taken from u.
 */
package com.belsarex.tv.ui.nativeui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

import org.json.JSONObject

/** Блок фоны: box стилі бойынша (accent, glass, dark, outline, none). */
object BoxSkin {
  /**
   * A null object, a missing key or an unknown value such as "neon" falls back to the palette's
   * own box value, which is returned without checking it against the list.
   */
  fun of(p: Palette, b: JSONObject?): String {
    val v = b?.optString("box") ?: ""
    return if (v in listOf("accent", "outline", "dark", "glass", "none")) v else p.box
  }
  fun bg(p: Palette, u: Float, b: JSONObject?): GradientDrawable {
    // Stroke width is 10% of u, but never below 1px: with u = 8, 0.8 truncates to 0 and is raised
    // to 1.
    val w = maxOf(1, (u * 0.1f).toInt())
    // "accent" has no branch of its own, so it takes the else gradient, as does any unlisted value
    // coming from p.box.
    when (of(p, b)) {
      "none" -> { val d = GradientDrawable(); d.setColor(Color.TRANSPARENT); d.cornerRadius = u * 1.3f; return d }
      "outline" -> { val d = GradientDrawable(); d.setColor(Color.TRANSPARENT); d.cornerRadius = u * 1.3f; d.setStroke(w, p.a(p.accent2, 0.7f)); return d }
      "dark" -> { val d = GradientDrawable(); d.setColor(Color.argb(209, 10, 12, 16)); d.cornerRadius = u * 1.3f; d.setStroke(w, Color.argb(26, 255, 255, 255)); return d }
      "glass" -> { val d = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(Color.argb(209, 26, 34, 48), Color.argb(224, 14, 19, 28))); d.cornerRadius = u * 2.2f; d.setStroke(w, Color.argb(23, 255, 255, 255)); return d }
      else -> { val d = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(p.a(p.accent2, 0.14f), p.a(Color.WHITE, 0.03f))); d.cornerRadius = u * 1.3f; d.setStroke(w, p.a(p.accent2, 0.35f)); return d }
    }
  }
}
