/*
 * Plays a list of JSON media items (video, youtube, poster, image) one after another through the
 * host `h`, with every timer on the main-thread handler. `setState` filters the raw item list by
 * each item's schedule and keeps, updates or replaces the current item. `show` starts an item and
 * arms `endTask`. When an item ends, `boundary` reports it, asks the page about the boundary and
 * sets `waiting`. `resume` then moves to a synced target or to the next index. Each `show`, clear
 * or stop bumps `tok`, and the companion callbacks act only when their token still equals it, so
 * callbacks from earlier items are ignored.
 */
@file:Suppress("UNCHECKED_CAST")

package com.belsarex.tv.ui.nativeui

import android.os.Handler
import android.os.Looper
import com.belsarex.tv.data.model.TvState
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

// Oynatma motoru: aktif listeyi MediaHost arayuzu araciligiyla sirayla gosterir.
class MediaEngine(private val h: MediaHost) {
    private var list: List<JSONObject> = emptyList()
    private var idx = 0
    /**
     * Joined form of the active items, compared in `setState` to skip rebuilding when the playable
     * set has not changed.
     */
    private var sig = ""
    /**
     * Serialized current item, used to tell when the same id came back with changed content.
     */
    private var curJson = ""
    private var cur: JSONObject? = null
    var running = false
        private set
    /**
     * True from `boundary` until `resume`; while set, `onSync`, `onVideoEnded` and in-place
     * updates in `setState` do nothing.
     */
    private var waiting = false
    /**
     * Generation counter for the current showing; `show`, an emptied list and `stop` increment it.
     */
    private var tok = 0
    private var tz = "Europe/Istanbul"
    private var imageSec = 10
    private var videoGapMs = 3000L
    var xfadeMs = 1200L
        private set
    private var lang = "tr"
    // Senkron hedefi varsa resume() oraya,
    // yoksa siradaki varliga gecer.
    private var pendingTarget: Int? = null
    private var pendingElapsed = 0L
    // Sayfa sinirda 'hold' dediyse devam etmek icin beklenir.
    @Volatile var pageHolding = false
    private val handler = Handler(Looper.getMainLooper())

    fun currentId(): String? = cur?.optString("id")

    /**
     * One shared instance, so that `removeCallbacks(endTask)` cancels exactly the pending end
     * timer before a new one is posted.
     */
    private val endTask: Runnable = ViewCleanupRunnable(3, this)

    private fun cancelEnd() { handler.removeCallbacks(endTask) }

    /**
     * Does nothing unless playing, not already waiting and an item is current, so an item is
     * reported only once per boundary.
     */
    private fun boundary() {
        if (!running) return
        if (waiting) return
        val c = cur ?: return
        waiting = true
        cancelEnd()
        report(c)
        val t = tok
        // The token is captured before the call, so an answer that arrives after a newer `show`
        // fails the `t == tok` checks in the companion.
        h.pageBoundary(EngineFunction(t, this, 0) as (String) -> Unit)
        // Guvenlik: sayfa yanit vermezse ve bekletmiyorsa yine de devam et.
        handler.postDelayed(EngineRunnable(t, this, 1), 4000)
    }

