package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** Shows its content magnified around the centre (a zoom question's image, see ImageLoader.applyZoom). */
class ZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var scale = 1f

    /** Scales the children by [scale] (1 = the whole content), also those added later. */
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
