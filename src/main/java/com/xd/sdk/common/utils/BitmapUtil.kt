package com.xd.sdk.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.concurrent.thread
import kotlin.math.max

/**
 * Image helpers of the share modules: image data written to the SDK's cache folder (so that
 * another app can read it by path), images compressed under a size, and small thumbnails.
 */
object BitmapUtil {

    private const val IMAGE_DATA_DIR = "xd_image_data"
    private const val THUMB_SIZE = 150

    /**
     * Writes the data to a new file of the cache folder, off the main thread; the callback gets its
     * path, or an error, on the main thread.
     */
    @JvmStatic
    fun saveImageDataInCache(context: Context, data: ByteArray, callback: Callback<String>) {
        val dir = File(context.cacheDir, IMAGE_DATA_DIR)
        val main = Handler(Looper.getMainLooper())
        thread(name = "xd-save-image") {
            val result = runCatching {
                dir.mkdirs()
                File(dir, "image_${System.currentTimeMillis()}_${data.size}").apply { writeBytes(data) }.absolutePath
            }
            main.post {
                result.onSuccess { callback.onCallback(it, null) }
                    .onFailure { callback.onCallback(null, XDGError(60001, "save image data failed: ${it.message}")) }
            }
        }
    }

    @JvmStatic
    fun deleteAllImageDataFiles(context: Context) {
        File(context.cacheDir, IMAGE_DATA_DIR).listFiles()?.forEach { it.delete() }
    }

    /**
     * The image as JPEG of at most maxKb kilobytes (quality lowered step by step), decoded again;
     * null when the data is no image.
     */
    @JvmStatic
    fun compressBitmap(data: ByteArray?, maxKb: Int): Bitmap? {
        data ?: return null
        return compress(BitmapFactory.decodeByteArray(data, 0, data.size) ?: return null, maxKb)
    }

    @JvmStatic
    fun compressBitmap(imagePath: String?, maxKb: Int): Bitmap? {
        imagePath ?: return null
        return compress(BitmapFactory.decodeFile(imagePath) ?: return null, maxKb)
    }

    private fun compress(bitmap: Bitmap, maxKb: Int): Bitmap? {
        var quality = 100
        var bytes = toJpeg(bitmap, quality)
        while (bytes.size > maxKb * 1024 && quality > 10) {
            quality -= 10
            bytes = toJpeg(bitmap, quality)
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * A copy whose longer side is at most 150 px.
     */
    @JvmStatic
    fun getThumbBitmap(bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val longer = max(bitmap.width, bitmap.height)
        if (longer <= THUMB_SIZE) {
            return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        }
        val scale = THUMB_SIZE.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).toInt()), max(1, (bitmap.height * scale).toInt()), true)
    }

    @JvmStatic
    fun getThumbBitmap(data: ByteArray?): Bitmap? {
        data ?: return null
        return getThumbBitmap(BitmapFactory.decodeByteArray(data, 0, data.size))
    }

    @JvmStatic
    fun getThumbBitmap(imagePath: String?): Bitmap? {
        imagePath ?: return null
        return getThumbBitmap(BitmapFactory.decodeFile(imagePath))
    }

    /**
     * The bitmap as JPEG bytes; with needRecycle the bitmap is recycled afterwards.
     */
    @JvmStatic
    fun bmpToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        val bytes = toJpeg(bitmap, 100)
        if (needRecycle) {
            bitmap.recycle()
        }
        return bytes
    }

    /**
     * The thumbnail of the image file as JPEG bytes; empty when the file is no image.
     */
    @JvmStatic
    fun bmpToByteArray(imagePath: String?, needRecycle: Boolean): ByteArray =
        getThumbBitmap(imagePath)?.let { bmpToByteArray(it, needRecycle) } ?: ByteArray(0)

    private fun toJpeg(bitmap: Bitmap, quality: Int): ByteArray =
        ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            out.toByteArray()
        }
}
