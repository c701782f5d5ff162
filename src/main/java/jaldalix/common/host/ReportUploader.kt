/*
 * Posts a JSON report body to a given URL on a new background thread and shows the outcome as a
 * toast. It can also read the app's label as its name. The network work runs off the main thread,
 * and each toast is handed back to the main thread through a Handler. Any IOException, including
 * one thrown for a non-2xx status, becomes a failure toast that carries the exception text.
 */
package jaldalix.common.host

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object ReportUploader {

    /**
     * 调用接口上报
     *
     */
    fun postReport(urlStr: String, body: String, context: Context) {
        // Each call starts its own thread, and nothing limits how many of these threads run at
        // once.
        Thread(Runnable {
            var urlConnection: HttpURLConnection? = null

            try {
                val url = URL(urlStr)
                urlConnection = url.openConnection() as HttpURLConnection

                urlConnection.requestMethod = "POST"
                urlConnection.connectTimeout = 3000
                // Both the connect and the read timeout are 3000 ms.
                urlConnection.readTimeout = urlConnection.connectTimeout
                urlConnection.doOutput = true
                urlConnection.doInput = true
                urlConnection.useCaches = false
                urlConnection.instanceFollowRedirects = true

                urlConnection.addRequestProperty("Content-Type", "application/json")
                urlConnection.connect()


                val out = urlConnection.outputStream
                // Kotlin's toByteArray encodes the body as UTF-8 by default.
                out.write(body.toByteArray())
                out.flush()
                out.close()

                val code = urlConnection.responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    // For a 200 reply the body is read line by line and discarded; only the status
                    // code decides the outcome.
                    val reader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                    var line: CharSequence? = null
                    while (true) {
                        line = reader.readLine() ?: break
                    }
                    reader.close()
                }
                // For example, 204 skips the read above but still counts as success, while 404
                // throws into the catch and becomes a failure toast.
                if (code !in 200..299) {
                    throw IOException("HTTP " + code)
                }
                // Posted only for a 2xx status; other codes are reported as failures.
                val mHandler = Handler(Looper.getMainLooper())
                mHandler.post(Runnable {
                    Toast.makeText(context, "上报成功", Toast.LENGTH_SHORT).show()
                }
                )

            } catch (e: IOException) {
                val mHandler = Handler(Looper.getMainLooper())
                mHandler.post(Runnable {
                    Toast.makeText(context, "上报失败" + e.toString(), Toast.LENGTH_SHORT).show()
                })
            } finally {
                try {
                    // Runs on both success and failure; an error here posts a second failure
                    // toast.
                    urlConnection?.disconnect()
                } catch (e: Exception) {
                    val mHandler = Handler(Looper.getMainLooper())
                    mHandler.post(Runnable {
                        Toast.makeText(context, "上报失败" + e.toString(), Toast.LENGTH_SHORT).show()
                    })
                }

            }
        }).start()
    }

    fun getAppName(context: Context): String? {
        var appName: String?

        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                context.packageName, 0
            )
            // A missing applicationInfo gives resource id 0, which getString cannot resolve, so
            // the catch returns an empty string.
            val labelRes = packageInfo.applicationInfo?.labelRes ?: 0
            appName = context.resources.getString(labelRes)
            return appName
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }


}
