/*
 * Downloads run on a shared pool of two threads, and the decoded bitmap is posted back to the main
 * looper to be set. Only a weak reference to the view is held while the download runs.
 */
package com.xd.sdk.core.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.xd.sdk.core.log.XDLogger
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Loads a remote image into an ImageView: ImageLoader.get(context).load(url).into(imageView).
 * The image is downloaded and decoded off the main thread and set on it; a failed load leaves the
 * view as it was.
 */
class ImageLoader private constructor() {

    fun load(url: String?): Request = Request(url)

    class Request internal constructor(private val url: String?) {

        fun into(imageView: ImageView) {
            val target = url
            // A null or empty url does nothing.
            if (target.isNullOrEmpty()) return
            // If the view has been collected by the time the bitmap is ready, the bitmap is not
            // set.
            val viewRef = WeakReference(imageView)
            executor.execute {
                // A thrown error is logged, while a null bitmap from decoding ends the task
                // silently; either way the view keeps its image.
                val bitmap = runCatching { download(target) }
                    .onFailure { XDLogger.w("ImageLoader load $url error: ${it.message}") }
                    .getOrNull() ?: return@execute
                mainHandler.post { viewRef.get()?.setImageBitmap(bitmap) }
            }
        }

        private fun download(url: String): Bitmap? {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                // decodeStream returns null for data it cannot decode.
                return connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        }
    }

    companion object {
        private const val TIMEOUT_MS = 15000

        private val instance = ImageLoader()

        /**
         * At most two downloads run at once; further ones wait in the queue.
         */
        private val executor: ExecutorService = Executors.newFixedThreadPool(2)

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * The context is not read, and every caller gets the same instance.
         */
        @JvmStatic
        fun get(context: Context?): ImageLoader = instance
    }
}
