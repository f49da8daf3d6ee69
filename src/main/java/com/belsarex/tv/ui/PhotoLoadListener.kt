/*
 * Handles a Coil photo load. On error it hides a view and reports the throwable. On success it
 * fits the image, waits for the backdrop, then shows the new view above or below the old one. The
 * toTop flag is then stored as photoTop, and ok runs last.
 */
package com.belsarex.tv.ui

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class PhotoLoadListener(
    private val hiddenTarget: ImageView,
    private val err: (Throwable) -> Unit,
    private val valid: () -> Boolean,
    private val activity: MainActivity,
    private val target: ImageView,
    private val full: String,
    private val old: ImageView,
    private val fadeMs: Long,
    private val toTop: Boolean,
    private val ok: () -> Unit,
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {}
    override fun onCancel(request: ImageRequest) {}
    override fun onError(request: ImageRequest, result: ErrorResult) {
        hiddenTarget.visibility = View.GONE
        err(result.throwable)
    }
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        // valid() is checked here and again in the backdrop callback, because the request may be
        // outdated by the time either one runs.
        if (!valid()) return
        activity.fitImage(target, result.drawable)
        activity.applyBackdrop(target, full) {
            if (!valid()) return@applyBackdrop
            // The old view counts as showing only when it is visible and has a drawable; otherwise
            // there is nothing to fade out.
            val oldVisible = old.visibility == View.VISIBLE && old.drawable != null
            old.animate().cancel()
            when {
                // A zero or negative fade shows the new view at once and resets the old one
                // immediately.
                fadeMs <= 0L -> {
                    target.alpha = 1f
                    target.visibility = View.VISIBLE
                    if (oldVisible) activity.resetPhoto(old)
                }
                !oldVisible -> {
                    target.alpha = 0f
                    target.visibility = View.VISIBLE
                    target.animate().alpha(1f).setDuration(fadeMs).setInterpolator(AccelerateDecelerateInterpolator()).start()
                }
                // With toTop the new view fades in over the old one; otherwise the old view fades
                // out to reveal it. Both cases run the same end task on the old view.
                toTop -> {
                    target.alpha = 0f
                    target.visibility = View.VISIBLE
                    target.animate().alpha(1f).setDuration(fadeMs).setInterpolator(AccelerateDecelerateInterpolator())
                        .withEndAction(ViewUpdateTask(activity, old, 1)).start()
                }
                else -> {
                    target.alpha = 1f
                    target.visibility = View.VISIBLE
                    old.animate().alpha(0f).setDuration(fadeMs).setInterpolator(AccelerateDecelerateInterpolator())
                        .withEndAction(ViewUpdateTask(activity, old, 1)).start()
                }
            }
            activity.photoTop = toTop
            ok()
        }
    }
}
