/*
 * Runs one AuthTask authorization inside a fragment, which gives the task a host whose
 * onActivityResult it receives. newInstance must supply the task and the callback. onCreate starts
 * authorize on the io scheduler and handles the outcome on the main thread. Either way the
 * loading is closed, the callback gets a success or a failure with a LoginException, and the
 * fragment removes itself. mDismissed makes removal happen at most once per attachment.
 */
package com.xd.sdk.account.v2.ui

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.model.toLoginException
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AuthFragment : Fragment() {
    /**
     * Set only by newInstance and not saved in arguments, so an instance re-created by the system
     * reaches onCreate with this null and reports an error.
     */
    private var authRepository: AuthTask? = null
    private var authCallback: ((Result<UnionToken>) -> Unit)? = null
    /**
     * True once removal has started or the fragment has detached; reset on attach.
     */
    private var mDismissed = false

    companion object {
        const val TAG = "AuthFragment"

        fun newInstance(authRepository: AuthTask, authCallback: (Result<UnionToken>) -> Unit): AuthFragment {
            return AuthFragment().apply {
                this.authRepository = authRepository
                this.authCallback = authCallback
            }
        }
    }

    /**
     * Uses the state-loss-tolerant commits so removal does not throw if it runs after the host
     * saved its state; on N and above the removal also executes immediately.
     */
    private fun dismiss() {
        if (mDismissed) return
        mDismissed = true
        // Null when the fragment is not attached; then nothing is removed, yet mDismissed stays
        // true.
        val fm = fragmentManager
        if (fm != null) {
            val ts = fm.beginTransaction()
            ts.remove(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ts.commitNowAllowingStateLoss()
            } else {
                ts.commitAllowingStateLoss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the task, which lets the task finish flows started from this
        // fragment.
        authRepository?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Cleared so an instance that is attached again can still dismiss itself.
        mDismissed = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (authRepository == null) {
            authCallback?.invoke(Result.failure(
                LoginException.UnknownException("Auth Fragment has been created without authRepository")
            ))
            dismiss()
            XDLogger.w("unexpected error, Auth Fragment has been created without authRepository")
            return
        }
        // Both outcomes run on the main thread, since they touch toasts, the callback and fragment
        // transactions.
        authRepository?.authorize(this)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : SingleObserver<UnionToken> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(t: UnionToken) {
                    LoadingManager.dismissLoading()
                    authCallback?.invoke(Result.success(t))
                    dismiss()
                }

                override fun onError(e: Throwable) {
                    LoadingManager.dismissLoading()
                    // A cancel shows the cancel toast. Other errors choose by current
                    // connectivity: offline gives tds_network_error_login, online gives
                    // tds_authorization_failed.
                    if (e is LoginException.CancelException) {
                        ToastUtils.showShort(activity, Res.getStringValue(activity, "tds_authorization_cancel"))
                    } else {
                        val toastRid = if (NetworkUtils.isNetworkAvailable(activity))
                            "tds_authorization_failed" else "tds_network_error_login"
                        ToastUtils.showShort(activity, Res.getStringValue(activity, toastRid))
                    }
                    // Any Throwable is converted, so the callback always receives a
                    // LoginException.
                    authCallback?.invoke(Result.failure(e.toLoginException()))
                    dismiss()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Covers removal by other means, such as the host finishing, without repeating a removal
        // that has already begun.
        if (!mDismissed) {
            mDismissed = true
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Stops any later dismiss from committing a transaction for a detached fragment.
        mDismissed = true
    }
}
