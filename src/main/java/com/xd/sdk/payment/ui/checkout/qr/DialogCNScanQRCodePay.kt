/*
 * Displays a scan-to-pay QR code for an order, watches the order on the server until it succeeds,
 * fails or times out, and reports the outcome to a caller-supplied callback. newInstance packs the
 * order info, event parameters and trace into the fragment arguments, while the callback is kept
 * only in a field. initView reads those arguments, draws the channel logo, title and QR code, and
 * starts a status poll and an expiry timer that share compositeDisposable. Success dismisses the
 * dialog. Failure, cancel or expiry shows the expired tips and clears both tasks, and onDestroy
 * also clears them. Size and close-button placement follow the orientation through
 * adapterDialogHeight and updateDialogSizeByOrientation.
 */
package com.xd.sdk.payment.ui.checkout.qr

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import com.xd.sdk.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.ScanQRCodePayInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.utils.QRCodeUtils
import com.xd.sdk.payment.wallet.LegacyPaymentResult

import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.Locale
import java.util.concurrent.TimeUnit

class DialogCNScanQRCodePay : BaseDialogFragment() {

    companion object {
        const val TAG = "DialogCNScanQRCodePay"

        /**
         * startOrderExpiredCountDown treats this as milliseconds, so 3 * 60 * 1000 = 180000 gives
         * a three-minute fallback when the order carries no usable expiry.
         */
        private const val DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS = (3 * 60 * 1000).toLong()

        /**
         * Fallback gap in seconds between status queries when the order gives no positive
         * pollingTime.
         */
        private const val DEFAULT_POLLING_TIME_SECONDS = 5

        @JvmStatic
        fun newInstance(
            info: ScanQRCodePayInfo,
            purchaseEventParametersBean: XDGPurchaseEventParametersBean,
            trace: PaymentLogTrace?,
            callback: LegacyPaymentCallback<Any>?
        ): DialogCNScanQRCodePay {
            val dialog = DialogCNScanQRCodePay()
            val arguments = Bundle()
            // These argument keys must match the ones read back in initView.
            arguments.putSerializable("info", info)
            arguments.putParcelable("purchaseEventParametersBean", purchaseEventParametersBean)
            arguments.putParcelable("trace", trace)
            dialog.arguments = arguments
            // The callback is not put in the Bundle, so only this instance holds it.
            dialog.callback = callback
            return dialog
        }
    }

    private var callback: LegacyPaymentCallback<Any>? = null

    private var ivClose: ImageView? = null
    private var llContentContainer: LinearLayout? = null
    private var llTitleContainer: LinearLayout? = null
    private var ivPayQrCode: ImageView? = null
    private var llOrderExpiredTips: LinearLayout? = null

