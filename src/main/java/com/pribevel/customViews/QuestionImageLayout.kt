package com.pribevel.customViews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.pribevel.db.models.QuestionModel
import com.pribevel.helpers.IntentHelper
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ESharePlatform
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.AppUtils
import com.pribevel.utils.ImageLoader
import com.pribevel.utils.extensions.animateAlpha
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.ArrowOrientation
import androidx.core.view.ViewCompat
import javax.inject.Inject

class QuestionImageLayout@JvmOverloads constructor(context: Context, attr: AttributeSet) : BaseLayout(context, attr) {

    private lateinit var progressBar: ProgressBar
    private lateinit var questionIv: ImageView
    /**
     * Assigned only for TYPE_ZOOM questions; resetZoom reads it without checking the type, so
     * calling it earlier throws.
     */
    private lateinit var zoomView: ZoomView
    private lateinit var eQuestionImagePlace: ImagePlace
    private lateinit var question: QuestionModel
    private lateinit var emojiTv: androidx.emoji.widget.EmojiTextView
    private lateinit var copyRightsIv: ImageView
    /**
     * Null until a TYPE_TAP question whose status is not 2 is shown.
     */
    private var tapView: TapView? = null
    /**
     * Used to tint the spinner; showQuestion sets it before creating the spinner.
     */
    private var tintColor: Int = 0
    /**
     * Kept so the balloon can be dismissed when the view detaches, when the balloon is clicked, or
     * on an outside touch.
     */
    private var copyRightsBalloon: Balloon? = null
    /**
     * The zoom view's measured width, 0 until its first layout; every applyZoom call receives it.
     */
    private var containerWidth: Int = 0

    @Inject
    lateinit var preferencesManager: PreferencesManager

    enum class ImagePlace {
        BADGE,
        QUESTION,
        LARGE
    }

    /**
     * Square icon sized from a dimension, with equal margins and NO_GRAVITY, so it sits at the
     * frame's top start.
     */
    private fun createCopyRightsIcon(): ImageView {
        val axisIconSize = resources.getDimensionPixelSize(R.dimen.question_image_layout_copy_rights_image_size)
        val axisMarginSize = resources.getDimensionPixelSize(R.dimen.question_image_layout_copy_rights_margin)

        val iv = ImageView(context)
        val params = FrameLayout.LayoutParams(axisIconSize, axisIconSize)
        params.gravity = Gravity.NO_GRAVITY
        params.setMargins(axisMarginSize, axisMarginSize, axisMarginSize, axisMarginSize)
        iv.layoutParams = params
        iv.setImageResource(R.drawable.ic_copy_rights)
        iv.setOnClickListener {
            onCopyRightsClick(this, it)
        }
        return iv
    }

    private fun onCopyRightsClick(questionImageLayout: QuestionImageLayout, view: View) {
        questionImageLayout.showCopyRightsBalloon()
    }

