/*
 * Drives MediaEngine with a fake MediaHost that logs each call as a short string and keeps the
 * latest onDone callbacks for boundary, photo and poster, so a test can answer them whenever it
 * chooses. States are built from item JSON through TvState.parse, the main looper's fake clock is
 * advanced to fire item timers, and take drains the log between steps. Covered: playback order and
 * wrap-around, the gap after a video, reports at boundaries and on stop or an emptied playlist,
 * page holds and the 4 s safety, failed photos or posters, schedule filtering by zone, day and
 * date, sync alignment, and poster redraws on a language change.
 */
package com.belsarex.tv.ui.nativeui

import android.os.Looper
import com.belsarex.tv.data.model.TvState
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaEngineTest {
    /**
     * Keeps only the last callback of each kind, so a test can still call an older one to check
     * that the engine ignores it.
     */
    class Host : MediaHost {
        val log = ArrayList<String>()
        var page: ((String) -> Unit)? = null
        var photo: ((Boolean) -> Unit)? = null
        var poster: ((Boolean) -> Unit)? = null
        override fun online() = false
        override fun pageBoundary(onDone: (String) -> Unit) { log += "boundary"; page = onDone }
        override fun playVideo(url: String, ms: Long) { log += "video $url $ms" }
        override fun release() { log += "release" }
        override fun report(id: String, sec: Int) { log += "report $id $sec" }
        override fun showPhoto(url: String, onDone: (Boolean) -> Unit) { log += "photo $url"; photo = onDone }
        override fun showPoster(data: JSONObject, lang: String, onDone: (Boolean) -> Unit) {
            log += "poster ${data.optString("id")} $lang"; poster = onDone
        }
        override fun showWeb(web: JSONObject) { log += "web" }
        override fun current(id: String) { log += "current $id" }
    }

    private val h = Host()
    private val e = MediaEngine(h)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * sch, when given, is added as raw JSON; url is the id plus .jpg for every item type.
     */
    private fun item(id: String, type: String = "image", dur: Int = 10, sch: String? = null) =
        """{"id":"$id","type":"$type","url":"$id.jpg","dur":$dur${sch?.let { ",\"sch\":$it" } ?: ""}}"""
    /**
     * extra is placed before videos inside the object, so it must end with a comma.
     */
    private fun st(vararg items: String, extra: String = "") =
        TvState.parse(JSONObject("""{$extra"videos":[${items.joinToString(",")}]}"""))
    /**
     * Returns the log so far and clears it.
     */
    private fun take(): List<String> = ArrayList(h.log).also { h.log.clear() }

    @Test fun playsInOrderAndWrapsAtBoundaries() {
        e.setState(st(item("a", dur = 5), item("b", dur = 5)), true)
        assertEquals(listOf("current a", "photo a.jpg"), take())
        idle(4900); assertEquals(emptyList<String>(), take())
        // At 5 s the item is reported and the engine asks the host for a boundary; nothing moves
        // on until that callback is answered.
        idle(100); assertEquals(listOf("report a 0", "boundary"), take())
        // An empty answer lets the engine advance to the next item.
        h.page!!("")
        // Reported once, at the boundary.
        assertEquals(listOf("current b", "photo b.jpg"), take())
        idle(5000); h.page!!("")
        // After b the playlist wraps back to a.
        assertEquals(listOf("current a", "photo a.jpg"), take().takeLast(2))
        // A video waits for the configured gap after its end.
        e.setState(st(item("v", "video", 30), extra = "\"videoGapSec\":5,"), true)
        // The video is handed to the host with a start offset of 0 ms.
        assertEquals(listOf("current v", "video v.jpg 0"), take().takeLast(2))
        // After onVideoEnded, 4.9 s of the 5 s gap pass quietly; at 5 s the report and the
        // boundary follow.
        e.onVideoEnded(); idle(4900); assertEquals(emptyList<String>(), take())
        idle(100); assertEquals(listOf("report v 0", "boundary"), take())
        // Stopped at the boundary, the video is not reported again.
        e.setState(st(item("v", "video", 30)), false)
        assertEquals(listOf("release"), take())
        // An emptied playlist reports the showing item.
        e.setState(st(item("a")), true); take()
        e.setState(st(), true)
        assertEquals(listOf("report a 0", "release"), take())
    }

    @Test fun pageHoldsAtBoundary() {
        e.setState(st(item("a", dur = 5), item("b", dur = 5)), true)
        take(); idle(5000); val first = h.page!!
        // Answering hold keeps the engine at the boundary: 10 s pass with no new item, and
        // pageHolding is set.
        first("hold"); idle(10000)
        assertTrue(e.pageHolding)
        assertEquals(listOf("report a 0", "boundary"), take())
        // resume ends the hold and starts the next item.
        e.resume()
        assertEquals(listOf("current b", "photo b.jpg"), take().takeLast(2))
        // The held callback answering late is ignored, because the engine has already moved on.
        first(""); assertEquals(emptyList<String>(), take())
        // "go" waits for the 4 s safety.
        idle(5000); h.page!!("go"); take()
        // 3.9 s after go nothing has happened; at 4 s the next item starts.
        idle(3900); assertEquals(emptyList<String>(), take())
        idle(100); assertEquals(listOf("current a", "photo a.jpg"), take().takeLast(2))
    }

    @Test fun failedPhotoOrPosterEndsOnlyTheCurrentItem() {
        e.setState(st(item("a"), item("p", "poster")), true)
        val photo = h.photo!!
        // photo(false) reports a and goes to the boundary at once instead of waiting out its 10 s.
        take(); photo(false); idle(0)
        assertEquals(listOf("report a 0", "boundary"), take())
        h.page!!("")
        // Posters get the default language tr.
        assertEquals(listOf("current p", "poster p tr"), take().takeLast(2))
        // The stale photo callback and a successful poster answer both leave the poster running.
        photo(false); h.poster!!(true); idle(0)
        assertEquals(emptyList<String>(), take())
        h.poster!!(false); idle(0)
        assertEquals(listOf("report p 0", "boundary"), take())
    }

    @Test fun schedulesPickActiveItems() {
        // A zone where it is now 01:xx, so a 22:00-03:00 window belongs to the previous day.
        val zone = (-12..14).map { TimeZone.getTimeZone(String.format("GMT%+03d:00", it)) }
            .first { Calendar.getInstance(it).get(Calendar.HOUR_OF_DAY) == 1 }
        val cal = Calendar.getInstance(zone)
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Monday (2) gives (7%7)+1=1,
        // and Sunday (1) gives (6%7)+1=7.
        val today = ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1
        // The previous day in the same numbering: today 1 gives (6%7)+1=7, and today 3 gives
        // (1%7)+1=2.
        val prev = (today + 5) % 7 + 1
        // Formats the date d days from now in the zone as yyyy-MM-dd.
        fun date(d: Int) = Calendar.getInstance(zone).apply { add(Calendar.DATE, d) }
            .let { String.format("%04d-%02d-%02d", it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) }
        // Only e and g are expected to be active. a's window starts tonight, b lists no days, c
        // ended yesterday, d starts tomorrow and f opens at 02:00. e's window opened yesterday at
        // 22:00 and runs until 03:00 today.
        e.setState(st(
            item("a", sch = """{"from":"22:00","to":"03:00","days":[$today]}"""),
            item("b", sch = """{"days":[]}"""),
            item("c", sch = """{"end":"${date(-1)}"}"""),
            item("d", sch = """{"start":"${date(1)}"}"""),
            item("e", sch = """{"from":"22:00","to":"03:00","days":[$prev],"start":"${date(0)}"}"""),
            item("f", sch = """{"from":"02:00","to":"05:00"}"""),
            item("g"), extra = "\"tz\":\"${zone.id}\","), true)
        assertEquals("current e", take()[0])
        // Items last 10 s by default.
        idle(10000); h.page!!("")
        assertEquals("current g", take().takeLast(2)[0])
        idle(10000); h.page!!("")
        assertEquals("current e", take().takeLast(2)[0])
    }

    @Test fun syncAlignsThePlaylist() {
        e.setState(st(item("a"), item("b"), item("c")), true)
        take()
        // The first sync jumps at once and keeps the elapsed time.
        e.onSync(JSONObject("""{"id":"b","elapsed":5000}"""))
        // The jump reports a, then starts b.
        assertEquals(listOf("report a 0", "current b", "photo b.jpg"), take())
        // Later syncs go through the boundary, then resume at the target.
        e.onSync(JSONObject("""{"id":"c","elapsed":1000}"""))
        // b is reported with 5 s, the elapsed time it was given by the first sync.
        assertEquals(listOf("report b 5", "boundary"), take())
        h.page!!("")
        assertEquals(listOf("current c", "photo c.jpg"), take().takeLast(2))
        // Ignored while the item is younger than 4 s.
        e.onSync(JSONObject("""{"id":"a","elapsed":0}"""))
        assertEquals(emptyList<String>(), take())
        // The current item takes the remaining time plus 300 ms.
        e.onSync(JSONObject("""{"id":"c","remain":2000}"""))
        // 2000 + 300 = 2300 ms: nothing happens at 2.2 s, and the report comes at 2.3 s.
        idle(2200); assertEquals(emptyList<String>(), take())
        idle(100); assertEquals(listOf("report c 1", "boundary"), take())
    }

    @Test fun languageRedrawsTheShowingPoster() {
        e.setState(st(item("p", "poster")), true)
        // An empty language falls back to tr, so the poster is drawn three times.
        e.setLang("en"); e.setLang("")
        assertEquals(listOf("current p", "poster p tr", "poster p en", "poster p tr"), take())
        // The redraw's answer does not end the item.
        h.poster!!(false); idle(0)
        assertEquals(emptyList<String>(), take())
    }
}
