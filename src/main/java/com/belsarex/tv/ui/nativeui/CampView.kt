/*
 * Fills a campaign block with one of two layouts, and each bind first discards the previous
 * children. When "photo" is true and "image" is set, bindPhoto shows the picture with an optional
 * overlay and a QR badge placed by percentages. Otherwise bind builds a gradient card with a text
 * column and a QR column arranged in a row, a reversed row or a vertical stack. Sizes are
 * fractions of the display height (v) and width (vmin), not of the view's own size. bindPhoto
 * writes photoQr and the qr fields, and onLayout reads them on every layout pass to place the
 * badge.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import coil.load

import com.belsarex.tv.data.model.TvState

import java.nio.ByteBuffer

import org.json.JSONObject

/** Кампания блогы: кофе-стиль (мәтін + QR) немесе фото + QR. */
class CampView(context: Context) : FrameLayout(context) {
    /**
     * Set only by bindPhoto when an svg is present and cleared by every other bind path, so
     * onLayout positions a badge only in photo mode.
     */
    private var photoQr: View? = null
    /**
     * bindPhoto overwrites these on every call with the JSON values or these same defaults.
     */
    private var qrX = 85f; private var qrY = 75f; private var qrSize = 26f   // центр X (% ені), центр Y (% биіктігі), өлшемі (% биіктігі)

