/*
 * Draws a heart that fills from the bottom up. The empty heart bitmap is drawn in full, then the
 * full heart bitmap is drawn clipped to the lower fillProgress fraction of the canvas height.
 */
package com.pribevel.customViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.pribevel.findthedifference.R
import com.pribevel.utils.ImageLoader

class FtdHeart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr)
{
    private var emptyBitmap: Bitmap? = null
    private var fullBitmap: Bitmap? = null
    /**
     * The fraction of the height shown as full; assigning it does not redraw, so callers
     * invalidate afterward.
     */
    var fillProgress: Float = 1f

    init {
        this.setWillNotDraw(false)
        emptyBitmap = ImageLoader.loadBitmap(
            context,
            R.drawable.ic_heart_empty
        )

        fullBitmap = ImageLoader.loadBitmap(
            context,
            R.drawable.ic_heart_full
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // If either bitmap is missing, nothing is drawn.
        if (fullBitmap == null || emptyBitmap == null)
            return

        canvas.drawBitmap(emptyBitmap!!,0f,0f,null)
        canvas.save()
        // With height 100 and fillProgress 0.3, the clip starts at y 70, so the bottom 30 px show
        // the full heart.
        canvas.clipRect(0f, (canvas.height - (fillProgress * canvas.height)), canvas.width.toFloat(), canvas.height.toFloat())
        canvas.drawBitmap(fullBitmap!!,0f,0f,null)
        canvas.restore()
    }
}
