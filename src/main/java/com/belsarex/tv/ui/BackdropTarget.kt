/*
 * Acts as a Coil target that sets a loaded image, darkened by a colour filter, as a view
 * background and then runs a callback; the error and success paths each use their own view and
 * callback.
 */
package com.belsarex.tv.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.target.Target

/** Coil hedefi: başarıda görseli karartılmış arka plan yapar, hatada arka planı temizler; ardından bildirir. */
class BackdropTarget(
    private val iv: ImageView,
    private val once: () -> Unit,
    private val ivOk: ImageView,
    private val onceOk: () -> Unit,
) : Target {
    override fun onStart(placeholder: Drawable?) {}
    override fun onError(error: Drawable?) {
        iv.background = null
        once()
    }
    override fun onSuccess(result: Drawable) {
        // mutate() keeps the colour filter on this drawable instance instead of on state shared
        // with other drawables.
        result.mutate().setColorFilter(
            PorterDuffColorFilter(0x99000000.toInt(), PorterDuff.Mode.SRC_OVER),
        )
        ivOk.background = result
        onceOk()
    }
}
