package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Container that shows its content magnified around the centre; the content outside the
 * container is clipped. A zoom question's image sits in it (see ImageLoader.applyZoom).
 */
class ZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var scale = 1f

    /**
     * Scales every child by [scale] (1 = the whole content); children added later get the same
     * scale.
     */
    fun setZoom(scale: Float, animate: Boolean) {
        this.scale = scale
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.animate().cancel()
            if (animate) {
                child.animate().scaleX(scale).scaleY(scale).setDuration(ZOOM_ANIMATION_MS).start()
            } else {
                child.scaleX = scale
                child.scaleY = scale
            }
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.scaleX = scale
        child.scaleY = scale
    }

    private companion object {
        const val ZOOM_ANIMATION_MS = 500L
    }
}
