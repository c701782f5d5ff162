/*
 * Turns an applog request string into the bytes to send. When the host's app log delegate has
 * encryptAndCompress set, the string is UTF-8 encoded, gzipped and encrypted; otherwise it is sent
 * as plain UTF-8. encodeRequest builds the bytes, closes the gzip stream through closeQuietly, and
 * passes the result to encryptIfNeeded, which reads the same flag again. Each method first calls
 * PatchProxy.proxy with patchRedirect, and a non-null result is returned instead of the method's
 * own work.
 */
package jaldalix.optional.applog

import com.bytedance.applog.encryptor.EncryptorUtil
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.IAppLogBaseInit
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.annotation.DexVmp
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPOutputStream

object AppLogEncryptUtils {
    /**
     * Passed to PatchProxy.proxy at the start of every method in this object.
     */
    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null
    private const val TAG = "AppLogEncryptUtils"
    @DexVmp(true)
    @JvmStatic
    fun encodeRequest(str: String): ByteArray? {
        var patchResult = PatchProxy.proxy(
            arrayOf<Any>(
                str
            ),
            null,
            patchRedirect,
            true,
            "fa750e2c53ae8ab1fd2d2d2e43da959f"
        )
        if (patchResult != null) return patchResult.result as ByteArray?
        var gos: GZIPOutputStream? = null
        // 8192 is only the starting buffer size; the stream grows as needed.
        val bos = ByteArrayOutputStream(8192)
        try {
            val hostService =
                ServiceManager.getService(HostService::class.java) as? HostService
            // Any failure in this block is logged by the catch and not thrown, including the !!
            // when no HostService is found, and bos keeps whatever was written.
            if (hostService!!.appLogDelegate.encryptAndCompress) {
                gos = GZIPOutputStream(bos)
                gos.write(str.toByteArray(StandardCharsets.UTF_8))
            } else {
                bos.write(str.toByteArray(StandardCharsets.UTF_8))
            }
        } catch (e: Throwable) {
            ALogger.e(TAG, "applog request compress error", e)
        } finally {
            // Closing the gzip stream writes its trailer into bos, so it must happen before
            // bos.toByteArray(). gos is null on the plain path, and then the call does nothing.
            closeQuietly(gos)
        }
        val gzipBytes = bos.toByteArray()
        return encryptIfNeeded(gzipBytes)
    }
    @DexVmp(true)
    @JvmStatic
    private fun encryptIfNeeded(gzipBytes: ByteArray): ByteArray? {
        var patchResult = PatchProxy.proxy(
            arrayOf<Any>(
                gzipBytes
            ),
            null,
            patchRedirect,
            true,
            "a6ff771a436eca93465c289a9f364fad"
        )
        if (patchResult != null) return patchResult.result as ByteArray?
        val hostService =
            ServiceManager.getService(HostService::class.java) as HostService
        val appLogDelegate: IAppLogBaseInit = hostService.appLogDelegate
        return if (appLogDelegate.encryptAndCompress) {
            // A custom encryptor from initConfig takes precedence over EncryptorUtil. Either one
            // receives the whole array and its length.
            if (appLogDelegate.initConfig?.encryptor != null) {
                appLogDelegate.initConfig?.encryptor?.encrypt(
                    gzipBytes,
                    gzipBytes.size
                )
            } else {
                EncryptorUtil.encrypt(gzipBytes, gzipBytes.size)
            }
        } else {
            gzipBytes
        }
    }

    @JvmStatic
    private fun closeQuietly(closeable: Closeable?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    closeable
                ),
                null,
                patchRedirect,
                true,
                "220b343d9146c5070d000228768da718"
            ) != null
        ) {
            return
        }
        // Only IOException is caught and logged, and a null closeable is skipped.
        try {
            closeable?.close()
        } catch (e: IOException) {
            ALogger.e(TAG, "safe close error", e)
        }
    }
}
