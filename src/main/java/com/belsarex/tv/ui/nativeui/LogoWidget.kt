/*
 * Shows the brand from the state's raw JSON: the logo image when brand.logo is set, otherwise the
 * brand name as text. In the logo case, bind picks padding, scale type and an optional light
 * plate, and reloads the image only when the logo string changes. In the name case it hides the
 * image and calls fit either at once or after layout. fit also runs on every size change and does
 * nothing unless the name is visible.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec
import kotlin.math.max

/** Logo/marka. props:{align,fit,pad} */
class LogoWidget(context: Context) : FrameLayout(context), NativeWidget {
    private val img = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    private val name = TextView(context).apply { gravity = Gravity.CENTER; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); letterSpacing = 0.06f; includeFontPadding = false; maxLines = 2; ellipsize = TextUtils.TruncateAt.END }
    private var lastName = ""
    /**
     * Starts at a value no real logo string matches, so the first logo always loads.
     */
    private var lastLogo: String? = "\u0000"

    init {
        addView(img, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(name, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun bind(w: WidgetSpec, s: TvState, unitSize: Float) {
        val p = Palette(s)
        val props = w.props
        val brand = s.raw.optJSONObject("brand")
        // An empty value or the literal text null counts as no logo.
        val logo = brand?.optString("logo")?.takeIf { it.isNotEmpty() && it != "null" }
        val brandName = brand?.optString("name") ?: ""
        val plate = s.theme.plate

        if (logo != null) {
            name.visibility = View.GONE; img.visibility = View.VISIBLE
            // pad sm|lg
            val pad = when (props?.optString("pad")) { "lg" -> unitSize * 3f; "sm" -> unitSize * 1.2f; else -> 0f }.toInt()
            // fit cover|fill, yoksa align'a göre sığdır
            img.scaleType = when (props?.optString("fit")) { "cover" -> ImageView.ScaleType.CENTER_CROP; "fill" -> ImageView.ScaleType.FIT_XY; else -> {
                when (props?.optString("align")) { "left" -> ImageView.ScaleType.FIT_START; "right" -> ImageView.ScaleType.FIT_END; else -> ImageView.ScaleType.FIT_CENTER }
            } }
            // plate=true: logo açık zeminin üstünde, dolgu içinde
            if (plate) {
                background = GradientDrawable().apply { setColor(Color.argb(245, 255, 255, 255)); cornerRadius = unitSize * 1.11f }
                // With unitSize 10 and pad lg (30), the padding is 35 vertically and 42
                // horizontally.
                val pv = (unitSize * 0.5f).toInt() + pad; val ph = (unitSize * 1.2f).toInt() + pad
                setPadding(ph, pv, ph, pv)
            } else { background = null; setPadding(pad, pad, pad, pad) }
            if (logo != lastLogo) {
                lastLogo = logo
                Coil.imageLoader(img.context).enqueue(
                    ImageRequest.Builder(img.context).data(NativeEnv.url(logo)).target(img)
                        .crossfade(false).build())
            }
        } else {
            // Setting lastLogo to null makes a logo that comes back later load again.
            lastLogo = null; img.visibility = View.GONE; name.visibility = View.VISIBLE; background = null; setPadding(0, 0, 0, 0)
            // A new name is fitted after a post so the width and height are current; an unchanged
            // name is fitted at once.
            name.text = brandName; name.setTextColor(p.white)
            // marka değiştiyse yerleşimden sonra sığdır, değilse hemen
            if (brandName != lastName) { lastName = brandName; post(ViewCleanupRunnable(2, this)) } else { fit() }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        fit()
    }

    /**
     * Example: height 100, width 300 and a 5-character name give 5*0.62 = 3.1, raised to 4, so
     * 300/4 = 75. Taking min with 42 gives 42, and 12 is the floor.
     */
    private fun fit() {
        if (width <= 0 || height <= 0 || name.visibility != View.VISIBLE) return
        // isim sığsın: yüksekliğin 0.42'si ile karakter başına ~0.62 genişlik sınırı, en az 12px
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, max(12f, minOf(height * 0.42f, width / max(4f, name.text.length * 0.62f))))
    }

    companion object {
        @JvmStatic fun fitLater(w: LogoWidget) { w.fit() }
    }
}
