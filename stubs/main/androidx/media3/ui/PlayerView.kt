// Stand-in for media3's PlayerView (plain): a FrameLayout with a SurfaceView child that holds its settings.
package androidx.media3.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.media3.common.Player

object AspectRatioFrameLayout {
    const val RESIZE_MODE_FIT = 0
    const val RESIZE_MODE_ZOOM = 4
}

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val videoSurfaceView = SurfaceView(context).also { addView(it, LayoutParams(-1, -1)) }
    /**
     * Setting this attaches nothing, unlike media3, whose PlayerView gives the player its surface.
     */
    var player: Player? = null
    var useController = true
    var resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    private var shutterColor = 0
    private var keepContent = false
    fun setShutterBackgroundColor(color: Int) { shutterColor = color }
    fun setKeepContentOnPlayerReset(keepContentOnPlayerReset: Boolean) { keepContent = keepContentOnPlayerReset }
}
