package com.belsarex.tv.ui.nativeui

import android.graphics.Color
import com.belsarex.tv.data.model.TvState
import java.util.regex.Pattern

/** Vəziyyətin temasından törədilən rənglər; `accentHex` verilibsə `accent2`-ni əvəz edir. */
class Palette(s: TvState, accentHex: String? = null) {
    private val th = s.theme
    val edge = th.bg
    val accent = th.accent
    val accent2 = tintOf(accentHex) ?: th.accent2
    val box = th.box

    /** `al` is accent2 lifted 55% toward white. */
    val al = mix(accent2, Color.WHITE, 0.55f)
    val ad = mix(th.accent, Color.BLACK, 0.5f)
    val white = th.text
    val mute = mix(th.text, th.bg, 0.42f)
    val live = Color.parseColor("#ff4d4d")

    /** `a`-dan `b`-yə `t` nisbətində qarışdırır; kanallar kəsilir, nəticə tam qeyri-şəffafdır. */
    private fun mix(a: Int, b: Int, t: Float): Int {
        // Channels are truncated: ch(200,255) at t=0.55 gives 230.25, which becomes 230.
        fun ch(x: Int, y: Int) = (x * (1 - t) + y * t).toInt()
        return Color.rgb(ch(Color.red(a), Color.red(b)), ch(Color.green(a), Color.green(b)), ch(Color.blue(a), Color.blue(b)))
    }

    /**
     * Only `#RRGGBB` passes; any other form falls back to the theme's accent2.
     */
    private fun tintOf(hex: String?): Int? =
        if (hex != null && Pattern.compile("#[0-9a-fA-F]{6}").matcher(hex).matches()) Color.parseColor(hex) else null

    /** Rəngə `a` (0..1) alfasını verir. */
    fun a(color: Int, a: Float) =
        Color.argb((a * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    fun withAlpha(color: Int, a: Float) = a(color, a)
}
