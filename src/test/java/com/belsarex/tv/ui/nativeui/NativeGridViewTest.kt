/*
 * Robolectric tests that render JSON-built TvState through NativeGridView and check the view tree
 * it produces: texts, images, sizes, visibility, paging and overlays. Each test builds state with
 * st and w, attaches the grid to a fresh Activity, then forces measure and layout at 1920×1080
 * while idling the paused main looper. Assertions read TextView texts or ImageViews depth-first
 * through the helpers. A MockWebServer, started before each test, answers every path with the same
 * small PNG and records the paths, and NativeEnv.base points at it so relative image URLs are
 * fetched from it. Time-dependent widgets are steered through NativeEnv.srvOff and by advancing
 * the looper clock, and reset restores NativeEnv's shared state after each test.
 */
package com.belsarex.tv.ui.nativeui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class NativeGridViewTest {
    /**
     * Expected date and day texts are computed with the same locale and zone as the state's tz, so
     * they match what the widgets format.
     */
    private val tr = Locale("tr", "TR")
    private val ist = TimeZone.getTimeZone("Europe/Istanbul")
    private lateinit var server: MockWebServer
    /**
     * Synchronized because the dispatcher appends from server threads while the test thread reads;
     * tests copy it with toList() before asserting.
     */
    private val paths = Collections.synchronizedList(ArrayList<String>())

    @Before fun serve() {
        // An 8×6 bitmap is encoded to PNG once; every response body is this image, whatever path
        // was asked for.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // The path is recorded before answering, so a test can check which URLs were
                    // requested, including query strings such as a cache-busting v=.
                    paths += request.path!!
                    return MockResponse().setBody(Buffer().write(png))
                }
            }
            start()
        }
        // The server root URL ends in '/', which is trimmed so the stored base has no trailing
        // slash, the same form reset restores.
        NativeEnv.base = server.url("/").toString().trimEnd('/')
    }

    @After fun reset() {
        // Clears the clock offset set by at() and the context set in the QR test, because
        // NativeEnv is global and would carry them into the next test; the server is shut down
        // last.
        NativeEnv.srvOff = 0; NativeEnv.updateCtx(""); NativeEnv.base = "https://tv-portal.example"; server.shutdown()
    }

    // `extra` (",\"key\":…") adds or replaces top-level keys of the base state.
    private fun st(widgets: String, extra: String = ""): TvState {
        // The base state is a 24×24 grid with a theme, a brand and the Istanbul zone; tests lay
        // widgets out in these grid units.
        val o = JSONObject("""{"layout":{"cols":24,"rows":24,"widgets":[$widgets]},
            "theme":{"bg":"#151717","accent":"#d4a64a","accent2":"#8a6a2a","text":"#ffffff","box":"accent"},
            "brand":{"name":"Belsa Kafe","logo":""},"tz":"Europe/Istanbul","nativeWidgets":true}""")
        // Keys from extra overwrite whole values rather than merging them: passing
        // ","theme":{"plate":true}" replaces the entire theme object.
        JSONObject("{${extra.removePrefix(",")}}").let { e -> e.keys().forEach { o.put(it, e.get(it)) } }
        return TvState.parse(o)
    }

    /**
     * Builds one widget entry in grid units; props defaults to an empty object, so a widget falls
     * back to its own defaults.
     */
    private fun w(type: String, x: Int, y: Int, ww: Int, h: Int, props: String = "{}") =
        """{"type":"$type","x":$x,"y":$y,"w":$ww,"h":$h,"props":$props}"""

    /**
     * Runs the tasks already posted to the main looper without moving its clock, unlike idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits for work that finishes on other threads, such as image loads from the server, for up
     * to 10 s of wall time, idling the looper between checks; on timeout it returns quietly and
     * the assertion that follows fails.
     */
    private fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!c() && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
    }

    /**
     * Three exact passes at 1920×1080, each followed by idle, let a size fit posted after one
     * layout run and then be measured and laid out again in the next pass.
     */
    private fun NativeGridView.lay(): NativeGridView {
        repeat(3) {
            measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY))
            layout(0, 0, 1920, 1080); idle()
        }
        return this
    }

    private fun grid(s: TvState): NativeGridView {
        // Each call creates a new Activity, so no grid state carries over between calls.
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        return NativeGridView(a).also { a.setContentView(it); it.setState(s); it.lay() }
    }

    /**
     * Rebinds the same grid instance, which lets tests check whether child views are reused or
     * rebuilt.
     */
    private fun NativeGridView.set(s: TvState) = apply { setState(s); lay() }

    /**
     * Collects texts depth-first in child order, so list indexes in the assertions follow view
     * order; views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun images(v: View): List<ImageView> = when (v) {
        is ImageView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pre-order list of the view and all its descendants, root first.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Checks only that each wanted value is present; order and extra entries are ignored.
     */
    private fun <T> contains(all: List<T>, vararg want: T) = want.forEach { assertTrue("$it in $all", it in all) }

    // ── one test a widget type ──

    @Test fun clockShowsTimeWithSecondsAndTurkishDate() {
        // The first text must be HH:mm:ss because seconds is on; the second is the date line.
        val t = texts(grid(st(w("clock", 0, 0, 4, 3, """{"show":"both","seconds":true,"box":"glass"}"""))))
        assertTrue(t[0], t[0].matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        // Uppercasing with the Turkish locale yields dotted İ, for example for day and month names
        // containing "i".
        val date = SimpleDateFormat("d MMMM EEEE", tr).apply { timeZone = ist }.format(Date()).uppercase(tr)
        assertEquals(date, t[1])
    }

    @Test fun worldclockShowsEachCityWithDayWord() {
        val g = grid(st(w("worldclock", 0, 20, 12, 4, """{"cities":[{"tz":"Europe/London","n":{"tr":"Londra"}},
            {"tz":"America/New_York","n":{"tr":"New York"}},{"tz":"Asia/Tokyo"}]}""")))
        val t = texts(g)
        // Each city adds three texts: name, time, day word. A city without n falls back to its
        // zone id, uppercased with Turkish rules: Asia/Tokyo becomes ASİA/TOKYO.
        assertEquals(listOf("LONDRA", "NEW YORK", "ASİA/TOKYO"), t.filterIndexed { i, _ -> i % 3 == 0 })
        t.filterIndexed { i, _ -> i % 3 == 1 }.forEach { assertTrue(it, it.matches(Regex("\\d\\d:\\d\\d"))) }
        t.filterIndexed { i, _ -> i % 3 == 2 }.forEach { assertTrue(it, it in listOf("bugün", "yarın", "dün")) }
        // The posted fit keeps every name inside its column.
        val name = ((g.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        // Three cities share the width, so the fitted name must take at most a third of it.
        assertTrue(name.paint.measureText("LONDRA") <= g.getChildAt(0).width / 3f)
        // The fit runs after the layout pass, so the time is as tall as its text.
        val time = (name.parent as ViewGroup).getChildAt(1) as TextView
        // A text view laid out before its size changed could be shorter than its new text size.
        assertTrue("${time.height} < ${time.textSize}", time.height >= time.textSize)
    }

    @Test fun converterShowsAmountsInLira() {
        // Amounts are multiplied by the lira rate, with XAU using the gold rate per gram: 250 ×
        // 41.25 = 10312.5, shown as "10.312,50 ₺"; 250 × 3456.7 = 864175.
        val v = grid(st(w("converter", 0, 0, 6, 6, """{"amount":"250","currencies":"USD,EUR,XAU","tint":"#d4a64a","box":"dark"}"""),
            ""","rates":{"usd":41.25,"eur":44.8,"gbp":52.1,"gold":3456.7}""")).getChildAt(0) as ViewGroup
        assertEquals(listOf("250 USD", "10.312,50 ₺", "250 EUR", "11.200,00 ₺", "250 gr altın", "864.175,00 ₺"), texts(v))
        // The posted fit sizes the values to half of 80% of a row's share (the texts fit at once).
        val value = (v.getChildAt(0) as ViewGroup).getChildAt(1) as TextView
        // Three currency rows share the padded height; 0.4 is half of 0.8 of one row.
        assertEquals((v.height - v.paddingTop - v.paddingBottom) / 3f * 0.4f, value.textSize, 0.3f)
    }

    @Test fun ratesShowsTilesWithChange() {
        // Only gold has a change key here, and only the gold tile gets a change line: 0.42 shows
        // as "▲0,4%".
        val t = texts(grid(st(w("rates", 6, 0, 8, 4, """{"currencies":"USD,EUR,GBP,XAU","tint":"#d4a64a"}"""),
            ""","rates":{"usd":41.25,"eur":44.8,"gbp":52.1,"gold":3456.7,"goldCh":0.42,"bist":9876.5,"bistCh":-1.2}""")))
        // Gold is shown without decimals, 3456.7 rounding to "3.457 ₺"; BIST values in rates are
        // not requested and do not appear.
        assertEquals(listOf("DOLAR", "41,25 ₺", "EURO", "44,80 ₺", "STERLİN", "52,10 ₺", "ALTIN", "3.457 ₺", "▲0,4%"), t)
    }

    /**
     * Shared info data with one item in each card type; the page counter reads "n / 8", so there
     * are eight pages, seven of 10 s plus traffic at 20 s.
     */
    private val info = ""","matches":[{"league":"Süper Lig","home":"Galatasaray","away":"Fenerbahçe","hl":"/logos/gs.png","al":"/logos/fb.png","hs":"2","as":"1","live":true,"clock":"67'","channel":"beIN 1"}],
        "standings":{"Süper Lig":[{"rank":1,"logo":"/logos/gs.png","name":"Galatasaray","gp":30,"w":24,"d":4,"l":2,"gd":45,"pts":76}]},
        "news":{"items":[{"title":"Başlık","source":"AA","date":"2024-06-01T09:00:00Z"}]},
        "books":{"items":[{"title":"Kitap","author":"Yazar","publisher":"Yayınevi","image":"/img/b.jpg"}]},
        "movies":{"items":[{"title":"Film","date":"2024-06-07","rating":"7.5","poster":"/img/m.jpg"}]},
        "onThisDay":{"date":"2024-06-01","items":[{"year":"1923","text":"Cumhuriyet"}]},
        "pharmacies":{"districts":["Kadıköy","Üsküdar"],"items":[{"name":"Eczane","address":"Adres","phone":"02161234567","district":"Kadıköy"}]},
        "mapAt":1718000000000,"traffic":{"all":42,"europe":45,"asia":38},"infoCfg":{"pageSec":10,"dur":{"traffic":20}}"""

    // Pages last 10 s each, traffic 20 s: a 90 s cycle; this puts the shared clock `ms` into it.
    private fun at(ms: Long) { NativeEnv.srvOff = ms - System.currentTimeMillis() % 90_000 }

    @Test fun infoRotatesPagesOfCardsAndTrafficMap() {
        val s = st(w("info", 12, 0, 12, 14), info)
        // Worked example for at(5_000): if wall time modulo 90 000 is 40 000, srvOff becomes −35
        // 000, and wall time plus srvOff lands 5 s into a cycle, on page 1.
        at(5_000)
        val g = grid(s)
        // The live match shows its clock after CANLI and its channel after a TV mark.
        contains(texts(g), "SÜPER LİG", "1 / 8", "Galatasaray", "Fenerbahçe", "2 - 1", "CANLI 67'", "📺 beIN 1")
        // 25 s falls in the third 10 s page, the pharmacies card, which lists districts in its
        // header and formats the phone number in groups.
        at(25_000); g.set(s)
        contains(texts(g), "NÖBETÇİ ECZANELER  KADIKÖY · ÜSKÜDAR", "3 / 8", "Eczane", "☎ 0216 123 45 67   KADIKÖY")
        // 65 s falls in the seventh page, 60–70 s.
        at(65_000); g.set(s)
        contains(texts(g), "TARİHTE BUGÜN  1 HAZİRAN", "1923", "Cumhuriyet")
        // 80 s falls in the traffic page, 70–90 s, the last of eight.
        at(80_000); g.set(s)
        contains(texts(g), "CANLI TRAFİK", "8 / 8", "%42", "Avrupa %45", "Anadolu %38")
        // The map image URL carries mapAt as its v parameter and is loaded asynchronously, so the
        // test waits for the request.
        until { "/traffic-map.jpg?v=1718000000000" in paths }
        // Relative logo paths from the match were also fetched from the mock server.
        contains(paths.toList(), "/logos/gs.png", "/logos/fb.png", "/traffic-map.jpg?v=1718000000000")
    }

    @Test fun reviewsShowRatingQuoteAndHideWhenEmpty() {
        val wd = w("reviews", 0, 21, 24, 3, """{"tint":"#4285f4","box":"glass"}""")
        // A rating of 4 gives four filled stars and one empty; 4.7 is shown with a comma decimal.
        val g = grid(st(wd, ""","reviews":[{"rating":4,"text":"Harika kahve","author":"Ayşe K."}],"googleRating":{"rating":"4.7","count":120}"""))
        assertEquals(listOf("Google\n4,7 ★ · 120 YORUM", "★★★★☆", "“Harika kahve”", "Ayşe K."), texts(g))
        g.set(st(wd, ""","reviews":[]"""))
        // With an empty review list the widget is INVISIBLE rather than GONE, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, g.getChildAt(0).visibility)
    }

    @Test fun prayerShowsVakitsWithNextAndSunMode() {
        // Local midnight today in Istanbul; every prayer time below is an offset from it.
        val c = Calendar.getInstance(ist).apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = ist }.format(c.time)
        // Prayer hours 03:00, 05:00, 12:00, 15:00, 20:00 and 21:30 as epoch milliseconds; 21.5 h
        // gives 21:30.
        val h = listOf(3.0, 5.0, 12.0, 15.0, 20.0, 21.5).map { c.timeInMillis + (it * 3_600_000).toLong() }
        val keys = listOf("fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha")
        // Builds the JSON map of key to millisecond time for today.
        val t0 = keys.indices.joinToString(",") { "\"${keys[it]}\":${h[it]}" }
        // Two widgets use the same data: mode prayer and mode sun. The second day, with a dummy
        // date, holds only the next morning's fajr, 24 h after today's.
        val g = grid(st(w("prayer", 0, 6, 6, 6, """{"mode":"prayer","box":"dark"}""") + "," + w("prayer", 6, 6, 6, 6, """{"mode":"sun"}"""),
            ""","prayer":{"tz":"Europe/Istanbul","days":[{"date":"$day","t":{$t0}},{"date":"x","t":{"fajr":${h[0] + 86_400_000}}}]}"""))
        val names = listOf("İmsak", "Güneş", "Öğle", "İkindi", "Akşam", "Yatsı")
        // The expected next entry is the first time still ahead; once all of today's times have
        // passed, indexOfFirst returns −1, which is raised to 0 so İmsak is expected.
        val next = names[h.indexOfFirst { it > System.currentTimeMillis() }.coerceAtLeast(0)]
        val a = texts(g.getChildAt(0))
        assertTrue(a[0], a[0].startsWith("Sıradaki: $next · "))
        // After the header, the texts pair each name with its time, in order.
        assertEquals(listOf("İmsak", "03:00", "Güneş", "05:00", "Öğle", "12:00", "İkindi", "15:00", "Akşam", "20:00", "Yatsı", "21:30"), a.drop(1))
        // Day length runs from sunrise 05:00 to maghrib 20:00: 15 h 0 min.
        assertEquals(listOf("Gün uzunluğu: 15 sa 0 dk", "Gün doğumu", "05:00", "Gün batımı", "20:00"), texts(g.getChildAt(1)))
    }

    @Test fun imageAndLogoLoadThroughCoil() {
        // fit cover, pad sm and align left are set, and theme.plate is true, which should give the
        // logo cell a background.
        val s = st(w("image", 6, 6, 6, 8, """{"url":"/uploads/promo.jpg","fit":"cover"}""") + "," + w("logo", 0, 0, 5, 3, """{"pad":"sm","align":"left"}"""),
            ""","brand":{"name":"Belsa Kafe","logo":"/uploads/logo.png"},"theme":{"plate":true}""")
        val g = grid(s)
        // Grid children follow widget order: image first, logo second.
        val img = images(g.getChildAt(0))[0]; val logo = images(g.getChildAt(1))[0]
        until { img.drawable != null && logo.drawable != null }
        // cover maps to CENTER_CROP, and the left-aligned logo to FIT_START.
        assertEquals(ImageView.ScaleType.CENTER_CROP, img.scaleType)
        assertEquals(ImageView.ScaleType.FIT_START, logo.scaleType)
        assertNotNull(g.getChildAt(1).background)
        contains(paths.toList(), "/uploads/promo.jpg", "/uploads/logo.png")
        // No url / no logo: the placeholder and the brand name.
        g.set(st(w("image", 6, 6, 6, 8) + "," + w("logo", 0, 0, 5, 3), ""","brand":{"name":"Belsa Kafe","logo":"null"}"""))
        assertTrue("Görsel seçilmedi" in texts(g.getChildAt(0)))
        val lv = g.getChildAt(1); val name = (lv as ViewGroup).getChildAt(1) as TextView
        // The literal string "null" as the logo counts as no logo here, so the brand name is shown
        // as the logo's second child.
        assertEquals("Belsa Kafe" to View.VISIBLE, name.text.toString() to name.visibility)
        // The name is fitted after a post: 10 letters give width / 6.2.
        assertEquals(maxOf(12f, minOf(lv.height * 0.42f, lv.width / 6.2f)), name.textSize, 0.5f)
    }

    @Test fun textFitsTitleAndBodyToItsCell() {
        // A left-aligned text widget of size l with an outline box; the title sizes from the cell,
        // the body follows it.
        val g = grid(st(w("text", 0, 14, 8, 4, """{"title":"Hoş geldiniz","body":"Bugün tüm tatlılarda %20 indirim","align":"left","size":"l","box":"outline"}""")))
        val v = g.getChildAt(0) as ViewGroup
        assertEquals(listOf("Hoş geldiniz", "Bugün tüm tatlılarda %20 indirim"), texts(v))
        val title = v.getChildAt(0) as TextView
        // The title size is min(height × 0.24, width / 9) × 1.3, but never below 12 px.
        assertEquals(maxOf(12f, minOf(v.height * 0.24f, v.width / 9f) * 1.3f), title.textSize, 0.5f)
        // Sized by the window's own layout pass, the title is measured at its new size too.
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val g2 = NativeGridView(a).also { a.setContentView(it); it.setState(st(w("text", 0, 0, 24, 24, """{"title":"Hoş geldiniz"}"""))) }
        repeat(3) { idle() }
        val t2 = (g2.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        // The title fills the whole grid, so it must grow past 20 px, and its height proves it was
        // remeasured at that size.
        assertTrue("${t2.height} < ${t2.textSize}", t2.textSize > 20f && t2.height >= t2.textSize)
    }

    @Test fun menuShowsCategoriesPricesAndPages() {
        // Fourteen items priced 10 to 140, enough to need more than one page in a 10-row cell.
        val items = (1..14).joinToString(",") { """{"name":"Ürün $it","price":"${it * 10}"}""" }
        val g = grid(st(w("menu", 0, 0, 6, 10, """{"title":"Kahvaltı","tint":"#f59e0b","box":"dark"}"""),
            ""","menu":{"currency":"₺","categories":[{"name":"Sıcak İçecekler","items":[{"name":"Türk Kahvesi","desc":"Çifte kavrulmuş","kcal":"5","price":"85","was":"95"},
            {"name":"Salep","price":"110","was":"120","off":true}]},{"name":"Tatlı","items":[$items]}]}"""))
        val t = texts(g)
        // The description and kcal join the name on a second line, a was price is shown before the
        // current one, and off turns the price into "Tükendi".
        contains(t, "KAHVALTI", "SICAK İÇECEKLER", "Türk Kahvesi\nÇifte kavrulmuş · 🔥 5", "95 ₺  85 ₺", "Salep", "Tükendi")
        // Reads the page count n from the "1 / n" counter.
        val n = t.first { it.startsWith("1 / ") }.substringAfter("/ ").toInt()
        assertTrue(n > 1)
        // Pages turn every 12 s and together hold every item once.
        val seen = ArrayList<String>(t)
        // Advances 12 s n times; page (i − 1) % n + 1 wraps to 1 on the last step. With n = 3: i =
        // 2 → 2, i = 3 → 3, i = 4 → 1.
        for (i in 2..n + 1) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
            val p = texts(g)
            assertTrue(p.toString(), "${(i - 1) % n + 1} / $n" in p)
            // Page 1 is already in seen and the last step shows it again, so only pages 2..n are
            // added.
            if (i <= n) seen += p
        }
        // Every item appears exactly once across the pages, in order.
        assertEquals((1..14).map { "Ürün $it" }, seen.filter { it.startsWith("Ürün") })
        contains(seen, "140 ₺")
    }

    @Test fun qrShowsSvgCodeLabelAndMarquee() {
        // The widget spans rows 15 to 24, the bottom half of the grid; only the QR with id wifi is
        // used.
        val g = grid(st(w("qr", 19, 15, 5, 9, """{"qr":"wifi","style":"below","text":"l","tint":"#22c55e"}"""),
            ""","qrs":[{"id":"wifi","svg":"<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 21 21'><rect width='21' height='21' fill='#fff'/><path d='M0 0h7v7H0z'/></svg>",
            "label":"Wi-Fi","marquee":"Şifre 1234"},{"id":"menu","svg":"","label":"Menü"}]"""))
        val img = images(g)[0]
        // The SVG becomes a drawable asynchronously, so the test waits for it.
        until { img.drawable != null }
        // The label is uppercased with Turkish rules, giving dotted İ.
        assertEquals(listOf("Wİ-Fİ"), texts(g))
        // After 4 s of looper time the label gives way to the marquee text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("ŞİFRE 1234"), texts(g))
        // Bottom half of the grid: the code sits at the bottom of its cell.
        val q = g.getChildAt(0) as ViewGroup
        // In the bottom half the code is aligned to the bottom of its cell, so its bottom equals
        // the widget height.
        assertEquals(q.height, q.getChildAt(0).bottom)
    }

    // ── rules ──

    @Test fun widgetsAreKeptReboundAndReleased() {
        // NativeEnv's listener list is global, so counts are taken relative to this starting size.
        val listeners = NativeEnv.ctxListeners.size
        // Five entries: two text widgets, a ticker, a QR without an id and an unknown type.
        val s1 = st(listOf(w("text", 12, 0, 12, 12, """{"title":"A"}"""), w("ticker", 0, 22, 24, 2), w("text", 0, 0, 6, 6, """{"title":"B"}"""),
            w("qr", 0, 12, 4, 4), w("nope", 0, 0, 1, 1)).joinToString(","))
        val g = grid(s1)
        val a = g.getChildAt(0)
        // text is reported once although two text widgets exist; the ticker and the unknown type
        // are absent.
        assertEquals(listOf("text", "qr"), g.getNativeTypes())
        // Each text widget adds its title and an empty body; the QR without an id shows its setup
        // hint.
        assertEquals(listOf("A", "", "B", "", "Panelden QR kod ekleyin"), texts(g))
        // 24 columns at 1920 px: pad 23.04, gap 17.28, cell 61.52.
        assertEquals(listOf(968, 19, 928), listOf(a.left, a.top, a.width))
        // Horizontal values follow the numbers above: left = 23.04 + 12 × (61.52 + 17.28) =
        // 968.64, width = 12 × 61.52 + 11 × 17.28 = 928.32.
        assertEquals(513f, a.height.toFloat(), 1f)
        // The first state registers one context listener on NativeEnv.
        assertEquals(listeners + 1, NativeEnv.ctxListeners.size)

        // Same type and spot with a new title, plus a 5% safe margin on left and right.
        g.set(st(w("text", 12, 0, 12, 12, """{"title":"C"}"""), ""","safe":{"L":5,"R":5}"""))
        // A widget with the same type and position is rebound in place rather than recreated.
        assertSame(a, g.getChildAt(0))
        assertEquals(listOf("C", ""), texts(g))
        assertEquals(1, g.childCount)
        // The listener goes away with the widgets that were dropped.
        assertEquals(listeners, NativeEnv.ctxListeners.size)
        // The safe area shrinks the grid by 0.9 and centres it: x = 968.64 * 0.9 + 96, y = 19.44 * 0.9 + 54.
        assertEquals(listOf(967, 71, 835), listOf(a.left, a.top, a.width))

        // clear removes every child and empties the reported types.
        g.clear()
        assertEquals(0 to emptyList<String>(), g.childCount to g.getNativeTypes())
    }

    @Test fun goalOverlaySitsOnFirstInfo() {
        val goal = JSONObject("""{"gc":"#e30a17","gd":"#4a0a0a","gc2":"#ffd478","league":"Süper Lig","side":"home","home":"Galatasaray",
            "away":"Fenerbahçe","hs":"2","as":"1","player":"Icardi","minute":"67'","tag":"Penaltı"}""")
        val g = grid(st(w("text", 0, 0, 4, 4)))
        // goalShow returns false when the grid has no info widget to cover.
        assertFalse(g.goalShow(goal))
        g.set(st(w("text", 0, 0, 4, 4) + "," + w("info", 12, 0, 12, 14)))
        // With an info widget present, the overlay is added.
        assertTrue(g.goalShow(goal))
        g.lay()
        // The goal overlay is added as the last child.
        val info = g.getChildAt(1); val v = g.getChildAt(g.childCount - 1)
        assertTrue(v is GoalView)
        // The overlay takes exactly the bounds of the first info widget.
        assertEquals(listOf(info.left, info.top, info.right, info.bottom), listOf(v.left, v.top, v.right, v.bottom))
        // Texts include the league, the scoring side's team with a ball mark, the scorer's name
        // and minute plus tag.
        contains(texts(v), "GOL!", "SÜPER LİG", "⚽ Galatasaray", "Icardi", "67' · Penaltı")
        g.goalHide()
        // goalHide leaves the overlay in place but GONE.
        assertEquals(View.GONE, v.visibility)
    }

    @Test fun qrHidesByContextUnlessPinned() {
        // QR a is unpinned and lists menu in hide; QR b has neither key.
        val qrs = ""","qrs":[{"id":"a","svg":"","label":"A","pin":false,"hide":["menu"]},{"id":"b","svg":"","label":"B"}]"""
        val g = grid(st(w("qr", 0, 0, 4, 4, """{"qr":"a"}""") + "," + w("qr", 4, 0, 4, 4, """{"qr":"b"}"""), qrs))
        val a = g.getChildAt(0); val b = g.getChildAt(1)
        // Expected visibility of a per context: hidden in menu and goal, shown in kiosk and the
        // empty context; b stays visible in all four.
        for ((ctx, vis) in listOf("menu" to View.INVISIBLE, "kiosk" to View.VISIBLE, "goal" to View.INVISIBLE, "" to View.VISIBLE)) {
            NativeEnv.updateCtx(ctx)
            // The context string is the failure message, so a failing case names itself.
            assertEquals(ctx, vis to View.VISIBLE, a.visibility to b.visibility)
        }
    }

    @Test fun converterAmountRatesAndRowCap() {
        val wd = { p: String -> w("converter", 0, 0, 8, 8, p) }
        // eur is zero, gbp is missing and gold is a million, covering the dash and the no-decimals
        // cases.
        val rates = ""","rates":{"usd":40,"eur":0,"gold":1000000}"""
        // "1,5" is read with a comma decimal; spaces around codes are tolerated, XXX is dropped
        // and the second USD does not appear.
        val g = grid(st(wd("""{"amount":"1,5","currencies":"USD, XXX,GBP,XAU,EUR,USD"}"""), rates))
        // Unknown codes are skipped, missing or zero rates show a dash, a million and up has no decimals, 4 rows at most.
        assertEquals(listOf("1,50 USD", "60,00 ₺", "1,50 GBP", "—", "1,50 gr altın", "1.500.000 ₺", "1,50 EUR", "—"), texts(g))
        // A negative amount and no currency list fall back to 100 and USD, EUR, GBP: 100 × 40 =
        // 4.000,00 ₺.
        g.set(st(wd("""{"amount":"-3"}"""), rates))
        assertEquals(listOf("100 USD", "4.000,00 ₺", "100 EUR", "—", "100 GBP", "—"), texts(g))
    }

    @Test fun ratesFormatsIndexCoinAndMissingValues() {
        // Codes are matched regardless of case, XYZ is dropped, and the tiles follow the listed
        // order.
        val wd = w("rates", 0, 0, 4, 8, """{"currencies":"BTC,bist,USD,XYZ"}""")
        val g = grid(st(wd, ""","rates":{"bist":9876.4,"bistCh":-1.2,"btc":65432,"btcCh":0.001}"""))
        // Bitcoin is priced in dollars without decimals; a change of 0.001 rounds to 0,0% with a
        // neutral dot, −1.2 gives ▼1,2%, and a missing rate gives a dash with no change line.
        assertEquals(listOf("BITCOIN", "65.432 $", "•0,0%", "BIST 100", "9.876", "▼1,2%", "DOLAR", "—"), texts(g))
        // A tall cell stacks the tiles.
        assertEquals(1, (g.getChildAt(0) as android.widget.LinearLayout).orientation)
        // New rates rebuild the tiles.
        g.set(st(wd, ""","rates":{"usd":41.5}"""))
        // Values missing from the new rates fall back to dashes and their change lines disappear.
        assertEquals(listOf("BITCOIN", "—", "BIST 100", "—", "DOLAR", "41,50 ₺"), texts(g))
    }

    @Test fun menuKeepsPricesInViewFollowsTintAndRotatesAfterReattach() {
        val items = (1..14).joinToString(",") { """{"name":"Ürün $it","price":"${it * 10}"}""" }
        // A description long enough to wrap across several lines beside the price.
        val long = "Çifte kavrulmuş, közde pişirilmiş, yanında lokum ve bir bardak soğuk su ile servis edilir"
        fun s(tint: String) = st(w("menu", 0, 0, 6, 10, """{"tint":"$tint"}"""),
            ""","menu":{"categories":[{"items":[{"name":"Türk Kahvesi","desc":"$long","price":"85"},$items]}]}""")
        val g = grid(s("#f59e0b"))
        // Finds the price view anywhere in the tree by its text, so it still works after rows are
        // rebuilt.
        fun price() = views(g).filterIsInstance<TextView>().first { it.text.toString() == "85 ₺" }
        // A long description wraps beside the price, which stays inside its row.
        val p = price()
        // The price keeps a positive width and its right edge inside its row despite the wrapping
        // text.
        assertTrue("${p.left}..${p.right} in ${(p.parent as View).width}", p.width > 0 && p.right <= (p.parent as View).width)
        // A new tint alone recolours the rows.
        g.set(s("#22c55e"))
        assertEquals(Color.parseColor("#22c55e"), price().currentTextColor)
        // Detached, then bound again with the same data, the pages turn again.
        val parent = g.parent as ViewGroup
        // Detaching and reattaching the grid, then binding the same data, must restart the page
        // timer.
        parent.removeView(g); parent.addView(g); g.set(s("#22c55e"))
        val page = texts(g).first { " / " in it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        // After 12 s the page counter must have moved on.
        assertNotEquals(page, texts(g).first { " / " in it })
    }

    @Test fun qrRedrawsWhenOnlyItsTintChanges() {
        val qrs = ""","qrs":[{"id":"a","svg":"","label":"A"}]"""
        // An empty SVG with an orange tint, so the frame is drawn in the tint.
        val g = grid(st(w("qr", 0, 0, 4, 6, """{"tint":"#f59e0b"}"""), qrs))
        // The classic frame's top edge is drawn in the tint.
        fun edge(): Int {
            // Path to the frame wrapper inside the QR widget, which is drawn into a bitmap.
            val wrap = ((g.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
            val b = Bitmap.createBitmap(wrap.width, wrap.height, Bitmap.Config.ARGB_8888).also { wrap.draw(Canvas(it)) }
            // The top-centre pixel lies on the frame's top edge.
            return b.getPixel(wrap.width / 2, 0)
        }
        // Orange has more red than green; after the change to green the order flips.
        assertTrue(Color.red(edge()) > Color.green(edge()))
        g.set(st(w("qr", 0, 0, 4, 6, """{"tint":"#22c55e"}"""), qrs))
        assertTrue(Color.red(edge()) < Color.green(edge()))
    }

    @Test fun menuScheduleShowsOnlyActiveCategories() {
        // Category schedules are judged against the current time in Istanbul.
        val now = Calendar.getInstance(ist)
        // Formats the current time shifted by dh hours as HH:mm.
        fun hm(dh: Int) = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, dh) }.let { "%02d:%02d".format(Locale.US, it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) }
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Sunday 1 → (1 + 5) % 7 + 1 =
        // 7, Monday 2 → 1.
        val dow = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        // prev is the day before and tomorrow the day after, both wrapping: for Monday 1, prev =
        // 7, and for Sunday 7, tomorrow = 1.
        val prev = (dow + 5) % 7 + 1; val tomorrow = dow % 7 + 1
        // Each category holds one item whose price is text, not a number.
        fun cat(n: String, sch: String) = """{"name":"$n","sch":$sch,"items":[{"name":"x$n","price":"Sor"}]}"""
        // Only Açık is active now: it runs from an hour ago to an hour ahead today, Yarın is only
        // for tomorrow, Eski has an end date long past, and Sonra starts in two hours.
        val cats = listOf(cat("Açık", """{"from":"${hm(-1)}","to":"${hm(1)}","days":[$dow,$prev]}"""), cat("Yarın", """{"days":[$tomorrow]}"""),
            cat("Eski", """{"end":"2000-01-01"}"""), cat("Sonra", """{"from":"${hm(2)}","to":"${hm(3)}"}""")).joinToString(",")
        val g = grid(st(w("menu", 0, 0, 12, 20), ""","menu":{"categories":[$cats]}"""))
        // Text prices are kept as they are.
        assertEquals(listOf("FİYAT LİSTESİ", "", "AÇIK", "xAçık", "Sor"), texts(g))
        g.set(st(w("menu", 0, 0, 12, 20), ""","menu":{"categories":[${cat("Eski", """{"end":"2000-01-01"}""")}]}"""))
        // When no category is active, the widget shows its setup hint instead of rows.
        assertEquals(listOf("FİYAT LİSTESİ", "", "Panelde Fiyat Listesi bölümünden ürün ekleyin."), texts(g))
    }
}