    fun setState(st: TvState, playing: Boolean) {
        if (!playing) { stop(); return }
        tz = st.raw.optString("tz").ifEmpty { tz }
        // Values below one second become 1; a missing value gives 10.
        imageSec = st.raw.optInt("imageSeconds", 10).let { if (it < 1) 1 else it }
        videoGapMs = (st.raw.optInt("videoGapSec", 3).coerceIn(0, 30)) * 1000L
        // NaN falls back to 1.2; for example 0.2 is raised to 0.4, giving 400 ms, and 9 is cut to
        // 4.0, giving 4000 ms.
        xfadeMs = ((st.raw.optDouble("xfadeSec", 1.2).takeIf { !it.isNaN() } ?: 1.2)
            .coerceIn(0.4, 4.0) * 1000).toLong()

        val arr = st.raw.optJSONArray("videos")
        val active = ArrayList<JSONObject>()
        if (arr != null) for (i in 0 until arr.length()) {
            val v = arr.optJSONObject(i) ?: continue
            if (schActive(v.optJSONObject("sch"))) active.add(v)
        }
        // The same active list in the same order yields the same signature, so the early return
        // below fires.
        val newSig = active.joinToString("|", transform = ValueMapper(5) as (JSONObject) -> CharSequence)

        if (running && newSig == sig) return
        sig = newSig
        list = active
        val wasRunning = running
        running = true
        // Nothing is scheduled now. The showing item is reported, and the token bump disables any
        // pending callback.
        if (active.isEmpty()) {
            cancelEnd()
            reportShowing()
            cur = null
            waiting = false
            tok++
            h.release()
            return
        }

        val c = cur
        // Matching is by id, so an edited item that keeps its id stays on screen.
        val keep = if (c != null) active.indexOfFirst { it.optString("id") == c.optString("id") } else -1
        if (keep >= 0) {
            idx = keep
            val newJ = active[keep].toString()
            // `morph = true` keeps `startedAt` and does not restart video or web content. Only an
            // image whose url changed is reloaded, and the end timer is re-armed from the current
            // elapsed time.
            if (newJ != curJson && !waiting) {
                val elapsed = System.currentTimeMillis() - startedAt
                show(active[keep], elapsed, morph = true)
            }
            curJson = newJ
        } else if (!wasRunning || c == null || !waiting) {
            // Clamps to the new last index; for example, `idx` 5 with three items becomes 2.
            idx = if (idx > active.size - 1) active.size - 1 else idx
            aligned = false
            show(active[idx], 0)
        }
    }

    /**
     * False until a sync message names an item in the list. The first such message may jump
     * straight to its item.
     */
    private var aligned = false
    private var startedAt = 0L

    /**
     * Handles a sync message with `id`, `remain` and `elapsed` fields. It only acts for ids that
     * are present in `list`.
     */
    fun onSync(m: JSONObject) {
        if (!running || list.isEmpty()) return
        if (waiting) return
        val id = m.optString("id")
        val i = list.indexOfFirst { it.optString("id") == id }
        if (i < 0) return
        val c = cur
        val first = !aligned
        val now = System.currentTimeMillis()
        if (c != null && c.optString("id") == id) {
            aligned = true
            val remain = m.optLong("remain", -1)
            // Only non-video items are retimed: the end fires `remain` + 300 ms from now, with
            // `remain` limited to 0–600000 ms.
            if (remain in 0..600000 && c.optString("type") != "video") {
                handler.removeCallbacks(endTask)
                handler.postDelayed(endTask, remain + 300)
            }
            return
        }
        if (!first) {
            // Yeni basladiysak senkronla uzerine yazma.
            if (now - startedAt < 4000) return
            // Example: for a 20 s video with a 3000 ms gap, syncs to another item are ignored
            // until 24500 ms after it started.
            if (c != null && c.optString("type") == "video" &&
                now - startedAt < durMs(c) + videoGapMs + 1500) return
        }
        val elapsed = m.optLong("elapsed", 0).let { if (it < 0) 0 else it }
        // After the first alignment, a jump goes through `boundary` and `resume`, so the page
        // still gets its boundary and the current item is reported.
        if (!first && c != null) {
            aligned = true; pendingTarget = i; pendingElapsed = elapsed
            boundary(); return
        }
        aligned = true
        idx = i
        show(list[i], elapsed, morph = false)
    }

    /**
     * After a video ends, waits at least `videoGapMs` and never less than 500 ms. For example,
     * with 20000 ms elapsed and a 3000 ms gap, `remain` is negative and the wait is 3000 ms.
     */
    fun onVideoEnded() {
        val c = cur ?: return
        if (!running || waiting) return
        if (c.optString("type") != "video") return
        val elapsed = System.currentTimeMillis() - startedAt
        val remain = 3000 - elapsed
        handler.removeCallbacks(endTask)
        val wait = if (remain < videoGapMs) videoGapMs else remain
        handler.postDelayed(endTask, if (wait < 500) 500 else wait)
    }

