/*
 * Turns account-related server errors carried by a NetworkError into dialogs and routes the user's
 * choice back through two callbacks. Each public handler first drops a null or empty error data
 * map. It then does one of three things: parses the map into display info and shows a dialog with
 * a highlighted message, maps it onto cooling-off tips for a dialog that can call the
 * cancel-deletion API, or opens a web page whose result decides which callback runs.
 */
package com.xd.intl.account.utils

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.xd.intl.account.entity.CancellationCoolingOffPeriodTips
import com.xd.intl.account.ui.AccountSimpleContentDialog
import com.xd.intl.common.R
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.AbstractAlertDialog
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray

object ErrorHandler {
    /**
     * 处理账号冲突错误信息源
     */
    private fun convertEmailExistsErrorInfo(errorDataMap: Map<String, *>): EmailExistsErrorInfo {
        // A missing or non-string loginType or email becomes an empty string, and any exception,
        // such as conflicts that JSONArray cannot read, yields all-empty info instead of failing
        // the caller.
        return try {
            val loginType = errorDataMap["loginType"] as? String ?: ""
            val email = errorDataMap["email"] as? String ?: ""
            val conflictsLoginType = errorDataMap["conflicts"]?.let {
                val jsonArray = JSONArray(it as? String ?: GsonUtils.obj2Json(it))
                val builder = StringBuilder()
                for (i in 0 until jsonArray.length()) {
                    // Joins each conflict entry's loginType with slashes: entries with loginType A
                    // and B give "A/B". An entry without the key contributes the text null,
                    // because opt returns null inside the template.
                    builder.append("${jsonArray.getJSONObject(i).opt("loginType")}")
                    if (i != jsonArray.length() - 1) builder.append("/")
                }
                builder.toString()
            } ?: ""
            EmailExistsErrorInfo(loginType, email, conflictsLoginType)
        } catch (e: Exception) {
            EmailExistsErrorInfo("", "", "")
        }
    }

    /**
     * 生成登录错误提示文案，并高亮指定文本
     */
    private fun generateContent4LoginBlackError(
        context: Activity,
        descRStringKey: String,
        highlightedPostfix: String?,
        vararg descTextParam: String
    ): SpannableString? {
        return try {
            // Formats the resource string with the vararg values, then colours the first
            // case-sensitive match of highlightedPostfix green.
            val describeText = Res.getStringValue(context, descRStringKey, *descTextParam)
            val spanText = SpannableString(describeText)
            if (highlightedPostfix != null) {
                val start = describeText.indexOf(highlightedPostfix, 0, false)
                // If the postfix does not occur in the text, indexOf gives -1 and setSpan throws,
                // so the catch returns null. Any resource lookup failure also ends in null.
                spanText.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.tds_font_green)),
                    start,
                    start + highlightedPostfix.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spanText
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 展示注销账号处于冷静期
     */
    private fun showCancellationCoolingOffPeriodDialog(
        context: Activity?, errorData: CancellationCoolingOffPeriodTips,
        leftClick: () -> Unit, rightClick: () -> Unit
    ) {
        val title = errorData.title ?: ""
        val content = errorData.content ?: ""
        val leftBtnText = errorData.negativeButton ?: ""
        val rightBtnText = errorData.positiveButton ?: ""
        // Declared before assignment so the trailing lambda can capture it and dismiss the dialog
        // once the API call succeeds.
        var dialog: XDCommonDialog? = null
        dialog = XDCommonDialog.newInstance(
            title,
            content,
            true,
            leftBtnText,
            rightBtnText,
            leftClick,
            leftClick,
        ) {
            // Requests cancellation of the account deletion and, only on success, dismisses the
            // dialog and calls rightClick. With a null context nothing is requested.
            context?.let {
                AccountApiManager.cancelDeleteAccount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // The loading toast appears on subscribe and is dismissed in doFinally, so
                        // it clears on success, failure or disposal.
                        TDSToastManager.instance().showLoading(context)
                    }
                    .doFinally {
                        TDSToastManager.instance().dismiss()
                    }
                    .subscribe(object : NetworkObserver<Boolean>() {
                        override fun onRequestSuccess(t: Boolean) {
                            dialog?.dismissAllowingStateLoss()
                            rightClick()
                        }

                        override fun onRequestFailure(networkError: NetworkError) {
                            // On failure the dialog stays open and the error message, or a fixed
                            // fallback text, is toasted.
                            ToastUtils.showShort(context, networkError.errorMsg ?: "unknown error")
                        }
                    })
            }
            true
        }
        val fgm = context?.fragmentManager
        // Shows only when a fragment manager exists and the dialog is not already added, so a null
        // context shows nothing.
        if (fgm != null && dialog?.isAdded == false) {
            dialog?.show(fgm, "XDCommonDialog")
        }
    }

