/*
 * Shows a fullscreen dialog that resolves a customer support URL and then hands it off, either to
 * an in-app web page or to SupportDialogManager, before closing itself. Arguments saved by
 * newInstance decide login mode, request path and parameters; initView wires the views, subscribes
 * to the view model's states, then sends the first Get action. If the request fails, the title bar
 * and an error panel appear, and tapping the panel repeats the request with the stored parameters.
 * Loading states drive a shared spinner, and onDestroy tears down both the view model and the
 * state subscription.
 */
package com.xd.sdk.support.ui

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.XDFullscreenDialogFragment
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.support.R
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import com.xd.sdk.support.tap.SupportDialogManager
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams

class XDSupportDialogFragment : XDFullscreenDialogFragment() {

    companion object {
        const val TAG = "XDSupportDialogFragment"

        /**
         * path and params may be null; initView later treats a missing path as an empty string.
         */
        fun newInstance(isLogin: Boolean, path: String?, params: String?): XDSupportDialogFragment {
            return XDSupportDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isLogin", isLogin)
                    putString("path", path)
                    putString("params", params)
                }
            }
        }
    }

    private val mViewModel: SupportViewModel by lazy {
        // Without arguments, isLogin is false and the anonymous endpoint is used.
        SupportViewModel(arguments?.getBoolean("isLogin") ?: false)
    }

    private val disposable = CompositeDisposable()

    private var titleBar: LinearLayout? = null
    private var flTitleBar: FrameLayout? = null
    private var llErrorView: LinearLayout? = null
    /**
     * Kept so that the error panel can retry with the same request.
     */
    private var reqParams: CustomerServiceReqParams? = null

    private fun addViewStateObserver() {
        disposable.add(
            mViewModel.viewStateSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewState ->
                    when (viewState) {
                        is SupportViewState.GetSupportUrlSuccess -> {
                            // The dialog is dismissed even when no activity is attached and
                            // nothing is opened.
                            activity?.let { activity ->
                                if (viewState.isXD) {
                                    WebRequest.openWebPage(
                                        WebParams.newBuilder()
                                            .activity(activity)
                                            .url(viewState.url)
                                            .build()
                                    )
                                } else {
                                    SupportDialogManager.setActivity(activity)
                                    SupportDialogManager.showDialog(viewState.url)
                                }
                            }
                            dismissAllowingStateLoss()
                        }

                        is SupportViewState.GetSupportUrlError -> {
                            XDLogger.e("GetSupportUrlError: ${viewState.error.message}")

                            // Reveals the retry panel together with its title bar.
                            flTitleBar?.visible()
                            llErrorView?.visible()
                        }

                        is SupportViewState.Loading -> {
                            if (viewState.isLoading) {
                                showLoading(activity)
                            } else {
                                LoadingManager.dismissLoading()
                            }
                        }
                    }
                }
        )
    }

    /**
     * The error panel and the title bar container are passed to the base dialog class through
     * these two overrides.
     */
    override fun getContentContainerView(): View? {
        return llErrorView
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_xd_support
    }

    override fun getTitleBarContainerView(): View? {
        return flTitleBar
    }

    override fun initView(view: View) {
        flTitleBar = view.findViewById(R.id.fl_title_bar)
        titleBar = view.findViewById(R.id.title_bar)
        // Only close is offered; the back button is hidden.
        view.findViewById<ImageButton>(com.xd.sdk.common.R.id.iv_back)?.gone()
        view.findViewById<ImageButton>(com.xd.sdk.common.R.id.iv_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(com.xd.sdk.common.R.id.tv_error_tips)?.apply {
            text = Res.getStringValue(activity, "tds_network_error_retry") // 网络错误，请重试
        }

        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                // Hidden before retrying, so a repeated failure shows it again through the error
                // state.
                llErrorView?.gone()
                reqParams?.let {
                    mViewModel.onAction(SupportAction.Get(it))
                }
            }
        }

        // Subscribing before the first action ensures Loading(true) and every later state reach
        // this observer; the subject alone would replay only the latest.
        addViewStateObserver()

        val type = arguments?.getString("path") ?: ""
        val params = CustomerServiceReqParams.fromUserParamsJson(
            type,
            arguments?.getString("params")
        )

        mViewModel.onAction(SupportAction.Get(params))

        reqParams = params
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending request and action subscription before the state subscription is
        // cleared.
        mViewModel.release()
        disposable.clear()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(width, height)
    }
}
