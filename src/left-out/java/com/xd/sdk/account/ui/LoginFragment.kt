/*
 * Shows a fixed-size login dialog whose entries come from a LoginEntriesConfig stored in the
 * fragment arguments. Once the view exists, the presenter filters that config and reports back
 * through showSignIn, which places the first two entries as vertical buttons and the rest in a
 * horizontal row. Each button calls presenter.login, and the presenter's result is forwarded to
 * mCallback. The close button and the back key both report a 60010 cancel error. The presenter is
 * attached in onViewCreated and detached in onDestroy, and the button containers are looked up in
 * initView.
 */
package com.xd.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.xd.sdk.account.R
import com.xd.sdk.account.base.AccountContract
import com.xd.sdk.account.entity.LoginEntriesConfig
import com.xd.sdk.account.impl.AccountSignInPresenterImpl
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.CallbackStub
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.image.ImageLoader

class LoginFragment : BaseDialogFragment(), AccountContract.AccountSignInView {

    /**
     * These containers stay null until initView finds them. While they are null, each builder
     * below adds nothing.
     */
    private var llSignInVerContainer: LinearLayout? = null
    private var llSignInHorContainer: LinearLayout? = null
    private var llLogoContainer: LinearLayout? = null

    /**
     * Built lazily on first access. Every result goes to mCallback, but the dialog dismisses only
     * when a user arrives with no error, so a failed login leaves the dialog open for another
     * attempt.
     */
    private val mSignInPresenter by lazy {
        AccountSignInPresenterImpl(activity, object : CallbackStub<XDGUser>() {
            override fun onCallback(xdgUser: XDGUser?, xdgError: XDGError?) {
                mCallback?.onCallback(xdgUser, xdgError)
                if (xdgUser != null && xdgError == null) {
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    companion object {
        const val TAG: String = "LoginFragment"

        /**
         * 创建登录功能容器
         */
        fun newInstance(
            config: LoginEntriesConfig,
            callback: CallbackStub<XDGUser>?
        ): LoginFragment {
            val fragment = LoginFragment()
            val bundle = Bundle()
            // The config travels in the arguments bundle under "LoginEntry", the same key
            // onViewCreated reads back.
            bundle.putParcelable("LoginEntry", config)
            fragment.arguments = bundle
            // The callback is kept in a field, not in the bundle. Every use goes through ?., so a
            // null callback is skipped.
            fragment.setCallback(callback)
            return fragment
        }
    }

    var mCallback: CallbackStub<XDGUser>? = null
    private fun setCallback(callback: CallbackStub<XDGUser>?) {
        mCallback = callback
    }

    override fun dismissSignIn() {
        dismissAllowingStateLoss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_sign_in
    }

    override fun initView(view: View) {
        // Closing reports cancel code 60010 with localized text before dismissing, matching
        // onDialogBackPressed.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            mCallback?.onCallback(
                null,
                XDGError(
                    60010,
                    Res.getStringValue(activity, "tds_authorization_cancel"),
                    "USER CANCELED"
                )
            )
            dismissAllowingStateLoss()
        }
        llSignInVerContainer = view.findViewById(R.id.ll_sign_in_ver_container)
        llSignInHorContainer = view.findViewById(R.id.ll_sign_in_hor_container)
        llLogoContainer = view.findViewById(R.id.ll_logo_container)
        showDistributionLogo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this view from the presenter so it is not left holding a destroyed fragment.
        mSignInPresenter.unAttachView()
    }

    override fun onDialogBackPressed() {
        mCallback?.onCallback(
            null,
            XDGError(
                60010,
                Res.getStringValue(activity, "tds_authorization_cancel"),
                "USER CANCELED"
            )
        )
        super.onDialogBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching must come before filterLoginEntries so the presenter has this view to report
        // the filtered entries to.
        mSignInPresenter.attachView(this)
        // If the config is missing from the arguments, nothing is filtered and no login buttons
        // are added.
        val loginEntry = arguments?.getParcelable<LoginEntriesConfig>("LoginEntry")
        loginEntry?.let {
            mSignInPresenter.filterLoginEntries(it)
        }
    }

    private fun createSignInVerticalButton(loginType: LoginEntryType, isLastIndex: Boolean) {
        llSignInVerContainer?.let {
            it.addView(
                LoginEntriesHelper.createLoginVerView(
                    activity, loginType, isLastIndex
                ) {
                    mSignInPresenter.login(loginType)
                }
            )
        }
    }

    private fun createSignInHorizontalButton(loginType: LoginEntryType) {
        llSignInHorContainer?.let {
            it.addView(
                LoginEntriesHelper.createLoginHorView(activity, loginType) { view ->
                    if (CheckClickHelper.antiShakeClickWithTips()) return@createLoginHorView
                    mSignInPresenter.login(loginType)
                }
            )
        }
    }

    /**
     * The width and height passed in are ignored. The dialog is always 335 x 288 dp, converted to
     * pixels for the current activity.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            Res.dip2px(
                this.activity,
                335f
            ), Res.dip2px(this.activity, 288f)
        )
    }

    override fun showDistributionLogo() {
        // ifEmpty turns an empty logo list into null, so an empty list and a missing config both
        // skip the loop below.
        val gameLogos = XDConfigManager.getInstance().xdConfig?.gameLogos?.run {
            this.ifEmpty {
                null
            }
        }
        // Each logo value becomes a 62 x 14 dp ImageView with 20 dp start and end margins, filled
        // by ImageLoader and appended to the logo row.
        gameLogos?.forEach {
            llLogoContainer?.let { linearLayout ->
                val imageView = ImageView(activity)
                val layoutParams =
                    LinearLayout.LayoutParams(Res.dip2px(activity, 62f), Res.dip2px(activity, 14f))
                layoutParams.marginStart = Res.dip2px(activity, 20f)
                layoutParams.marginEnd = Res.dip2px(activity, 20f)
                imageView.layoutParams = layoutParams
                ImageLoader.get(activity).load(it).into(imageView)
                linearLayout.addView(imageView)
            }
        }
    }

    override fun showSignIn(loginEntryList: MutableList<LoginEntryType>?) {
        loginEntryList?.let {
            if (loginEntryList.isEmpty()) {
                return
            }
            // The horizontal row only shows with more than two entries. With 3 entries, indices 0
            // and 1 become vertical, index 2 goes horizontal, and the row is visible. With 2
            // entries the row is GONE.
            llSignInHorContainer?.visibility = if (loginEntryList.size <= 2) View.GONE else View.VISIBLE
            loginEntryList.forEachIndexed { index, type ->
                if (index < 2) {// 只有前两个才有可能是垂直登录，超过两个为水平登录
                    // index=1 为最后一个垂直按钮
                    val lineBottom = index == 1
                    // isLastIndex is true only at index 1. With a single entry, that lone vertical
                    // button gets false.
                    createSignInVerticalButton(type, lineBottom)
                } else {
                    createSignInHorizontalButton(type)
                }
            }
            return
        }
    }

    override fun showToast(toast: String?) {
        // The toast is shown only when the host activity is non-null and ActivityUtils reports it
        // alive. Otherwise the message is dropped.
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.let {
            ToastUtils.showShort(it, toast)
        }
    }
}
