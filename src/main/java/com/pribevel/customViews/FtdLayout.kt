package com.pribevel.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.drawToBitmap
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.ESharePlatform
import com.pribevel.findthedifference.R
import com.pribevel.helpers.BitmapHelper
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.AppUtils
import com.pribevel.utils.ImageLoader
import javax.inject.Inject

/**
 * The find-the-difference board: the question's picture above the picture with the differences.
 * A tap on either picture within a difference not yet found marks it found on both; a tap away
 * from every difference is wrong. A tap on a difference already found is ignored.
 */
class FtdLayout(context: Context, attr: AttributeSet?) : BaseLayout(context, attr) {

    @Inject
    lateinit var preferencesManager: PreferencesManager

    interface FtdListener {
        /** A tap found a new difference (the question's point is already marked found). */
        fun onCorrectClick()

        fun onWrongClick()

        /** revealOneDifference marked a difference found. */
        fun onDifferenceRevealed()

        /** Called after onDifferenceRevealed: the found points changed without a tap. */
        fun onCheckAnswer()
    }

    private lateinit var question: QuestionModel
    private var listener: FtdListener? = null

    private val board = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val tvFirstQuestion = TextView(context).apply {
        setText(R.string.ftd_first_question_tip)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    private val pictures = List(2) { PictureView(context) }

    init {
        board.addView(tvFirstQuestion, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        pictures.forEach {
            board.addView(it, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f).apply {
                topMargin = (PICTURE_MARGIN_DP * resources.displayMetrics.density).toInt()
            })
        }
        addView(board, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun bind(question: QuestionModel, isFirstQuestion: Boolean, listener: FtdListener) {
        this.question = question
        this.listener = listener
        tvFirstQuestion.visibility = if (isFirstQuestion) View.VISIBLE else View.GONE
        val baseUrl = preferencesManager.getImagesBaseUrl()
        ImageLoader.loadImage(context, pictures[0], null, ImageLoader.getImageUrl(baseUrl, question.folder, question.image))
        ImageLoader.loadImage(context, pictures[1], null, ImageLoader.getImageUrl(baseUrl, question.folder, question.diffImage))
        pictures.forEach { it.invalidate() }
    }

    /**
     * Marks the first difference not yet found as found.
     */
    fun revealOneDifference() {
        val point = question.ftdPoints.firstOrNull { !it.isFound } ?: return
        point.isFound = true
        pictures.forEach { it.invalidate() }
        listener?.onDifferenceRevealed()
        listener?.onCheckAnswer()
    }

    /**
     * Marks every difference found; the view model solves the question itself.
     */
    fun revealAnswer() {
        question.ftdPoints.forEach { it.isFound = true }
        pictures.forEach { it.invalidate() }
    }

    /** Shares the two pictures side by side. */
    fun shareQuestion(platform: ESharePlatform) {
        if (pictures.any { it.width <= 0 || it.height <= 0 }) return
        val bitmap = BitmapHelper.combineSideBySide(pictures[0].drawToBitmap(), pictures[1].drawToBitmap())
        AppUtils.shareBitmap(context, question, platform, bitmap)
    }

    /**
     * x and y are ratios of the picture's width and height.
     */
    private fun onPictureTapped(x: Float, y: Float, aspect: Float) {
        if (!this::question.isInitialized || question.isFoundAllFtdPoints) return
        val point = question.ftdPoints.firstOrNull {
            val dx = x - it.x
            // The radius is a ratio of the width, so the height distance is scaled to width units.
            val dy = (y - it.y) * aspect
            dx * dx + dy * dy <= it.radius * it.radius
        }
        when {
            point == null -> listener?.onWrongClick()
            !point.isFound -> {
                point.isFound = true
                pictures.forEach { it.invalidate() }
                listener?.onCorrectClick()
            }
        }
    }

    /**
     * One picture, shown whole at PICTURE_ASPECT (height / width) as large as its space allows,
     * with a circle around every difference found.
     */
    private inner class PictureView(context: Context) : AppCompatImageView(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = MARK_STROKE * resources.displayMetrics.density
            color = MARK_COLOR
        }

        init {
            scaleType = ImageView.ScaleType.FIT_XY
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
            val maxHeight = MeasureSpec.getSize(heightMeasureSpec)
            var width = maxWidth
            var height = (width * PICTURE_ASPECT).toInt()
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
                height = maxHeight
                width = (height / PICTURE_ASPECT).toInt()
            }
            setMeasuredDimension(width, height)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!this@FtdLayout::question.isInitialized) return
            question.ftdPoints.filter { it.isFound }.forEach {
                canvas.drawCircle(it.x * width, it.y * height, it.radius * width, paint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_UP && width > 0 && height > 0) {
                performClick()
                onPictureTapped(event.x / width, event.y / height, height.toFloat() / width)
            }
            return true
        }
    }

    private companion object {
        const val PICTURE_ASPECT = 0.75f
        const val PICTURE_MARGIN_DP = 8
        const val MARK_STROKE = 3f
        const val MARK_COLOR = 0xFFE53935.toInt()
    }
}