    /**
     * Each dp size is converted on first access and then reused.
     */
    private val qrCodeBitmapSize by lazy { UIUtils.dp2px(180f) }

    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }

    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    private val portraitHei by lazy { UIUtils.dp2px(448f) }

    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }
    private val portraitTitlePaddingTop by lazy { UIUtils.dp2px(24f) }

    private var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null

    /**
     * Sizes the content container and returns the window height. In landscape, width stays 530dp
     * and height is capped at screen height minus 16dp, so a 300dp-tall screen gives 284dp. In
     * portrait, height stays 448dp and width is capped at screen width minus 16dp, so a 320dp-wide
     * screen gives 304dp, and the returned height adds 80dp. Before initView binds
     * llContentContainer, only the height is computed.
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        return if (isLandscape) {
            val w = landscapeWid
            val h = landscapeHei.coerceAtMost(UIUtils.getScreenHeight() - spaceSize4Screen)
            llContentContainer?.run {
                layoutParams = layoutParams?.apply {
                    width = w
                    height = h
                }
            }
            h
        } else {
            val h = portraitHei
            val w = portraitWid.coerceAtMost(UIUtils.getScreenWidth() - spaceSize4Screen)
            llContentContainer?.run {
                layoutParams = layoutParams?.apply {
                    width = w
                    height = h
                }
            }
            // content height plus room for the close button above it
            h + UIUtils.dp2px(80f)
        }
    }

    /**
     * With a positive amount, builds the formatted sentence and styles the amount with a colour
     * and a 16dp size. Otherwise it returns a fixed sentence with no amount. payType "Alipay" and
     * "CloudQuickPay" pick their own channel names, and any other value falls back to the third
     * name, matching the logo choice in initView.
     */
    private fun getOpenScanPayTitleText(pay: ScanQRCodePayInfo): CharSequence {
        return if (pay.amount > 0) {
            val amount = pay.amount.toString()
            val titleTxt = String.format(
                Locale.CHINA,
                "支付金额%s元，打开%s扫一扫完成支付",
                amount,
                when {
                    "Alipay" == pay.payType -> "支付宝"
                    "CloudQuickPay" == pay.payType -> "银联云闪付"
                    else -> "微信"
                }
            )
            val spanTitleTxt = SpannableString(titleTxt)
            // The amount is found by its first occurrence, which comes right after the fixed
            // prefix. For example, an amount printed as 6 gives index1 = 4 and index2 = 5.
            val index1 = titleTxt.indexOf(amount)
            val index2 = index1 + amount.length
            // Skips styling if the amount text is not found or is empty.
            if (index1 >= 0 && index1 < index2) {
                spanTitleTxt.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_222222)),
                    index1,
                    index2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spanTitleTxt.setSpan(
                    AbsoluteSizeSpan(UIUtils.dp2px(16f)),
                    index1,
                    index2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spanTitleTxt
        } else {
            when {
                "Alipay" == pay.payType -> {
                    "打开支付宝扫一扫完成支付"
                }
                "CloudQuickPay" == pay.payType -> {
                    "打开银联云闪付扫一扫完成支付"
                }
                else -> {
                    "打开微信扫一扫完成支付"
                }
            }
        }
    }

    /**
     * Clearing the shared container stops the expiry timer and any pending query as well as the
     * poll.
     */
    private fun orderInvalid() {
        llOrderExpiredTips?.visibility = View.VISIBLE
        stopPolling()
    }

    /**
     * Fires once after orderExpiredTime milliseconds. The result is observed on the main thread
     * because orderInvalid changes a view.
     */
    private fun startOrderExpiredCountDown(orderExpiredTime: Long) {
        val disposable = Observable.timer(orderExpiredTime, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                orderInvalid()
            }
        compositeDisposable.add(disposable)
    }

    /**
     * Holds both the poll and the expiry timer so that one clear stops them together.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    private var trace : PaymentLogTrace? = null

    private fun startQueryScanQRCodePayOrderStatusPolling(
        pollingTime: Int,
        tradeNo: String
    ) {
        // The first query runs after one full interval, not immediately, and then repeats every
        // pollingTime seconds.
        val pollingDisposable = Observable.interval(
            pollingTime.toLong(),
            pollingTime.toLong(),
            TimeUnit.SECONDS
        )
            .flatMap {
                // Turning each query error into an empty result keeps the interval alive. An error
                // reaching the outer stream would end polling.
                PaymentApiManager.queryOrderStatus(tradeNo)
                    .onErrorResumeNext(Observable.empty())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    if (data.isSuccess()) {
                        // Only success reports back and closes the dialog. Any status that is not
                        // success, failure or cancel leaves the poll running.
                        // purchaseEventParametersBean is assigned in initView after polling
                        // starts, but the first tick comes at least one second later.
                        callback?.onPaymentCallbackReal(
                            LegacyPaymentResult(
                                60000,
                                "pay success"
                            ),

                            purchaseEventParametersBean
                        )
                        dismissAllowingStateLoss()
                    } else if (data.isFailure() || data.isCancel()) {
                        // Failure and cancel are handled like expiry: the tips are shown, the
                        // tasks stop, and no callback is sent.
                        orderInvalid()
                    }

                }, {
                    // query errors are ignored
                }
            )
        compositeDisposable.add(pollingDisposable)
    }

    /**
     * clear() disposes the current tasks and leaves the container usable for new ones.
     */
    private fun stopPolling() {
        compositeDisposable.clear()
    }

    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // The window width fills the screen. The height comes from adapterDialogHeight, which also
        // resizes the content container.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight(isLandscape))

        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.run {
            // Landscape pins the close button beside the container's top edge, and portrait pins
            // it above the container at its end edge. The other orientation's rules are removed
            // first because RelativeLayout keeps earlier rules. If the container is missing, the
            // old rules are still removed but no new ones are added.
            if (isLandscape) {
                removeRule(RelativeLayout.ALIGN_END)
                removeRule(RelativeLayout.ABOVE)
                val contentContainerId = llContentContainer?.id ?: return@run
                addRule(RelativeLayout.ALIGN_TOP, contentContainerId)
                addRule(RelativeLayout.END_OF, contentContainerId)
            } else {
                removeRule(RelativeLayout.ALIGN_TOP)
                removeRule(RelativeLayout.END_OF)
                val contentContainerId = llContentContainer?.id ?: return@run
                addRule(RelativeLayout.ALIGN_END, contentContainerId)
                addRule(RelativeLayout.ABOVE, contentContainerId)
            }
        }

        llTitleContainer?.run {
            // Portrait gives the title 24dp of top padding, and landscape gives none.
            setPadding(0, if (isLandscape) 0 else portraitTitlePaddingTop, 0, 0)
        }

    }

    override fun getLayoutResId(): Int {
        return com.xd.sdk.payment.R.layout.dialog_cn_scan_qr_code_pay
    }

    override fun initView(view: View) {
        ivClose = view.findViewById(com.xd.sdk.payment.R.id.iv_close)
        llContentContainer = view.findViewById(com.xd.sdk.payment.R.id.ll_content_container)
        llTitleContainer = view.findViewById(com.xd.sdk.payment.R.id.ll_title_container)
        ivPayQrCode = view.findViewById(com.xd.sdk.payment.R.id.iv_pay_qr_code)
        llOrderExpiredTips = view.findViewById(com.xd.sdk.payment.R.id.ll_order_expired_tips)
        // Both views must exist in the layout, or this line throws.
        val ivPayChannelLogo = view.findViewById<ImageView>(com.xd.sdk.payment.R.id.iv_pay_channel_logo)!!
        val tvOpenScanPayTitle = view.findViewById<TextView>(com.xd.sdk.payment.R.id.tv_open_scan_pay_title)!!

        ivClose?.setOnClickListener {
            // Closing reports the cancel result with no event parameters, then dismisses the
            // dialog; onDestroy then stops the tasks.
            callback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                60010,"user cancel"),
                null
            )
            dismissAllowingStateLoss()
        }

        // If "info" is absent or of another type, the whole block is skipped: no logo, title, QR
        // code, polling or countdown.
        val data = arguments?.getSerializable("info") as? ScanQRCodePayInfo
        (data)?.run {
            if ("Alipay" == payType) {
                ivPayChannelLogo.setImageResource(com.xd.sdk.payment.R.drawable.icon_alipay)
            } else if ("CloudQuickPay" == payType) {
                ivPayChannelLogo.setImageResource(com.xd.sdk.payment.R.drawable.icon_union_pay)
            } else {
                ivPayChannelLogo.setImageResource(com.xd.sdk.payment.R.drawable.icon_wxpay)
            }

            tvOpenScanPayTitle.text = getOpenScanPayTitleText(this)

            val bitmap = QRCodeUtils.generateQRCode4CNPay(payUrl, qrCodeBitmapSize, qrCodeBitmapSize)
            // When generation returns null, the image view keeps whatever the layout set.
            if (bitmap != null) {
                ivPayQrCode?.setImageBitmap(bitmap)
            }

            // A null or non-positive pollingTime falls back to the default, which also keeps the
            // interval period above zero.
            val queryPolingTime = pollingTime?.takeIf { pollingTime ->
                pollingTime > 0
            } ?: DEFAULT_POLLING_TIME_SECONDS
            startQueryScanQRCodePayOrderStatusPolling(queryPolingTime, tradeNo)

            // Remaining time is timeExpire minus nowTime, each counted as 0 when null or not
            // positive. For example, 1000300000 minus 1000000000 gives 300000 ms. A missing
            // nowTime makes the whole timeExpire the countdown. A result of zero or less uses the
            // default.
            val orderTimeExpire = (timeExpire?.takeIf {
                it > 0
            } ?: 0L) - (nowTime?.takeIf {
                it > 0
            } ?: 0L)
            startOrderExpiredCountDown(
                orderTimeExpire.takeIf {
                    it > 0
                } ?: DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS
            )
        }

        purchaseEventParametersBean = arguments?.getParcelable("purchaseEventParametersBean")

        trace = arguments?.getParcelable("trace")

        // Applies the size and close-button layout for the orientation at creation time.
        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        // Runs after trace is read, so the page event receives it.
        PaymentLogger.callPaymentPage(trace)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the layout when the orientation changes while this instance stays alive.
        updateDialogSizeByOrientation( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the poll and timer so that no callback or view update arrives after the dialog
        // is gone.
        stopPolling()
    }

    override fun onDialogBackPressed() {
        // A back press reports the same cancel result as the close button before the base handling
        // runs.
        callback?.onPaymentCallbackReal(
            LegacyPaymentResult(
            60010,
            "user cancel"),
            null
        )
        super.onDialogBackPressed()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // Ignores the passed size: width always fills the screen, and height follows
        // adapterDialogHeight for the current orientation.
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight( resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE))
    }

}
