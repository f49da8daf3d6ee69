/*
 * Shows one image from the url prop in a rounded frame, or a muted placeholder text when the url
 * is empty. bind resets the scale type, background, outline clip and placeholder style on every
 * call. It enqueues a Coil load only when the url differs from lastUrl.
 */
package com.belsarex.tv.ui.nativeui

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.model.WidgetSpec

/**
 * Görsel — props:{url, fit:'cover'|'contain'}.
 * Yükleme Coil ile; url değişmedikçe yeniden yüklenmez.
 */
class ImageWidget(context: Context) : FrameLayout(context), NativeWidget {
    private val img = ImageView(context)
    private val ph = TextView(context).apply { gravity = Gravity.CENTER }
    /**
     * Starts at a value that matches neither the empty string nor a normal url, so the first bind
     * with a url always loads.
     */
    private var lastUrl = "\u0000"

    init {
        addView(img, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(ph, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        clipToOutline = true
    }

    override fun bind(w: WidgetSpec, s: TvState, unitSize: Float) {
        val p = Palette(s); val props = w.props
        val url = props?.optString("url") ?: ""
        // Any fit other than contain, including a missing one, crops to fill the frame.
        val contain = props?.optString("fit") == "contain"
        img.scaleType = if (contain) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        background = GradientDrawable().apply { setColor(p.edge); cornerRadius = unitSize * 1.3f }
        // Together with clipToOutline in init, this rounds the image corners to the same radius as
        // the background.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, out: Outline) { out.setRoundRect(0, 0, v.width, v.height, unitSize * 1.3f) }
        }
        ph.setTextColor(p.mute); ph.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 2f)
        if (url.isEmpty()) {
            // Clearing lastUrl means a url that is set again after an empty bind is loaded anew.
            img.visibility = View.GONE; ph.visibility = View.VISIBLE; ph.text = "Görsel seçilmedi"; lastUrl = ""
        } else {
            ph.visibility = View.GONE; img.visibility = View.VISIBLE
            // Unchanged urls skip the request, so a bind that only changes theme or size does not
            // reload the image.
            if (url != lastUrl) {
                lastUrl = url
                Coil.imageLoader(img.context).enqueue(
                    ImageRequest.Builder(img.context).data(NativeEnv.url(url)).target(img)
                        .crossfade(false).build())
            }
        }
    }
}
