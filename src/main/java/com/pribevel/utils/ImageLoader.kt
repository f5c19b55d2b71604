package com.pribevel.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pribevel.customViews.ZoomView
import com.pribevel.db.models.QuestionModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads question images over HTTP on a background pool and keeps the decoded bitmaps in an
 * in-memory LRU cache keyed by URL.
 */
object ImageLoader {
    private val client: OkHttpClient by lazy { OkHttpClient() }
    private val executor: ExecutorService by lazy {
        Executors.newFixedThreadPool(2) { runnable ->
            Thread(runnable, "ImageLoader").apply { isDaemon = true }
        }
    }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Sized in kilobytes: an eighth of the VM's maximum heap.
     */
    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    fun getImageUrl(base: String, folder: String, image: String): String = "$base/$folder/$image"

    /**
     * Downloads url into the cache without showing it.
     */
    fun loadImage(context: Context, url: String) {
        if (cache.get(url) != null) return
        executor.execute {
            download(url)?.let { cache.put(url, it) }
        }
    }

    /**
     * Shows url in imageView; a cached bitmap is set at once, otherwise it is downloaded in the
     * background and set on the main thread. progressBar is hidden when loading ends, also on
     * failure.
     */
    fun loadImage(context: Context, imageView: ImageView, progressBar: ProgressBar?, url: String) {
        val cached = cache.get(url)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            progressBar?.visibility = View.GONE
            return
        }
        progressBar?.visibility = View.VISIBLE
        executor.execute {
            val bitmap = download(url)
            if (bitmap != null) cache.put(url, bitmap)
            mainHandler.post {
                if (bitmap != null) imageView.setImageBitmap(bitmap)
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the drawable (bitmap, shape or vector) into a new bitmap of its intrinsic size, or
     * 1x1 px when it has none. Null when the resource cannot be loaded.
     */
    fun loadBitmap(context: Context, @DrawableRes res: Int): Bitmap? {
        return try {
            val drawable = ContextCompat.getDrawable(context, res) ?: return null
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
            bitmap
        } catch (e: Resources.NotFoundException) {
            Logger.logError(e, "ImageLoader-> loadBitmap: no drawable $res")
            null
        }
    }

    fun load(context: Context, @DrawableRes res: Int, target: ImageView) {
        target.setImageDrawable(ContextCompat.getDrawable(context, res))
    }

    /**
     * Zooms the question image inside zoomView to scale (1 = whole image).
     */
    fun applyZoom(zoomView: ZoomView, question: QuestionModel, scale: Float, containerWidth: Int, animate: Boolean) {
        zoomView.setZoom(scale, animate)
    }

    private fun download(url: String): Bitmap? {
        return try {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Logger.log("ImageLoader-> HTTP ${response.code} for $url")
                    return null
                }
                val bitmap = response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                if (bitmap == null) Logger.log("ImageLoader-> cannot decode $url")
                bitmap
            }
        } catch (e: Exception) {
            Logger.logError(e, "ImageLoader-> failed to load $url")
            null
        }
    }
}
