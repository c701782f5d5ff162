/*
 * Watches each response passing through the network interceptor chain and, when its JSON body
 * carries a code other than 0 or -1, opens InterceptorActivity with the path, HTTP status, log-id
 * header, message and code. The request runs lazily inside a parse block, which tells a failing
 * request apart from a body that cannot be parsed. A CronetIOException with a nonzero status also
 * opens the activity before it is rethrown.
 */
package jaldalix.common.host

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit
import com.bytedance.ttgame.tob.common.host.main.debug.InterceptorActivity
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.google.gson.Gson
import org.json.JSONObject

class DebugModeInterceptor : Interceptor {
    private val TAG = "DebugModeInterceptor"

    private val appContextLazy = lazy {
        FrameworkInit.app.applicationContext
    }

    private val appContext: Context?
        get() = appContextLazy.value

    /**
     * Looked up once on first use and then cached, because isIgnoredPath reads it on every check.
     */
    private val osdkTypeLazy = lazy {
        val iCoreDataService =
            ServiceManager.getService(ICoreDataService::class.java) as ICoreDataService
        iCoreDataService.osdkType
    }

    private val osdkType: String?
        get() = osdkTypeLazy.value

    // Path and code pairs that are not intercepted when the OSDK type is "Android_Merge"
    private val ignoredPaths = mutableListOf<Pair<String, Int>>(
        Pair("/osdk/account/auto_login", 201101),
        Pair("/osdk/account/login", 201101),
    )

    /**
     * True only when the OSDK type is "Android_Merge" and both the path and the code match a pair,
     * e.g. "/osdk/account/login" with 201101; with any other type, no path is ignored.
     */
    private fun isIgnoredPath(path: String, code: Int): Boolean {
        for (pair in ignoredPaths) {
            if (osdkType == "Android_Merge" && pair.first == path && pair.second == code) {
                return true
            }
        }
        return false
    }

    override fun intercept(chain: Interceptor.Chain?): SsResponse<*>? {
        // The request is not sent until response.value is first read inside the inner try, so a
        // failure of proceed lands in the inner catch.
        val response = lazy {
            chain?.proceed(chain.request())
        }
        val intent = Intent(appContext, InterceptorActivity::class.java)
        // Set when the response body reports an error code that should be shown
        var showDetail = false
        try {
            try {
                val gson = Gson()
                // A null body serializes to "null", which JSONObject rejects, so such a response
                // is returned by the inner catch without any detail screen.
                val json = gson.toJson(response.value?.body())
                val jsonObject = JSONObject(json)
                // Codes 0 and -1 are skipped; a code such as 201101 goes on to the ignore check.
                if (jsonObject.has("code") && jsonObject.getInt("code") != 0 &&
                    jsonObject.getInt("code") != -1) {
                    val path = chain?.request()?.path ?: ""
                    if (!isIgnoredPath(path, jsonObject.getInt("code"))) {
                        Log.e(TAG, "path:" + chain?.request()?.path + " status_code:" + response.value?.code())
                        intent.putExtra("status_code", response.value?.code())
                        intent.putExtra("path", chain?.request()?.path)
                        if (jsonObject.has("code") && jsonObject.getInt("code") != 0) {
                            if (response.value != null && response.value?.headers() != null && response.value?.headers()!!.isNotEmpty()) {
                                // Stores the whole text of the first header whose text contains
                                // x-tt-logid, ignoring case.
                                for (header in response.value!!.headers()) {
                                    if (header.toString().contains("x-tt-logid", true)) {
                                        intent.putExtra("logid", header.toString())
                                        break
                                    }
                                }
                            }
                            if (jsonObject.has("message"))
                                intent.putExtra("msg", jsonObject.getString("message"))
                            intent.putExtra("code", jsonObject.getInt("code"))
                            showDetail = true
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure of the request itself is passed on without running it again; a
                // CronetIOException reaches the outer catch, and any other error goes to the caller.
                if (!response.isInitialized()) throw e
                return response.value
            }
        } catch (e: CronetIOException) {
            // Thrown by the request itself and passed on from the fallback above
            if (e.statusCode != 0) {
                Log.e(TAG, "path:" + chain?.request()?.path + " status_code:" + e.statusCode)
                intent.putExtra("status_code", e.statusCode)
                intent.putExtra("path", chain?.request()?.path)
                // Android requires this flag to start an activity from the application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                appContext?.startActivity(intent)
            }
            // Rethrown so the caller still sees the request failure after the screen is opened.
            throw e
        }
        // Launched only after parsing has succeeded, so the screen never opens when the inner
        // catch returns early.
        if (showDetail) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext?.startActivity(intent)
        }

        return response.value
    }
}