    fun resume() {
        if (!running || list.isEmpty() || !waiting) return
        waiting = false
        pageHolding = false
        val target = pendingTarget
        val elapsed = pendingElapsed
        pendingTarget = null
        // boundary() has reported the item already, so show() must not report it again.
        cur = null
        // The target is checked against the current `list`, since `setState` may have shrunk it
        // while waiting.
        if (target != null && target in list.indices) {
            idx = target; show(list[idx], elapsed)
        } else {
            // Wraps around; with three items, index 2 goes to 0.
            idx = (idx + 1) % list.size
            show(list[idx], 0)
        }
    }

    /**
     * `elapsed` is how far into the item to start. `morph` updates the item in place without
     * reporting it or resetting its start time.
     */
    private fun show(v: JSONObject, elapsed: Long, morph: Boolean = false) {
        val prev = cur
        if (!morph && prev != null && prev.optString("id") != v.optString("id")) {
            report(prev)
        }
        cur = v
        curJson = v.toString()
        h.current(v.optString("id"))
        // Backdating by `elapsed` makes later `now - startedAt` values count from the item's
        // virtual start.
        if (!morph) startedAt = System.currentTimeMillis() - elapsed
        waiting = false
        val t = ++tok
        cancelEnd()
        val d = durMs(v)
        val online = h.online()

        when (v.optString("type")) {
            "video" -> {
                if (!morph) h.playVideo(v.optString("url"), elapsed)
                // Failsafe: video bitis bildirimi gelmezse de ilerle.
                val safety = (d + 15000).coerceAtLeast(45000) - elapsed
                handler.postDelayed(endTask, if (safety < 800) 800 else safety)
            }
            "youtube" -> {
                if (!morph) h.showWeb(v)
                val ms = if (online) 2500L else 0L
                // Example: a 10 s item online with 4000 ms elapsed ends after 10000 + 2500 − 4000
                // = 8500 ms.
                val wait = (d + ms - elapsed).let { if (it < 800) 800 else it }
                handler.postDelayed(endTask, wait)
            }
            "poster" -> {
                h.showPoster(v, lang, EngineFunction(t, this, 1) as (Boolean) -> Unit)
                val ms = if (online) 2500L else 0L
                val wait = (d + ms - elapsed).let { if (it < 800) 800 else it }
                handler.postDelayed(endTask, wait)
            }
            else /* image */ -> {
                if (!morph || prev?.optString("url") != v.optString("url")) {
                    h.showPhoto(v.optString("url"), EngineFunction(t, this, 2) as (Boolean) -> Unit)
                }
                val ms = if (!online) 0L else 2500L
                val wait = (d + ms - elapsed).let { if (it < 800) 800 else it }
                handler.postDelayed(endTask, wait)
            }
        }
    }

    private fun durMs(v: JSONObject): Long {
        var d = v.optDouble("dur", 0.0)
        // A missing, zero, negative or NaN `dur` fails `d > 0`, so a video gets 30 s and other
        // types get `imageSec`. Example: `dur` 7.5 gives 7500 ms.
        if (!(d > 0)) d = if (v.optString("type") == "video") 30.0 else imageSec.toDouble()
        return (d * 1000).toLong()
    }

    private fun report(v: JSONObject) {
        val ms = System.currentTimeMillis() - startedAt
        // Whole seconds since `startedAt`, truncated; a negative value is not reported.
        val vd = (ms / 1000).toInt()
        if (vd >= 0) h.report(v.optString("id"), vd)
    }

    /** Reports the showing item, unless boundary() has reported it already. */
    private fun reportShowing() { if (!waiting) cur?.let { report(it) } }