    companion object {
        /**
         * The padding is 6% of the frame's current height on every side, for example 30px for a
         * height of 500. Before the frame is laid out its height is 0, so the padding is 0.
         */
        @JvmStatic fun applyPhotoPadding(f: FrameLayout) {
            val p = (f.height * 0.06f).toInt(); f.setPadding(p, p, p, p)
        }
        // барлық text-блоктарға бірдей жасау: фонт, түс, өлшем (биіктіктің %)
        private fun tv(ctx: Context, f: Float, font: Typeface, gravity: Int, t: String, size: Float, color: Int, bold: Boolean): TextView = TextView(ctx).apply {
            // Size is applied in raw pixels as a percentage of f. With f = 10.8 (a 1080px-tall
            // display), size 4.6 gives about 49.7px.
            text = t; setTextColor(color); setTextSize(TypedValue.COMPLEX_UNIT_PX, size * f)
            typeface = if (bold) Typeface.create(font, Typeface.BOLD) else font
            this.gravity = gravity
        }
    }
    /**
     * Clearing the children first keeps a rebind from stacking new views on top of the old ones in
     * either mode.
     */
    fun bind(data: JSONObject, state: TvState) {
        removeAllViews()
        // "photo" set to true with an empty "image" falls through to the card layout.
        if (data.optBoolean("photo") && data.optString("image").isNotEmpty()) { bindPhoto(data); return }
        photoQr = null
        val pal = Palette(state)
        val m = resources.displayMetrics
        // v is 1% of the display height and vmin is 1% of the display width. On a 1920x1080
        // display these are 10.8 and 19.2.
        val v = m.heightPixels / 100f
        val vmin = m.widthPixels / 100f
        // Both a missing key and an unknown style end in the else branch below, which uses the
        // coffee colours.
        val style = data.optString("style", "coffee")

        // coffee-seg: контейнер фоны (градиент 3 түс)
        val cols = when (style) {
            "emerald" -> intArrayOf(Color.parseColor("#064e3b"), Color.parseColor("#022c22"), Color.parseColor("#03130e"))
            "navy"    -> intArrayOf(Color.parseColor("#1e3a8a"), Color.parseColor("#0f172a"), Color.parseColor("#030712"))
            "sunset"  -> intArrayOf(Color.parseColor("#7c2d12"), Color.parseColor("#3b110b"), Color.parseColor("#140504"))
            "dark"    -> intArrayOf(Color.parseColor("#1e2229"), Color.parseColor("#101216"), Color.parseColor("#0a0b0e"))
            "accent"  -> intArrayOf(pal.ad, Color.parseColor("#10141a"), Color.parseColor("#0a0d12"))
            else      -> intArrayOf(pal.ad, Color.parseColor("#2a1b0f"), Color.parseColor("#1a110a"))   // coffee
        }
        background = GradientDrawable(GradientDrawable.Orientation.TL_BR, cols).apply { cornerRadius = 1.39f * v }
        // Clips the children, including the background image, to the rounded gradient.
        clipToOutline = true

        // image үстінен қара қабат (text оқуға жайлы) — сурет болса
        val image = data.optString("image", "")
        // The scrim is added after the image, so it draws above it and under the text row added
        // last.
        if (image.isNotEmpty()) {
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                load(NativeEnv.url(image)) { crossfade(false) }
            }, FrameLayout.LayoutParams(MATCH, MATCH))
            addView(View(context).apply { setBackgroundColor(Color.argb(200, 10, 8, 7)) }, FrameLayout.LayoutParams(MATCH, MATCH))
        }

        val pos = data.optString("pos", "qr-right")
        val textAlign = data.optString("textAlign", "left")
        // Only "center-stack" stacks vertically. "qr-left" is handled at the end, and any other
        // value places the QR on the right.
        val stack = pos == "center-stack"
        // This gravity is reused for every text in the left column and for the QR label, whose
        // gravity is then replaced with CENTER.
        val align = when (textAlign) { "center" -> Gravity.CENTER_HORIZONTAL; "right" -> Gravity.END; else -> Gravity.START }
        // The font is matched by prefix, ignoring case, onto built-in typefaces only: Playfair
        // gives serif, Oswald or Bebas give default bold, and anything else gives the default.
        val font = data.optString("font", "Montserrat").let {
            when { it.startsWith("Playfair", true) -> Typeface.SERIF; it.startsWith("Oswald", true) || it.startsWith("Bebas", true) -> Typeface.DEFAULT_BOLD; else -> Typeface.DEFAULT }
        }

        // Horizontal padding is 3% of the width and vertical padding is 3% of the height.
        val pad = (vmin * 3f).toInt(); val padV = (v * 3f).toInt()
        // горизонтальный: flex row; вертикальный: flex column
        val row = LinearLayout(context).apply {
            orientation = if (stack) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            gravity = if (stack) Gravity.CENTER else Gravity.CENTER_VERTICAL
            setPadding(pad, padV, pad, padV)
        }
        val left = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; this.gravity = align }

        val emoji = data.optString("emoji", "☕")
        // A missing key shows the default emoji, while an empty value or "none" hides the line.
        if (emoji.isNotEmpty() && emoji != "none") left.addView(tv(context, v, font, align, emoji, 8f, Color.WHITE, false))
        // The headline is smaller when stacked, 3.8% of the height instead of 4.6%.
        left.addView(tv(context, v, font, align, data.optString("headline"), if (stack) 3.8f else 4.6f, Color.WHITE, true).apply { setLineSpacing(0f, 1.05f) },
            LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = (1.5f * v).toInt() })
        left.addView(tv(context, v, font, align, "★★★★★", 3.8f, Color.parseColor("#ffc53d"), false).apply { letterSpacing = 0.1f },
            LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = (1.5f * v).toInt() })
        left.addView(tv(context, v, font, align, data.optString("sub"), if (stack) 2.4f else 3.1f, pal.al, true),
            LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = (1.5f * v).toInt() })
        val note = data.optString("note")
        if (note.isNotEmpty()) {
            // The note box has a dashed border with dashes 0.6v long and gaps 0.4v long. It wraps
            // its width in stack mode, so the centred column stays narrow.
            left.addView(tv(context, v, font, align, note, 2.0f, Color.parseColor("#e5d6c3"), false).apply {
                background = GradientDrawable().apply { setColor(Color.argb(40, 20, 20, 25)); cornerRadius = 1.2f * v; setStroke(maxOf(1, (v*0.1f).toInt()), Color.argb(150, 243, 207, 158), 0.6f*v, 0.4f*v) }
                setPadding((vmin*1.4f).toInt(), (1.2f*v).toInt(), (vmin*1.4f).toInt(), (1.2f*v).toInt())
            }, LinearLayout.LayoutParams(if (stack) WRAP else MATCH, WRAP).apply { topMargin = (1.5f * v).toInt() })
        }

        // QR-box
        val qrWrap = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        // The QR side is 22% of the height when stacked and 29% otherwise. For example, v = 10.8
        // gives 313.2, which becomes a 313px square.
        val qr = (if (stack) 22f else 29f) * v
        // The padding of 1.1v leaves a white margin between the code and the accent border.
        val qrBox = FrameLayout(context).apply { setPadding((v*1.1f).toInt(), (v*1.1f).toInt(), (v*1.1f).toInt(), (v*1.1f).toInt()); background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 2.2f*v; setStroke(maxOf(1,(v*0.5f).toInt()), pal.accent2) } }
        val qrView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        qrBox.addView(qrView, FrameLayout.LayoutParams(MATCH, MATCH))
        // An empty svg leaves the white box with no image inside.
        val svg = data.optString("svg"); if (svg.isNotEmpty()) qrView.load(ByteBuffer.wrap(svg.toByteArray())) { crossfade(false) }
        qrWrap.addView(qrBox, LinearLayout.LayoutParams(qr.toInt(), qr.toInt()))
        val qrLabel = data.optString("qrLabel")
        // The label's width is capped at 32v so a long text wraps under the QR square instead of
        // widening the column.
        if (qrLabel.isNotEmpty()) qrWrap.addView(tv(context, v, font, align, qrLabel, 2.2f, Color.WHITE, true).apply { gravity = Gravity.CENTER; maxWidth = (32f*v).toInt(); letterSpacing = 0.06f },
            LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = (1.4f*v).toInt() })

        // Width 0 with weight 1 lets the text take whatever space the QR column leaves. With
        // "qr-left" the QR comes first, with a right margin of 4% of the width.
        if (pos == "qr-left") { row.addView(qrWrap, LinearLayout.LayoutParams(WRAP, WRAP).apply { rightMargin = (vmin*4f).toInt() }); row.addView(left, LinearLayout.LayoutParams(0, WRAP, 1f)) }
        else if (stack) { row.addView(left, LinearLayout.LayoutParams(MATCH, WRAP)); row.addView(qrWrap, LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = (2f*v).toInt() }) }
        else { row.addView(left, LinearLayout.LayoutParams(0, WRAP, 1f)); row.addView(qrWrap, LinearLayout.LayoutParams(WRAP, WRAP).apply { leftMargin = (vmin*4f).toInt() }) }
        addView(row, FrameLayout.LayoutParams(MATCH, MATCH))
    }
    // photo-seg: сурет + %-QR (абсолют позиция/өлшем)
    private fun bindPhoto(data: JSONObject) {
        photoQr = null
        val v = resources.displayMetrics.heightPixels / 100f
        // The black fill shows around the picture wherever FIT_CENTER leaves empty space.
        background = GradientDrawable().apply { setColor(Color.BLACK); cornerRadius = 1.39f * v }
        clipToOutline = true
        // фото: созылмайды (FIT_CENTER)
        addView(ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER
            load(NativeEnv.url(data.optString("image"))) { crossfade(false) }
        }, FrameLayout.LayoutParams(MATCH, MATCH))
        // optDouble returns the default when a key is missing or not numeric, so a photo without
        // coordinates puts the QR centre at 85% across and 75% down.
        qrX = data.optDouble("qrX", 85.0).toFloat(); qrY = data.optDouble("qrY", 75.0).toFloat(); qrSize = data.optDouble("qrSize", 26.0).toFloat()
        val svg = data.optString("svg")
        if (svg.isNotEmpty()) {
            val badge = FrameLayout(context).apply { background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 1.6f * v } }
            val qv = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
            badge.addView(qv, FrameLayout.LayoutParams(MATCH, MATCH))
            badge.post(ViewCleanupRunnable(0, badge))
            qv.load(ByteBuffer.wrap(svg.toByteArray())) { crossfade(false) }
            // The 1x1 params are only a placeholder, because onLayout sets the real size and
            // position. Assigning photoQr here is what makes onLayout handle the badge.
            addView(badge, FrameLayout.LayoutParams(1, 1)); photoQr = badge
        }
        // OVERLAY: gradient to top + headline (bold 7%) + sub (3.4%)
        val ovTitle = data.optString("ovTitle"); val ovSub = data.optString("ovSub"); val ovBadge = data.optString("ovBadge")
        // The overlay appears only if the title or the subtitle is non-empty. Its gradient runs
        // from black at 0xCC alpha at the bottom to transparent at the top.
        if (ovTitle.isNotEmpty() || ovSub.isNotEmpty()) {
            val ov = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL
                // The top padding of 9v is larger than the bottom padding, so the fade starts
                // above the text.
                setPadding((v*7.4f).toInt(), (v*9f).toInt(), (v*7.4f).toInt(), (v*4.2f).toInt())
                background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(0xCC000000.toInt(), Color.TRANSPARENT))
            }
            if (ovTitle.isNotEmpty()) ov.addView(TextView(context).apply { text = ovTitle; setTextColor(Color.WHITE); setTextSize(TypedValue.COMPLEX_UNIT_PX, v*7f); typeface = Typeface.DEFAULT_BOLD })
            if (ovSub.isNotEmpty()) ov.addView(TextView(context).apply { text = ovSub; setTextColor(0xFFFFE3BD.toInt()); setTextSize(TypedValue.COMPLEX_UNIT_PX, v*3.4f); typeface = Typeface.DEFAULT_BOLD; setPadding(0,(v*1f).toInt(),0,0) })
            addView(ov, FrameLayout.LayoutParams(MATCH, WRAP, Gravity.BOTTOM))
        }
        // сол жоғары: белгіше (badge)
        if (ovBadge.isNotEmpty()) addView(TextView(context).apply { text = ovBadge; setTextColor(Color.WHITE); setTextSize(TypedValue.COMPLEX_UNIT_PX, v*4.2f); typeface = Typeface.DEFAULT_BOLD
            setPadding((v*2.2f).toInt(), (v*0.8f).toInt(), (v*2.2f).toInt(), (v*0.8f).toInt())
            background = GradientDrawable().apply { setColor(0xFFE23B3B.toInt()); cornerRadius = 1.4f * v }
        }, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP or Gravity.START).apply { setMargins((v*2.6f).toInt(), (v*2.6f).toInt(), 0, 0) })
    }
    /**
     * FrameLayout first lays out the badge at its 1x1 size, and the code below then replaces that
     * placement.
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // In card mode photoQr is null, so only the normal layout runs.
        val q = photoQr ?: return
        val W = r - l; val H = b - t
        // The side comes from the height and the centre from both dimensions. For W=1600, H=900
        // and the default values, qpx is 234, the centre is (1360, 675), and the bounds are
        // 1243..1477 by 558..792. Nothing clamps the centre, so a value near 100 leaves part of
        // the badge outside the frame.
        val qpx = (qrSize * H / 100f).toInt().coerceAtLeast(1)
        val cx = (W * qrX / 100f).toInt(); val cy = (H * qrY / 100f).toInt()
        // The badge must be measured again at the exact size, because the frame's own measure pass
        // gave it only 1x1.
        q.measure(MeasureSpec.makeMeasureSpec(qpx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(qpx, MeasureSpec.EXACTLY))
        q.layout(cx - qpx/2, cy - qpx/2, cx + qpx/2, cy + qpx/2)
    }
}
