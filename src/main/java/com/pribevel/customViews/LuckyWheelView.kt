package com.pribevel.customViews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pribevel.findthedifference.R
import com.pribevel.utils.ImageLoader
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * A wheel of equal segments, one picture each. spin() turns it a few times and, when it stops,
 * reports the picture of the segment under the arrow pointer.
 */
class LuckyWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val segmentColors = intArrayOf(
        ContextCompat.getColor(context, R.color.wheel_segment_1),
        ContextCompat.getColor(context, R.color.wheel_segment_2)
    )
    private val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = RIM_WIDTH_DP * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.wheel_rim)
    }
    private val wheelBounds = RectF()
    private val itemBounds = RectF()

    private var bitmaps: List<Bitmap> = emptyList()
    private var arrowPointer: ImageView? = null
    private var onItemSelectListener: ((Bitmap) -> Unit)? = null
    private var spinAnimator: ObjectAnimator? = null

    /**
     * The view that points at the selected segment; without one the top of the wheel is used.
     */
    fun setArrowPointer(arrow: ImageView) {
        arrowPointer = arrow
    }

    /**
     * One segment per drawable id, in clockwise order from the top.
     */
    fun setBitmapsId(ids: List<Int>) {
        bitmaps = ids.mapNotNull { ImageLoader.loadBitmap(context, it) }
        invalidate()
    }

    fun setOnItemSelectListener(listener: (Bitmap) -> Unit) {
        onItemSelectListener = listener
    }

    /**
     * Turns the wheel by a random angle of several full turns. Does nothing while it is turning
     * or when it has no segments.
     */
    fun spin() {
        if (bitmaps.isEmpty() || spinAnimator?.isRunning == true) return
        val from = rotation % FULL_TURN
        val to = from + SPIN_TURNS * FULL_TURN + Random.nextFloat() * FULL_TURN
        spinAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, from, to).apply {
            duration = SPIN_DURATION_MS
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onItemSelectListener?.invoke(bitmaps[selectedIndex()])
                }
            })
            start()
        }
    }

    /**
     * Index of the segment under the arrow pointer at the current rotation.
     */
    private fun selectedIndex(): Int {
        val sweep = FULL_TURN / bitmaps.size
        val wheelAngle = ((pointerAngle() - rotation) % FULL_TURN + FULL_TURN) % FULL_TURN
        return (wheelAngle / sweep).toInt().coerceAtMost(bitmaps.size - 1)
    }

    /**
     * Angle of the arrow's centre around the wheel's centre, in degrees clockwise from the top.
     */
    private fun pointerAngle(): Float {
        val arrow = arrowPointer ?: return 0f
        val parentView = parent as? View ?: return 0f
        if (arrow.width == 0 || width == 0) return 0f
        // The wheel's centre is taken from its parent, because the wheel's own location on screen
        // turns with it.
        val parentLocation = IntArray(2).also { parentView.getLocationInWindow(it) }
        val arrowLocation = IntArray(2).also { arrow.getLocationInWindow(it) }
        val dx = arrowLocation[0] + arrow.width / 2f - (parentLocation[0] + left + width / 2f)
        val dy = arrowLocation[1] + arrow.height / 2f - (parentLocation[1] + top + height / 2f)
        return Math.toDegrees(atan2(dx, -dy).toDouble()).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = min(width, height) / 2f - rimPaint.strokeWidth
        if (radius <= 0f) return
        val cx = width / 2f
        val cy = height / 2f
        wheelBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        if (bitmaps.isNotEmpty()) {
            val sweep = FULL_TURN / bitmaps.size
            val itemHalfSize = radius * ITEM_SIZE_RATIO / 2f
            bitmaps.forEachIndexed { index, bitmap ->
                // Canvas angles start at 3 o'clock; segment 0 starts at the top.
                val startAngle = TOP_ANGLE + index * sweep
                segmentPaint.color = segmentColors[index % segmentColors.size]
                canvas.drawArc(wheelBounds, startAngle, sweep, true, segmentPaint)
                val middle = Math.toRadians((startAngle + sweep / 2f).toDouble())
                val itemX = cx + (radius * ITEM_DISTANCE_RATIO * cos(middle)).toFloat()
                val itemY = cy + (radius * ITEM_DISTANCE_RATIO * sin(middle)).toFloat()
                itemBounds.set(itemX - itemHalfSize, itemY - itemHalfSize, itemX + itemHalfSize, itemY + itemHalfSize)
                canvas.drawBitmap(bitmap, null, itemBounds, null)
            }
        }
        canvas.drawCircle(cx, cy, radius, rimPaint)
    }

    override fun onDetachedFromWindow() {
        spinAnimator?.removeAllListeners()
        spinAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val FULL_TURN = 360f
        private const val TOP_ANGLE = -90f
        private const val SPIN_TURNS = 5
        private const val SPIN_DURATION_MS = 4000L
        private const val RIM_WIDTH_DP = 4f
        private const val ITEM_SIZE_RATIO = 0.35f
        private const val ITEM_DISTANCE_RATIO = 0.62f
    }
}
