/*
 * Builds bitmaps in code. One method places two bitmaps on a single ARGB_8888 canvas. The other
 * renders black, centered text on a white image sized from the screen width.
 */
package com.pribevel.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.pribevel.utils.MyUtils
import com.pribevel.utils.extensions.toDp

object BitmapHelper {
    fun combineSideBySide(bmpLeft: Bitmap, bmpRight: Bitmap): Bitmap {
        val width = if (bmpLeft.width > bmpRight.width) {
            bmpLeft.width + bmpRight.width
        } else {
            bmpRight.width + bmpRight.width
        }

        // The output height comes from the left bitmap only, so any part of the right bitmap below
        // that height is cut off.
        val combinedBitmap = Bitmap.createBitmap(
            width,
            bmpLeft.height,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(combinedBitmap)
        canvas.drawBitmap(bmpLeft, 0f, 0f, null)
        canvas.drawBitmap(bmpRight, width.toFloat() / 2 + 6.toDp(),0f, null)
        return combinedBitmap
    }

    fun createTextBitmap(text: String?): Bitmap {
        val width = MyUtils.getScreenWidth()
        // Half the screen width, so a 1080-pixel-wide screen gives a 1080 x 540 image.
        val height = width / 2
        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        paint.style = Paint.Style.FILL
        paint.textSize = 65.toDp()
        paint.color = Color.BLACK
        paint.textAlign = Paint.Align.CENTER
        canvas.drawColor(Color.WHITE)
        // Throws NullPointerException for null text. The baseline sits at 60% of the height, for
        // example y = 324 on a 540-pixel image.
        canvas.drawText(text!!, (width / 2), height * 0.6f, paint)
        return bitmap
    }
}