    /**
     * Fills the frame on a single line. It starts at 80dp and auto-sizes in 1dp steps down to
     * 12dp, so a long string shrinks, for example toward 12dp, instead of wrapping. The direction
     * is forced to LTR.
     */
    private fun createEmojiText(): androidx.emoji.widget.EmojiTextView {
        val textView = androidx.emoji.widget.EmojiTextView(context)
        textView.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textView.gravity = Gravity.CENTER
        textView.maxLines = 1

        val paddingSize = textView.context.resources.getDimensionPixelOffset(R.dimen.question_image_layout_emoji_text_padding)
        textView.setPaddingRelative(paddingSize, paddingSize, paddingSize, paddingSize)

        textView.text = question.questionTxt
        textView.typeface = null
        textView.setTextColor(Color.BLACK)
        textView.textDirection = View.TEXT_DIRECTION_LTR
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 80f)
        textView.setAutoSizeTextTypeUniformWithConfiguration(
            12,
            80, 1, TypedValue.COMPLEX_UNIT_DIP
        )
        return textView
    }

    /**
     * FTD topics crop the image to fill the frame; all other topics fit the whole image inside it.
     * Loading starts here, with the loader given the spinner, or null when there is none.
     */
    private fun createQuestionImage(progressBar: ProgressBar?, imageFullPath: String, type: ETopicType): ImageView {
        val imageView = ImageView(context)
        imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (type === ETopicType.TYPE_FTD) imageView.scaleType = ImageView.ScaleType.CENTER_CROP else imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.default_color))
        ImageLoader.loadImage(context.applicationContext, imageView, progressBar, imageFullPath)
        return imageView
    }

    private fun createProgressBar(): ProgressBar {
        val axisIconSize = resources.getDimensionPixelSize(R.dimen.question_image_layout_progress_bar_size)
        val progressBar = ProgressBar(context)
        val params = FrameLayout.LayoutParams(axisIconSize, axisIconSize)
        params.gravity = Gravity.CENTER
        progressBar.layoutParams = params
        // Tints the indeterminate spinner with the colour passed to showQuestion.
        progressBar.indeterminateDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        return progressBar
    }

    private fun createTapView(tapListener: TapView.Listener?): TapView {
        val tapView = TapView(context)
        tapView.setTapPoints(question.tapPoints, tapListener)
        // Touches on the overlay work only in the QUESTION place.
        tapView.touchable = eQuestionImagePlace === ImagePlace.QUESTION
        return tapView
    }

    private fun createZoomView(): ZoomView {
        val zoomView = ZoomView(context)
        zoomView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The zoom needs the laid out width, so it waits for the next layout if there is none yet
        if (ViewCompat.isLaidOut(zoomView) && !zoomView.isLayoutRequested) {
            containerWidth = zoomView.width
            ImageLoader.applyZoom(zoomView, question, question.zoomScale, containerWidth, false)
        } else {
            zoomView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself first, so the zoom is applied once, on the first
                    // layout, and not again on later relayouts.
                    view.removeOnLayoutChangeListener(this)
                    containerWidth = zoomView.width
                    ImageLoader.applyZoom(zoomView, question, question.zoomScale, containerWidth, false)
                }
            })
        }
        return zoomView
    }

    fun showQuestion(
        questionModel: QuestionModel,
        eQuestionImagePlace: ImagePlace,
        tintColor: Int,
        topicType: ETopicType,
        tapListener: TapView.Listener? = null
    ) {
        this.question = questionModel
        this.eQuestionImagePlace = eQuestionImagePlace
        this.tintColor = tintColor
        removeAllViews()
        setBackgroundColor(ContextCompat.getColor(context, R.color.default_color))
        // Any other type adds no children, leaving only the background.
        when (questionModel.questionImageType) {
            EQuestionImageType.TYPE_NORMAL -> {
                progressBar = createProgressBar()

                val imageUrl = ImageLoader.getImageUrl(preferencesManager.getImagesBaseUrl(), questionModel.folder, questionModel.image)
                questionIv = createQuestionImage(progressBar, imageUrl, topicType)

                addView(questionIv)
                // Added after the image so the spinner draws above it.
                addView(progressBar)
            }
            EQuestionImageType.TYPE_ZOOM -> {
                progressBar = createProgressBar()

                val imageUrl = ImageLoader.getImageUrl(preferencesManager.getImagesBaseUrl(), questionModel.folder, questionModel.image)
                questionIv = createQuestionImage(progressBar, imageUrl, topicType)

                zoomView = createZoomView()
                // The image becomes the zoom view's child, so the zoom applied to the container
                // scales the image.
                zoomView.addView(questionIv)

                addView(zoomView)
                addView(progressBar)
            }
            EQuestionImageType.TYPE_EMOJI -> {
                emojiTv = createEmojiText()
                addView(emojiTv)
            }
            EQuestionImageType.TYPE_TAP -> {
                val imageUrl = ImageLoader.getImageUrl(preferencesManager.getImagesBaseUrl(), questionModel.folder, questionModel.image)
                // No spinner for tap questions; null is passed to the loader.
                questionIv = createQuestionImage(null, imageUrl, topicType)
                addView(questionIv)

                // When status equals 2 the image is shown without a tap overlay.
                if (questionModel.status != 2) {
                    tapView = createTapView(tapListener)
                    addView(tapView)
                }
            }
            else -> {
            }
        }

        // Adding copy rights icon (after zoom view for be on top)
        if (!questionModel.copyRightsTxt.isBlank() && eQuestionImagePlace === ImagePlace.QUESTION) {
            copyRightsIv = createCopyRightsIcon()
            addView(copyRightsIv)
        }
    }

    /**
     * Dismisses any open balloon before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        copyRightsBalloon?.dismiss()
        super.onDetachedFromWindow()
    }

    /**
     * For zoom questions, applies a scale of 1 with the final flag true; for tap questions,
     * disables touches and fades the overlay from alpha 1 to 0 using delay. Other types are left
     * as they are, and a tap question with no overlay does nothing.
     */
    fun resetTapOrZoom(delay: Int) {
        when (question.questionImageType) {
            EQuestionImageType.TYPE_ZOOM -> {
                ImageLoader.applyZoom(zoomView, question, 1f, containerWidth, true)
            }
            EQuestionImageType.TYPE_TAP -> {
                tapView?.let {
                    it.touchable = false
                    it.animateAlpha(1f, 0f, delay, 0)
                }
            }
            else -> {}
        }
    }

    /**
     * Reapplies the question's own zoomScale with the flag true; valid only after a TYPE_ZOOM
     * question has been shown.
     */
    fun resetZoom() {
        ImageLoader.applyZoom(zoomView, question, question.zoomScale, containerWidth, true)
    }

    /**
     * Passes this view as the final argument, together with the current question.
     */
    fun shareQuestion(eSharePlatform: ESharePlatform) {
        AppUtils.shareQuestion(context, question, eSharePlatform, this)
    }

    private fun showCopyRightsBalloon() {
        val textPadding = resources.getDimensionPixelOffset(R.dimen.questions_copy_rights_balloon_text_padding)

        val balloonBuilder = Balloon.Builder(context)
            .setArrowSize(10)
            .setArrowOrientation(ArrowOrientation.TOP)
            .setPaddingRight(textPadding)
            .setPaddingLeft(textPadding)
            .setHeight(65)
            .setTextSize(15f)
            .setArrowPosition(0.32f)
            .setCornerRadius(4.0f)
            .setAlpha(0.95f)
            .setText(question.copyRightsTxt)
            .setTextColor(ContextCompat.getColor(context, R.color.white))
            .setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            .setOnBalloonClickListener {
                onBalloonLinkClick(this, it)
            }
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setOnBalloonOutsideTouchListener { _, event ->
                onBalloonTouch(this, event)
            }
            .setBalloonAnimation(BalloonAnimation.OVERSHOOT)

        // Overwrites any earlier balloon reference.
        copyRightsBalloon = balloonBuilder.build()

        copyRightsBalloon?.showAlignBottom(copyRightsIv)
    }

    /**
     * Opens the link only when it is non-empty, and dismisses the balloon either way.
     */
    private fun onBalloonLinkClick(questionImageLayout: QuestionImageLayout, view: View) {
        if (questionImageLayout.question.copyRightsLink.isNotEmpty())
            IntentHelper.openUrl(context, questionImageLayout.question.copyRightsLink)
        copyRightsBalloon?.dismiss()
    }

    /**
     * Any touch outside the balloon dismisses it; the event itself is not examined.
     */
    private fun onBalloonTouch(questionImageLayout: QuestionImageLayout, event: MotionEvent) {
        copyRightsBalloon?.dismiss()
    }
}
