/*
 * Shows the current time, the date or both, formatted for Turkish, and refreshes them from a
 * Handler on the main looper. bind reads the mode, the seconds flag, the colours and the time
 * zone, sets a text size estimated from the grid, then restarts the tick. onSizeChanged later
 * resizes the text from the real view size. The tick posts itself again each time it runs, so it
 * keeps going until release or detaching removes it. bind removes any pending tick before it runs
 * a new one, so only one chain is active.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

class ClockWidget(context: Context) : LinearLayout(context), NativeWidget {
    private val time = TextView(context)
    private val date = TextView(context)
    private val main = Handler(Looper.getMainLooper())
    /**
     * Holds only "time", "date" or "both", because bind turns any other value into "both".
     */
    private var show = "both"
    private var seconds = false
    private var fmtTime = SimpleDateFormat("HH:mm", Locale("tr", "TR"))
    private val fmtDate = SimpleDateFormat("d MMMM EEEE", Locale("tr", "TR"))

    private val tick = object : Runnable {
        override fun run() {
            val d = Date()
            time.text = fmtTime.format(d)
            // Uppercasing with the Turkish locale turns i into dotted İ, so the text matches
            // Turkish spelling.
            date.text = fmtDate.format(d).uppercase(Locale("tr", "TR"))
            // In date-only mode the text size depends on the text's length, so the size is worked
            // out again whenever the text may have changed.
            if (show == "date" && width > 0 && height > 0) sizeFor(width.toFloat(), height.toFloat())
            // Without seconds the delay ends 50 ms after the next minute starts. At 59_000 ms into
            // a minute it waits 1_050 ms, and at 0 ms it waits 60_050 ms.
            main.postDelayed(this, if (seconds) 1000L
            else 60_050L - System.currentTimeMillis() % 60_000L)
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        time.typeface = bold
        time.gravity = Gravity.CENTER
        time.includeFontPadding = false
        date.typeface = bold
        date.gravity = Gravity.CENTER
        date.includeFontPadding = false
        addView(time, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(date, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = 6 })
    }

    // Metin boyları verilen genişlik ve yüksekliğe göre ayarlanır.
    private fun sizeFor(w: Float, h: Float) {
        val onlyTime = show == "time"
        // A larger divisor gives a smaller font from the width. The seconds pattern has more
        // characters, so it gets the larger divisors, and time shown alone gets the smaller ones.
        val tDiv = if (seconds) if (onlyTime) 4.2f else 4.6f else if (onlyTime) 2.8f else 3.1f
        val tMax = if (onlyTime) 0.62f else 0.46f
        // Example with both lines, no seconds and a 400×200 px area: min(200×0.46=92, 400/3.1≈129)
        // gives 92 px. The size never goes below 14 px.
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(14f, min(h * tMax, w / tDiv)))
        if (show == "date") {
            // tarih tek başına gösteriliyorsa boyut, karakter sayısına göre genişliğe sığacak şekilde seçilir
            val n = max(10, date.text.length)
            // At least 10 characters are counted, so short text does not get huge. For 15
            // characters in 480 px width this gives 480/12 = 40 px, capped at h×0.34.
            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(10f, min(h * 0.34f, w / (n * 0.8f))))
        } else date.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(10f, min(h * 0.11f, w / 18f)))
    }

    override fun bind(w: WidgetSpec, s: TvState, u: Float) {
        val pal = Palette(s, w.props?.optString("tint"))
        val mode = w.props?.optString("show") ?: ""
        show = if (mode == "time" || mode == "date") mode else "both"
        seconds = (w.props?.optBoolean("seconds", false) ?: false) && show != "date"  // tarihte saniye yok
        time.visibility = if (show == "date") GONE else VISIBLE
        date.visibility = if (show == "time") GONE else VISIBLE
        // A missing or empty "tz" falls back to Europe/Istanbul, and both formatters get the same
        // zone.
        val tz = s.raw.optString("tz", "").ifEmpty { "Europe/Istanbul" }
        val fmt = if (seconds) "HH:mm:ss" else "HH:mm"
        // A new time formatter is built because the pattern can switch between HH:mm and HH:mm:ss
        // from one bind to the next.
        fmtTime = SimpleDateFormat(fmt, Locale("tr", "TR")).apply { timeZone = TimeZone.getTimeZone(tz) }
        fmtDate.timeZone = TimeZone.getTimeZone(tz)

        background = BoxSkin.bg(pal, u, w.props)
        time.setTextColor(pal.white)
        date.setTextColor(pal.accent2)
        date.letterSpacing = 0.12f
        time.letterSpacing = 0.03f

        // Izgara hücresinden tahmini bir boyut verilir; gerçek boyut onSizeChanged'de uygulanır.
        sizeFor(u * 100 * 16f / 9f * (w.w.toFloat() / s.cols), u * 100 * (w.h.toFloat() / s.rows))
        main.removeCallbacks(tick)
        // Running the tick at once fills the text right away, and the run also schedules the next
        // update.
        tick.run()
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        if (w > 0 && h > 0) sizeFor(w.toFloat(), h.toFloat())
    }

    /**
     * Removing the tick on detach stops updates for a view that is no longer on screen.
     */
    override fun onDetachedFromWindow() { main.removeCallbacks(tick); super.onDetachedFromWindow() }
    override fun release() { main.removeCallbacks(tick) }
}
