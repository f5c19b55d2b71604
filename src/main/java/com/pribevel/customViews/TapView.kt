/*
 * A transparent overlay over a tap question's image. Tap points are ratios of the view's width and
 * height, and their radius is a ratio of the width. setTapPoints resets the points found and the
 * listener. On each finger lift the first point hit is reported once and circled in onDraw, and a
 * lift outside every point is reported as a miss each time.
 */
package com.pribevel.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.pribevel.db.models.TapPoint
import com.pribevel.findthedifference.R

/** Overlay of a tap question's image: a tap on a tap point circles and reports it, elsewhere a miss. */
class TapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface Listener {
        fun onTapPointTapped(index: Int)
        fun onMissTapped()
    }

    /** When false, taps pass through to the views below. */
    var touchable = true

    private var points: List<TapPoint> = emptyList()
    private val tappedIndexes = mutableSetOf<Int>()
    private var listener: Listener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.tap_view_stroke_width)
        color = ContextCompat.getColor(context, R.color.tap_view_found)
    }

    fun setTapPoints(points: List<TapPoint>, listener: Listener?) {
        this.points = points
        this.listener = listener
        // Marks from the previous points are dropped, so onDraw only uses indexes valid for the
        // new list.
        tappedIndexes.clear()
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the whole gesture reach the views below.
        if (!touchable) return false
        // Only the lift counts; returning true for every event keeps the gesture, so ACTION_UP
        // arrives.
        if (event.action == MotionEvent.ACTION_UP) {
            // Where points overlap, the earliest one in the list wins.
            val index = points.indexOfFirst { isInside(it, event.x, event.y) }
            if (index >= 0) {
                // A point counts once; tapping it again is neither a hit nor a miss.
                if (tappedIndexes.add(index)) {
                    invalidate()
                    listener?.onTapPointTapped(index)
                }
            } else {
                listener?.onMissTapped()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        tappedIndexes.forEach { index ->
            val point = points[index]
            canvas.drawCircle(point.x * width, point.y * height, point.radius * width, paint)
        }
    }

    private fun isInside(point: TapPoint, x: Float, y: Float): Boolean {
        val dx = x - point.x * width
        val dy = y - point.y * height
        // The width scales the radius on both axes, so the hit area is a circle in pixels: radius
        // 0.05 on a 400 px wide view gives 20 px.
        val radius = point.radius * width
        return dx * dx + dy * dy <= radius * radius
    }
}
