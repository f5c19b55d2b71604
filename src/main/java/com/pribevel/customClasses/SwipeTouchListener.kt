/*
 * Turns raw touches on a view into swipe and tap hooks through a GestureDetector. onTouch records
 * the touched view and feeds each event to the detector. The detector's inner listener classifies
 * flings by their dominant axis and calls the open onSwipe methods. It also passes single taps,
 * with the recorded view, to onSingleTap. Subclasses override only the hooks they need; the rest
 * do nothing.
 */
package com.pribevel.customClasses

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

open class SwipeTouchListener(context: Context?) : View.OnTouchListener {
    private val gestureDetector = GestureDetector(context, SwipeGestureListener())
    /**
     * Set on every onTouch before the detector runs, and the detector is fed only there, so
     * onSingleTapUp always finds it initialized.
     */
    private lateinit var currentView: View

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        currentView = view
        return gestureDetector.onTouchEvent(motionEvent)
    }

    open fun onSwipeUp() {
    }

    open fun onSingleTap(motionEvent: MotionEvent, currentView: View) {
    }

    open fun onSwipeDown() {
    }

    open fun onSwipeLeft() {
    }

    open fun onSwipeRight() {
    }

    private fun onDoubleTapped() {
    }

    private fun onLongPressed() {
    }

    private inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Claiming the down event lets the detector keep tracking the gesture; without it, flings
         * and taps are not reported.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapped()
            return super.onDoubleTap(e)
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // The larger axis of movement wins. For example, dx -150 and dy 40 at -800 px/s is
                // a left swipe, while dx 80 fails the 100 distance threshold and fires nothing.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    }
                } else {
                    //Swipe came from top or bottom
                    if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen y grows downward, so a negative dy is an upward swipe.
                        if (diffY < 0) {
                            onSwipeUp()
                        } else {
                            onSwipeDown()
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            onLongPressed()
            super.onLongPress(e)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onSingleTap(e, currentView)
            return super.onSingleTapUp(e)
        }
    }

    companion object {
        /**
         * The distance in pixels and the velocity in pixels per second that a fling must exceed on
         * its main axis.
         */
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
