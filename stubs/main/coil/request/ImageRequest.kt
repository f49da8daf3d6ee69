// Stand-in for coil 2.x requests (see coil/Coil.kt): the request, its listener, results and Disposable.
package coil.request

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.target.ImageViewTarget
import coil.target.Target
import coil.transition.Transition

class ImageRequest private constructor(b: Builder) {
    internal val data: Any? = b.data
    internal val target: Target? = b.target
    internal val listener: Listener? = b.listener
    internal val width = b.width
    internal val height = b.height

    /** Called on the main thread. */
    interface Listener {
        fun onStart(request: ImageRequest) {}
        fun onCancel(request: ImageRequest) {}
        fun onError(request: ImageRequest, result: ErrorResult) {}
        fun onSuccess(request: ImageRequest, result: SuccessResult) {}
    }

    class Builder(context: Context) {
        internal var data: Any? = null
        internal var target: Target? = null
        internal var listener: Listener? = null
        internal var width = 0
        internal var height = 0
        private var crossfade = true
        fun data(data: Any?) = apply { this.data = data }
        fun target(imageView: ImageView) = apply { target = ImageViewTarget(imageView) }
        fun target(target: Target?) = apply { this.target = target }
        fun listener(listener: Listener?) = apply { this.listener = listener }
        /** Decodes to about this size (never below it). */
        fun size(width: Int, height: Int) = apply { this.width = width; this.height = height }
        // Settings only: no animation is drawn.
        fun crossfade(enable: Boolean) = apply { crossfade = enable }
        fun transitionFactory(transition: Transition.Factory) = apply { crossfade = transition !== Transition.Factory.NONE }
        fun build() = ImageRequest(this)
    }
}

class SuccessResult(val drawable: Drawable)

class ErrorResult(val throwable: Throwable)

class Disposable {
    @Volatile internal var isDisposed = false
        private set
    /** Cancels the delivery of the result. */
    fun dispose() { isDisposed = true }
}