    /**
     * 展示邮箱已经被注册/冲突
     */
    private fun showEmailExistsErrorDialog(
        context: Activity, title: String, spanContent: SpannableString?,
        leftCallback: () -> Unit, rightCallback: () -> Unit
    ) {
        // The left button text is null and the right button reads the already-known string. The
        // close button is routed to rightCallback, the same as the right button.
        val dialog = AccountSimpleContentDialog.newInstance(
            title,
            spanContent,
            null,
            Res.getStringValue(context, "xdg_already_known"),
            object : AbstractAlertDialog.AlertClickCallback {
                override fun onLeftClick() {
                    leftCallback()
                }

                override fun onRightClick() {
                    rightCallback()
                }

                override fun onCloseClick() {
                    rightCallback()
                }

            },
        )
        dialog.show(context.fragmentManager, AccountSimpleContentDialog.TAG)
    }

    /**
     * 处理账号业务相关错误（40021、40901、40902）
     * [negativeFunc]为左侧按钮点击回调
     * [positiveFunc]为右侧按钮或关闭按钮点击回调
     */
    fun handleAccountError(
        context: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        // A missing or empty error map returns without showing anything or calling either
        // callback.
        val errorData = networkError.errorDataMap?.takeIf { it.isNotEmpty() } ?: return
        val errorInfo = convertEmailExistsErrorInfo(errorData)
        // Each handled code picks a title and a tips resource and highlights the email. Any other
        // code, or a null context, shows nothing and calls no callback.
        when (networkError.bizCode) {
            40021 -> {
                //邮箱未认证
                context?.let {
                    val title = Res.getStringValue(context, "xdg_email_not_verified")
                    val content = generateContent4LoginBlackError(
                        context,
                        "xdg_user_email_not_verified_tips",
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.email,
                        errorInfo.loginTypeName
                    )
                    showEmailExistsErrorDialog(context, title, content, negativeFunc, positiveFunc)
                }
            }

            40901 -> {
                //邮箱账号冲突
                context?.let {
                    val title = Res.getStringValue(context, "xdg_account_exist")
                    val content = generateContent4LoginBlackError(
                        context,
                        "xdg_user_email_conflict_tips",
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.email,
                        errorInfo.conflicts
                    )
                    showEmailExistsErrorDialog(context, title, content, negativeFunc, positiveFunc)
                }
            }

            40902 -> {
                //登录方式冲突
                context?.let {
                    val title = Res.getStringValue(context, "xdg_account_exist")
                    // Unlike 40901, this message receives three format values after the highlight,
                    // the last being the conflicts value.
                    val content = generateContent4LoginBlackError(
                        context,
                        "xdg_user_email_login_type_conflict_tips",
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.conflicts
                    )
                    showEmailExistsErrorDialog(context, title, content, negativeFunc, positiveFunc)
                }
            }
            else -> {}
        }
    }

    /**
     * 处理注销账户处于冷静期
     */
    fun handleCancellationCoolingOffPeriodError(
        context: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        val errorData = networkError.errorDataMap?.takeIf { it.isNotEmpty() } ?: return
        try {
            // Round-trips the map through JSON to fill the tips type. A null result shows nothing,
            // and an exception is only logged, so no callback runs in either case.
            val tips = GsonUtils.json2Obj(
                GsonUtils.obj2Json(errorData),
                CancellationCoolingOffPeriodTips::class.java
            )
            tips?.let { showCancellationCoolingOffPeriodDialog(context, it, negativeFunc, positiveFunc) }
        } catch (e: Exception) {
            XDLogger.e("handleCancellationCoolingOffPeriodError error: ${e.message}")
        }
    }

    /**
     * 处理实名认证未通过
     */
    fun handleUnrealNameError(
        context: Activity?,
        errorData: Map<String, Any?>?,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        val errorDataNonNull = errorData?.takeIf { it.isNotEmpty() } ?: return
        // Reads url from the nested extra map. The url is null unless extra is a HashMap and url
        // is a String.
        val url = runCatching {
            (errorDataNonNull["extra"] as? HashMap<*, *>)?.get("url") as? String
        }.getOrNull()
        // Without a url the negative callback runs at once. With a url but a null context, no page
        // opens and no callback runs.
        if (url.isNullOrEmpty()) {
            negativeFunc()
        } else {
            context?.let {
                val webParams = WebParams.newBuilder().activity(context).url(url).build()
                // Only error code 0 with a Boolean success of true calls positiveFunc. Any other
                // code, a missing result or a non-Boolean success calls negativeFunc.
                WebRequest.openWebPage(webParams) { errorCode, result ->
                    if (errorCode == 0) {
                        val isSuccess = result?.get("success") as? Boolean ?: false
                        if (isSuccess) {
                            positiveFunc()
                        } else {
                            negativeFunc()
                        }
                    } else {
                        negativeFunc()
                    }
                }
            }
        }
    }
}
