// Stand-in for coil 2.x targets (see coil/Coil.kt).
package coil.target

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** Called on the main thread. */
interface Target {
    fun onStart(placeholder: Drawable?) {}
    fun onError(error: Drawable?) {}
    fun onSuccess(result: Drawable) {}
}

/** Shows the placeholder, error or result in the view, as coil's ImageViewTarget. */
internal class ImageViewTarget(val view: ImageView) : Target {
    override fun onStart(placeholder: Drawable?) = view.setImageDrawable(placeholder)
    override fun onError(error: Drawable?) = view.setImageDrawable(error)
    override fun onSuccess(result: Drawable) = view.setImageDrawable(result)
}
