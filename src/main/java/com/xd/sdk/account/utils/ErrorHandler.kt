/*
 * Turns account-related server errors into UI. The public handlers receive the error data map and
 * do nothing when it is null or empty. handleAccountError parses the map with
 * convertEmailExistsErrorInfo and picks a title and text template by bizCode. It then shows an
 * AccountSimpleContentDialog with the email highlighted. handleUnrealNameError opens a web page
 * and maps its result to the callbacks. handleCancellationCoolingOffPeriodError converts the map
 * into CancellationCoolingOffPeriodTips and shows a dialog whose positive button cancels account
 * deletion.
 */
package com.xd.sdk.account.utils

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.xd.sdk.account.entity.CancellationCoolingOffPeriodTips
import com.xd.sdk.account.ui.AccountSimpleContentDialog
import com.xd.sdk.common.R_2
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

object ErrorHandler {

    /**
     * Missing or non-string fields become "". "conflicts" may be a JSON string or an object, which
     * is serialized first. Its entries' loginType values are joined with "/":
     * [{"loginType":"A"},{"loginType":"B"}] gives "A/B". Any parse exception yields info with all
     * three fields "".
     */
    private fun convertEmailExistsErrorInfo(errorDataMap: Map<String, Any>): EmailExistsErrorInfo {
        return try {
            val loginTypeName = errorDataMap["loginType"] as? String ?: ""
            val email = errorDataMap["email"] as? String ?: ""
            val conflictsName =
                errorDataMap["conflicts"]?.let { conflictsJsonStr ->
                    JSONArray(
                        conflictsJsonStr as? String ?: GsonUtils.obj2Json(conflictsJsonStr)
                    ).let { jsonArray ->
                        StringBuilder().apply {
                            val length = jsonArray.length()
                            for (index in 0 until length) {
                                append(jsonArray.getJSONObject(index).opt("loginType"))
                                // Adds a separator only between entries, so none follows the last.
                                // An entry without loginType makes opt return null, which the
                                // builder appends as "null".
                                if (index != jsonArray.length() - 1) {
                                    append("/")
                                }
                            }
                        }.toString()
                    }
                } ?: ""
            EmailExistsErrorInfo(loginTypeName, email, conflictsName)
        } catch (throwable: Exception) {
            EmailExistsErrorInfo("", "", "")
        }
    }