    /**
     * With no `sch` the item always plays. Dates and times are compared as zero-padded strings,
     * which sort in time order.
     */
    private fun schActive(sch: JSONObject?): Boolean {
        if (sch == null) return true
        val zone = try { TimeZone.getTimeZone(tz) } catch (e: Exception) { TimeZone.getDefault() }
        val cal = Calendar.getInstance(zone)
        val date = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        val time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
        // Maps `Calendar` days to Monday = 1 … Sunday = 7; for example, SUNDAY (1) gives
        // ((1+5)%7)+1 = 7.
        val jsDay = ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1
        val start = sch.optString("start"); val end = sch.optString("end")
        if (start.isNotEmpty() && date < start) return false
        if (end.isNotEmpty() && date > end) return false
        val from = sch.optString("from"); val to = sch.optString("to")
        val days = sch.optJSONArray("days")
        if (from.isNotEmpty() && to.isNotEmpty()) {
            // When `from` > `to` the window crosses midnight. With 22:00–06:00, 02:00 is inside.
            val inWin = if (from < to) time >= from && time < to else (time >= from || time < to)
            if (!inWin) return false
            // After midnight in such a window, the day list is checked against the previous day,
            // so Monday 02:00 needs Sunday (7).
            if (from > to && time < to) {
                val prev = ((jsDay - 1 + 6) % 7) + 1
                if (!dayOk(days, prev)) return false
                return true
            }
        }
        if (!dayOk(days, jsDay)) return false
        return true
    }

    /**
     * A missing `days` array allows every day.
     */
    private fun dayOk(days: JSONArray?, d: Int): Boolean {
        if (days == null) return true
        for (i in 0 until days.length()) if (days.optInt(i) == d) return true
        return false
    }

    /**
     * An empty value becomes "tr". Only a poster that is current and not in a boundary wait is
     * redrawn.
     */
    fun setLang(l: String) {
        lang = l.ifEmpty { "tr" }
        val c = cur ?: return
        if (c.optString("type") == "poster" && !waiting) {
            h.showPoster(c, lang, ValueMapper(6) as (Boolean) -> Unit)
        }
    }

    /**
     * Reports the showing item unless `boundary` has already done so. Clearing the state and
     * bumping `tok` disables pending callbacks.
     */
    fun stop() {
        if (!running) return
        running = false
        reportShowing()
        waiting = false
        pendingTarget = null
        cur = null
        sig = ""
        tok++
        cancelEnd()
        h.release()
    }

    companion object {
        @JvmStatic fun runEndTask(e: MediaEngine) { e.boundary() }

        /**
         * "hold" sets `pageHolding`, and any other value clears it. A value other than "hold" or
         * "go" resumes at once.
         */
        @JvmStatic fun onHoldSignal(t: Int, e: MediaEngine, s: String): Unit? = with(e) {
            // 'hold' gelirse bekle; 'hold' ve 'go' disindaki yanitta hemen devam et.
            if (t == tok) {
                pageHolding = s == "hold"
                if (waiting && s != "hold" && s != "go") resume()
            }
        }

        /**
         * Resumes only when the token is current, a boundary wait is in progress and the page has
         * not said "hold".
         */
        @JvmStatic fun resumeIfHeldOff(t: Int, e: MediaEngine) { if (t == e.tok && e.waiting && !e.pageHolding) e.resume() }

        @JvmStatic fun onPosterShown(t: Int, e: MediaEngine, ok: Boolean): Unit? {
            // false gelirse ana is parcaciginda siradakine gec.
            if (t == e.tok && !ok) e.handler.post(EngineRunnable(t, e, 0))
            return Unit
        }

        @JvmStatic fun onPhotoShown(t: Int, e: MediaEngine, ok: Boolean): Unit? {
            // false gelirse ana is parcaciginda siradakine gec.
            if (t == e.tok && !ok) e.handler.post(EngineRunnable(t, e, 2))
            return Unit
        }

        /**
         * Reaches `boundary` only when no newer item has been shown since the token was taken.
         */
        @JvmStatic fun boundaryAfterShowPosterIfCurrent(t: Int, e: MediaEngine) { if (t == e.tok) e.boundary() }

        @JvmStatic fun boundaryAfterPhotoIfCurrent(t: Int, e: MediaEngine) { if (t == e.tok) e.boundary() }

        @JvmStatic fun jsonToText(o: JSONObject): CharSequence = o.toString()

        /**
         * Accepts any result and returns `Unit`.
         */
        @JvmStatic fun ignorePosterResult(ok: Boolean): Unit? = Unit
    }
}
