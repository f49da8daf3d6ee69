package com.belsarex.tv.ui.nativeui

import android.graphics.Color
import java.util.Locale

/**
 * Büyük-ekran renk yardımcıları: lig ve takım renk çiftleri, alfa ve renk karışımı.
 */
object BigColors {

    /** Renk + alfa → ARGB int. */
    fun al(color: Int, a: Float): Int {
        // Out-of-range alpha is clamped; 0.5 gives 127.
        val alpha = (a * 255).toInt().coerceIn(0, 255)
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /** "#RRGGBB" → int (geçersizse null). */
    fun hex(x: String?): Int? {
        val t = (x ?: "").removePrefix("#")
        // Only the six-digit form is accepted. Null, blank, three- or eight-digit values return
        // null.
        return if (t.matches(Regex("^[0-9a-fA-F]{6}$"))) Color.parseColor("#$t") else null
    }

    /** Lig adı → renk çifti; bilinmeyen ligde tr bayrağına göre varsayılan. */
    fun leagueColors(league: String, tr: Boolean): Pair<Int, Int> {
        // Exact string match; any other spelling or case falls to the tr-based default.
        val p = when (league) {
            "Süper Lig" -> Pair("#e30a17", "#ffd478")
            "Şampiyonlar Ligi" -> Pair("#1a5cff", "#ffe08a")
            "Avrupa Ligi" -> Pair("#ff6b00", "#ffb800")
            "Konferans Ligi" -> Pair("#00d65b", "#a8ff78")
            "Şampiyonlar Ligi Eleme" -> Pair("#1a5cff", "#ffe08a")
            else -> if (tr) Pair("#e30a17", "#ffd478") else Pair("#1a5cff", "#ffe08a")
        }
        return Pair(Color.parseColor(p.first), Color.parseColor(p.second))
    }

    /** İki rengi oranla karıştır. */
    fun mix(a: Int, b: Int, p: Float): Int {
        // p=0 returns a and p=1 returns b. Example: 0 and 255 at p=0.55 give 140.
        val na = (Color.alpha(a) * (1 - p) + Color.alpha(b) * p).toInt()
        val nr = (Color.red(a) * (1 - p) + Color.red(b) * p).toInt()
        val ng = (Color.green(a) * (1 - p) + Color.green(b) * p).toInt()
        val nb = (Color.blue(a) * (1 - p) + Color.blue(b) * p).toInt()
        return Color.argb(na, nr, ng, nb)
    }

    /** Tanınmış takım → renk çifti; bilinmeyende hex'lerle akıllı seçim. */
    fun teamPair(name: String, colA: String?, colB: String?, colC: String?, accent: String?): Pair<Int, Int> {
        // Turkish locale lowercases "İ" to "i" and "I" to "ı"; "ı" is then read as "i", so names
        // match as written in Turkish and in plain ASCII capitals.
        val n = name.lowercase(Locale("tr", "TR")).replace('ı', 'i')
        if (n.contains("galatasaray")) return Pair(Color.parseColor("#c9082a"), Color.parseColor("#ffb800"))
        if (n.contains("fenerbah")) return Pair(Color.parseColor("#123690"), Color.parseColor("#ffdd00"))
        if (n.contains("beşiktaş") || n.contains("besiktas")) return Pair(Color.parseColor("#22252c"), Color.parseColor("#e2e8f0"))
        if (n.contains("trabzon")) return Pair(Color.parseColor("#800f34"), Color.parseColor("#29a8ff"))
        val a = hex(colA) ?: hex(colC) ?: Color.parseColor("#12307f")
        // The second color must differ from the first. If none qualifies, it is derived from the
        // first mixed 55% toward a fixed color.
        val b = listOfNotNull(hex(colB), hex(accent), hex(colC)).filter { it != a }.firstOrNull()
            ?: mix(a, Color.parseColor("#ffd24c"), 0.55f)
        return Pair(a, b)
    }
}