    /**
     * Fills the string resource contentResName with formatStringArgs and colors one span with
     * tds_font_green. Any exception returns null, including matchContent being absent from the
     * text, where indexOf gives -1. A null result reaches the dialog as null content.
     */
    private fun generateContent4LoginBlackError(
        activity: Activity,
        contentResName: String,
        matchContent: String?,
        vararg formatStringArgs: String
    ): SpannableString? {
        try {
            val contentStr = Res.getStringValue(activity, contentResName, *formatStringArgs)
            val contentSS = SpannableString(contentStr)
            matchContent?.apply {
                // Only the first occurrence of matchContent is colored.
                val startIndex = contentStr.indexOf(this)
                contentSS.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity,
                            R_2.color.tds_font_green
                        )
                    ), startIndex, startIndex + this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return contentSS
        } catch (throwable: Exception) {
            return null
        }
    }

    fun handleAccountError(
        activity: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        val errorDataMap = networkError.errorDataMap
        // When there is no error data, neither callback is invoked.
        if (errorDataMap.isNullOrEmpty()) {
            return
        }
        val errorInfo = convertEmailExistsErrorInfo(errorDataMap)
        // Arguments are positional format arguments, so their order must match each resource's
        // placeholders. 40021 passes the login type twice, 40901 ends with the joined conflicts,
        // and 40902 passes five values. Any other code shows nothing and calls no callback.
        when (networkError.bizCode) {
            40021 -> {
                // A null activity skips the dialog, and no callback ever fires.
                activity?.apply {
                    showEmailExistsErrorDialog(
                        activity = this,
                        title = Res.getStringValue(this, "xdg_email_not_verified"),
                        contentSS = generateContent4LoginBlackError(
                            this,
                            "xdg_user_email_not_verified_tips",
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.email,
                            errorInfo.loginTypeName
                        ),
                        negativeFunc,
                        positiveFunc
                    )
                }
            }
            40901 -> {
                activity?.apply {
                    showEmailExistsErrorDialog(
                        activity = this,
                        title = Res.getStringValue(this, "xdg_account_exist"),
                        contentSS = generateContent4LoginBlackError(
                            this,
                            "xdg_user_email_conflict_tips",
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.email,
                            errorInfo.conflicts
                        ),
                        negativeFunc,
                        positiveFunc
                    )
                }
            }
            40902 -> {
                activity?.apply {
                    showEmailExistsErrorDialog(
                        activity = this,
                        title = Res.getStringValue(this, "xdg_account_exist"),
                        contentSS = generateContent4LoginBlackError(
                            this,
                            "xdg_user_email_login_type_conflict_tips",
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.conflicts
                        ),
                        negativeFunc,
                        positiveFunc
                    )
                }
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Passes null as the third dialog argument and uses the "already known" label. Confirming runs
     * positiveFunc, and cancelling runs negativeFunc. The dialog is shown through the platform
     * (non-support) fragment manager.
     */
    private fun showEmailExistsErrorDialog(
        activity: Activity,
        title: String,
        contentSS: SpannableString?,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        AccountSimpleContentDialog.newInstance(
            title,
            contentSS,
            null,
            Res.getStringValue(activity, "xdg_already_known"),
            object : AccountSimpleContentDialog.EventListener {
                override fun onConfirmed() {
                    positiveFunc()
                }

                override fun onCanceled() {
                    negativeFunc()
                }
            }
        ).apply {
            show(
                activity.fragmentManager,
                AccountSimpleContentDialog.TAG
            )
        }
    }

    /*
{
    "extra": {
        "url": "xxxxxxxxxx"
    }
}
     */
    fun handleUnrealNameError(
        activity: Activity?,
        errorDataMap: Map<String, Any>?,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        // Returns without calling either callback when the map is null or empty.
        if (errorDataMap.isNullOrEmpty()) {
            return
        }
        // The safe casts turn a wrong type into null instead of an exception. So an "extra" that
        // is not a HashMap, or a url that is not a String, ends in negativeFunc through the else
        // branch.
        runCatching {
            errorDataMap["extra"] as? HashMap<*, *>
        }.mapCatching {
            it?.get("url") as? String
        }.onSuccess { url ->
            if (!url.isNullOrEmpty()) {
                // With a usable url but a null activity, no page opens and neither callback runs.
                activity?.apply {
                    val webParams =
                        WebParams.newBuilder()
                            .activity(this)
                            .url(url)
                            .build()
                    WebRequest.openWebPage(webParams) { code, result ->
                        if (code == 0 && result?.get(
                                "success"
                            ) == true
                        ) {
                            positiveFunc()
                        } else {
                            negativeFunc()
                        }
                    }
                }
            } else {
                negativeFunc()
            }
        }.onFailure {
            negativeFunc()
        }
    }

    private fun showCancellationCoolingOffPeriodDialog(
        activity: Activity?,
        error: CancellationCoolingOffPeriodTips,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        // Absent text fields are shown as empty strings.
        val title = error.title ?: ""
        val content = error.content ?: ""
        val negativeButton = error.negativeButton ?: ""
        val positiveButton = error.positiveButton ?: ""
        // Declared before assignment so that the positive-button lambda below can dismiss the
        // dialog it belongs to.
        var dialog: XDCommonDialog? = null
        // negativeFunc is passed for both slots before the positive handler.
        dialog = XDCommonDialog.newInstance(
            title,
            content,
            true,
            negativeButton,
            positiveButton,
            negativeFunc,
            negativeFunc,
            {
                activity?.apply {
                    AccountApiManager.cancelDeleteAccount()
                        .doOnSubscribe {
                            // Loading appears when the request is subscribed and is dismissed in
                            // doFinally, on success, failure or disposal.
                            showLoading(activity)
                        }.doFinally {
                            LoadingManager.dismissLoading()
                        }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetworkObserver<Boolean>() {
                            override fun onRequestSuccess(data: Boolean) {
                                // The dialog closes only on success. On failure a toast is shown,
                                // and the dialog stays open for another attempt.
                                dialog?.dismissAllowingStateLoss()
                                positiveFunc()
                            }

                            override fun onRequestFailure(networkError: NetworkError) {
                                ToastUtils.showShort(
                                    activity,
                                    networkError.errorMsg ?: "unknown error"
                                )
                            }
                        })
                }
                // Returns true right away, before the asynchronous request finishes.
                true
            })
        activity?.fragmentManager?.apply {
            // Shows the dialog only if it is not already added, so it is never added twice.
            if (dialog?.isAdded == false) {
                dialog?.show(this, "XDCommonDialog")
            }
        }
    }

    fun handleCancellationCoolingOffPeriodError(
        activity: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        val errorDataMap = networkError.errorDataMap
        if (errorDataMap.isNullOrEmpty()) {
            return
        }
        try {
            // Serializing the map to JSON and parsing it back maps its untyped entries onto the
            // typed tips object.
            val cancellationCoolingOffPeriodTips =
                GsonUtils.json2Obj(
                    GsonUtils.obj2Json(errorDataMap),
                    CancellationCoolingOffPeriodTips::class.java
                )
            // A null parse result shows nothing and calls no callback.
            cancellationCoolingOffPeriodTips?.apply {
                showCancellationCoolingOffPeriodDialog(
                    activity,
                    this,
                    negativeFunc,
                    positiveFunc
                )
            }
        } catch (throwable: Exception) {
            // Conversion errors are only logged, and neither callback runs.
            XDLogger.e("handleCancellationCoolingOffPeriodError error: ${throwable.message}")
        }
    }
}
