/*
 * Robolectric tests for the ticker: TickerWidget binding and laying out a strip, and TickerModel
 * turning TvState into plans of a label plus items. TickerModel.build reads the state through a
 * Palette and returns one plan; advance, given whether that plan was the info plan, moves the
 * rotation on. Tests call build and advance alternately to walk through live-league windows and
 * info windows, then compare the labels and item texts.
 */
package com.belsarex.tv.ui.nativeui

import android.os.Looper
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TickerTest {
    /**
     * Shared state with a city, weather, rates and one standings table; st appends extra keys
     * after it.
     */
    private val info = """"city":"İstanbul","weather":{"temp":24.4,"min":18,"max":27,"code":2},
        "rates":{"usd":41.25,"eur":44.8,"gold":3456.7,"goldCh":0.4},"standings":{"SL":[{"rank":1,"name":"GS","pts":76}]}"""
    /**
     * extra must start with a comma, since it is pasted after the last key of info.
     */
    private fun st(extra: String = "") = TvState.parse(JSONObject("{$info$extra}"))

    @Test fun widgetBuildsItsPlanWhenBound() {
        val w = TickerWidget(RuntimeEnvironment.getApplication())
        // A ticker spec across the full width on rows 22–24, bound with the shared state.
        w.bind(WidgetSpec("ticker", 0, 22, 24, 2, JSONObject()), st(), 10.8f)
        w.measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(108, MeasureSpec.EXACTLY))
        w.layout(0, 0, 1920, 108)
        shadowOf(Looper.getMainLooper()).idle()
        // Child 1 holds the label, shown uppercased; child 2 holds the scrolling VTrack.
        assertEquals("GÜNCEL BİLGİLER", (w.getChildAt(1) as TextView).text.toString())
        assertTrue(((w.getChildAt(2) as ViewGroup).getChildAt(0) as VTrack).hasItems())
        // release is called once the test is done with the widget.
        w.release()
    }

    @Test fun infoItemsAreInterleavedByGroup() {
        val plan = TickerModel().build(st(), Palette(st()), 10f)
        // Groups are interleaved: the market group is split, currencies first and gold with its
        // change later, with the other groups placed between.
        assertEquals(listOf(
            "HAVA\u2003İstanbul 24° Parçalı bulutlu · bugün 18° / 27°",
            "PİYASA\u2003USD 41,25 ₺ · EUR 44,80 ₺",
            "PUAN DURUMU\u2003SL: 1. GS (76)",
            "PİYASA\u2003ALTIN 3.457 ₺ ▲0,4%"), plan.items.map { it.toString() })
        // The plan keeps the label in title case; the widget shows it uppercased.
        assertEquals("Güncel Bilgiler", plan.label)
        // A weather without numbers shows dashes instead of failing the plan.
        val s = TvState.parse(JSONObject("""{"city":"İstanbul","weather":{"temp":"?","code":2}}"""))
        assertEquals("HAVA\u2003İstanbul --° Parçalı bulutlu · bugün --° / --°", TickerModel().build(s, Palette(s), 10f).items[0].toString())
    }

    @Test fun liveLeaguesRotateWithInfoWindows() {
        val s = st(""","matches":[{"league":"L1","home":"A","away":"B","live":true},{"league":"L2","home":"C","away":"D","live":true}]""")
        val m = TickerModel()
        val seen = ArrayList<String>()
        // Each round builds a plan and then advances, telling the model whether the plan was the
        // info one.
        repeat(5) {
            val p = m.build(s, Palette(s), 10f)
            // Keeps only each item's group name, the text before the em space.
            seen += p.label + ":" + p.items.joinToString(",") { it.toString().substringBefore('\u2003') }
            m.advance(p.isInfo)
        }
        // Live-league windows alternate with info windows and cycle L1, L2, L1; the second info
        // window starts with market and has no standings.
        assertEquals(listOf("Canlı · L1:L1", "Güncel Bilgiler:HAVA,PİYASA,PUAN DURUMU",
            "Canlı · L2:L2", "Güncel Bilgiler:PİYASA,HAVA,PİYASA", "Canlı · L1:L1"), seen)
    }
}
