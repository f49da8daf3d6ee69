/*
 * Binds match JSON to BigArenaView inside a real activity and reads back every TextView in its
 * tree to check what each card style shows. The helpers build a match with a chosen style and cfg
 * fragment, bind it with a minimal parsed state, idle the looper and flatten the texts depth
 * first. Also covered: fallbacks for empty info entries and missing notes, a missing match or
 * config, a gradient drawn after a plain polygon, and the sayac style's countdown ticking on the
 * main looper.
 */
package com.belsarex.tv.ui.nativeui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class BigArenaViewTest {
    /**
     * A minimal state shared by every bind.
     */
    private val st = TvState.parse(JSONObject("""{"brand":{"name":"Belsarex"}}"""))

    /**
     * Each card lives in a fresh activity and is laid out once before any binding.
     */
    private fun card(): BigArenaView {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        return BigArenaView(a).also { a.setContentView(it); idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun bind(v: BigArenaView, d: String): List<String> { v.bind(JSONObject(d), st); idle(); return texts(v) }

    /**
     * Collects texts depth first in child order, so the list follows the view tree.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * cfg is spliced into the cfg object, so callers pass key-value fragments; the default adds a
     * note.
     */
    private fun match(style: String, cfg: String = """"note":"Masa 12"""", ts: Long = 0) =
        """{"cfg":{"style":"$style",$cfg},"tm":"21:45","dayTxt":"Cumartesi","ts":$ts,
           "m":{"home":"Sivas Kulübü","away":"Kasımpaşa","league":"Süper Lig"}}"""

    @Test
    fun everyStyleShowsTheMatch() {
        val v = card()
        for (s in listOf("arena", "uyum", "stadyum", "bant", "sayac", "poster", "duello", "turnuva", "matchday", "neonarena")) {
            val t = bind(v, match(s))
            // Turkish upper case: i -> İ
            assertTrue(s, "SİVAS KULÜBÜ" in t && "KASIMPAŞA" in t)
            assertTrue(s, t.any { "21:45" in it })
            assertTrue(s, t.any { it.contains("Masa 12", ignoreCase = true) })
            // crest fallback without logos: two words give two initials, one word its first three letters
            if (s != "uyum") assertTrue(s, "SK" in t && "KAS" in t)
        }
    }

    @Test
    fun infoLineAndNoteFallbacks() {
        val v = card()
        // Entries that are empty or the text null are to be dropped, leaving Salon A and Dev
        // ekran.
        val info = """"info":["","Salon A","null","Dev ekran"]"""
        // icons follow the entries kept, so the skipped ones do not shift them
        assertTrue(bind(v, match("stadyum", info)).contains("📍 SALON A        🎮 DEV EKRAN"))
        // matchday joins the kept entries with a middle dot.
        assertTrue(bind(v, match("matchday", info)).contains("SALON A · DEV EKRAN"))
        // An empty note falls back to the default reminder text.
        assertTrue(bind(v, match("matchday", """"note":""""")).contains("REZERVASYON YAPTIRMAYI UNUTMAYIN!"))
        // A JSON null note falls back too, and arena keeps the entries' original case.
        assertTrue(bind(v, match("arena", "$info,\"note\":null")).containsAll(listOf("📍 Salon A      🎮 Dev ekran", "REZERVASYON YAPTIRMAYI UNUTMAYIN!")))
    }

    @Test
    fun missingMatchOrConfigIsTolerated() {
        val v = card()
        bind(v, """{"tm":"20:00"}""")
        // Without a match object nothing is drawn.
        assertEquals(0, v.childCount)
        // Poster still shows the time when there is no match.
        assertTrue(bind(v, """{"cfg":{"style":"poster"},"tm":"20:00"}""").contains("20:00"))
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun gradientAfterAPlainPolygonIsOpaque() {
        val b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // A polygon is drawn first to check that it leaves nothing behind that weakens the next
        // gradient: the red fill must cover the pixel fully.
        GradientPainter.poly(Canvas(b), floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f), null)
        GradientPainter.lin(Canvas(b), 0f, 0f, 4f, 0f, intArrayOf(Color.RED, Color.RED), null, 0f, 0f, 4f, 4f)
        assertEquals(Color.RED, b.getPixel(2, 2))
    }

    @Test
    fun sayacCountsDownUntilKickOff() {
        val v = card()
        val now = System.currentTimeMillis()
        // 90,061,500 ms is 1 day, 1 h, 1 min and 1.5 s ahead, so the day field reads 01.
        assertTrue(bind(v, match("sayac", ts = now + 90_061_500)).containsAll(listOf("01", "GÜN", "SAAT", "DAKİKA")))
        // 3,723,500 ms is 1 h 2 min 3.5 s ahead, so the two-digit fields read 01, 02 and 03 or
        // just below.
        bind(v, match("sayac", ts = now + 3_723_500))
        // Keeps only the two-digit numeric texts, which are the countdown fields.
        fun clock() = texts(v).filter { it.length == 2 && it.all(Char::isDigit) }.joinToString(":")
        val before = clock()
        assertTrue(before, before.startsWith("01:02:0"))
        // the count reads the device clock; the tick runs on the main looper
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val after = clock()
        // Comparing as strings works because every field is zero-padded to the same width.
        assertTrue("$before -> $after", after < before)
    }
}
