package com.xd.sdk.core.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.xd.sdk.core.log.XDLogger

object FileUtils {

    /**
     * The file path behind a file or content uri, or null when the uri has no such path (a plain
     * path string has no scheme and also gives null).
     */
    @JvmStatic
    fun getMatchedPath(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            "file" -> uri.path
            "content" -> runCatching {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
            }.onFailure {
                XDLogger.w("getMatchedPath error: ${it.message}")
            }.getOrNull()
            else -> null
        }
    }

    /**
     * The media-store content uri of an image file, or null when the store does not hold it.
     */
    @JvmStatic
    fun getImageContentUriByFilePath(context: Context, filePath: String): Uri? {
        return runCatching {
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=?",
                arrayOf(filePath),
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                } else {
                    null
                }
            }
        }.onFailure {
            XDLogger.w("getImageContentUriByFilePath error: ${it.message}")
        }.getOrNull()
    }

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    @JvmStatic
    fun getJsonFromAssetsFile(context: Context, fileName: String): String {
        return runCatching {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        }.onFailure {
            XDLogger.w("read assets file $fileName error: ${it.message}")
        }.getOrDefault("")
    }
}
