/*
 * Presents a checkout dialog for one product. It builds the list of payment methods from the
 * payment configuration, or from an Alipay/WeChat fallback, then shows the product name and price,
 * lets the user pick a method and starts the payment. Product, params and trace arrive through the
 * arguments bundle built in newInstance, while the result callback is kept in a field. onCreate
 * fills paymentMethods before initView reads it to choose the first selection. Orientation drives
 * sizing through adapterDialogHeight, and confirming sends QR-code methods to the scan flow and
 * the others to a native pay task from getPayTask.
 */
package com.xd.sdk.payment.ui.checkout

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.StringUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.payment.R as R_2
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.impl.CNPaymentComponent
import com.xd.sdk.payment.impl.TDSGlobalPaymentComponent
import com.xd.sdk.payment.impl.alipay.AlipayTaskImpl
import com.xd.sdk.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.sdk.payment.ui.checkout.model.DisplayType
import com.xd.sdk.payment.ui.checkout.model.PaymentMethodDisplayInfo
import com.xd.sdk.payment.ui.checkout.model.map2DisplayInfo
import com.xd.sdk.payment.utils.AlipayApiHelper
import com.xd.sdk.payment.wallet.LegacyPaymentResult

/**
 * 支付对话框
 */
class CheckoutDialog : BaseDialogFragment() {

    /**
     * Both are read from the arguments bundle in initView and either may be null; the UI then
     * shows an empty name and a price of 0.
     */
    private var payDetailsParams: PayDetailsParams? = null
    private var productSkuInfo: ProductSkuInfo? = null

    /**
     * The trace arrives as a Parcelable, and its paymentType and paymentChannel are kept in step
     * with the selected method.
     */
    private var trace: PaymentLogTrace? = null

    private var ivClose: ImageView? = null

    private var tvProductName: TextView? = null
    private var tvPrice: TextView? = null

    private var llContentContainer: LinearLayout? = null
    private var llPayChannelContainer: LinearLayout? = null

    private var btnPayConfirm: Button? = null

    /**
     * Set in initView to the last-used pay type or the first entry, and changed only by tapping a
     * channel row. performCheckout does nothing while this is null.
     */
    private var selectedPaymentMethod: PaymentMethodDisplayInfo? = null

    /**
     * Held only in this field and not in the arguments bundle, so an instance rebuilt from its
     * arguments alone has no callback, and every callback?. call is then skipped.
     */
    private var callback: LegacyPaymentCallback<Any>? = null

    /**
     * Filled by setupPaymentMethods and never left empty, because an empty mapped list is replaced
     * by two fallback entries.
     */
    private val paymentMethods: MutableList<PaymentMethodDisplayInfo> = mutableListOf()

    /**
     * 支付通道view的间隔view
     */
    private val payChannelSpaceSize by lazy { UIUtils.dp2px(10f) }

    /**
     * 横屏内容容器宽度
     */
    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    /**
     * Landscape height limit, which adapterDialogHeight lowers to the screen height minus
     * spaceSize4Screen when the screen is shorter.
     */
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }

    /**
     * 竖屏内容容器宽度
     */
    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    /**
     * Portrait height is used as is; only the portrait width is capped to the screen.
     */
    private val portraitHei by lazy { UIUtils.dp2px(448f) }

    /**
     * Margin kept from the screen edge when capping the landscape height or the portrait width.
     */
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }

    override fun getLayoutResId(): Int = R_2.layout.dialog_checkout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, which calls paymentMethods.first() and needs the list filled.
        setupPaymentMethods()
    }

    override fun initView(view: View) {
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo
        trace = arguments?.getParcelable(EXTRA_TRACE)

        llContentContainer = view.findViewById(R_2.id.ll_content_container)
        llPayChannelContainer = view.findViewById(R_2.id.ll_pay_channel_container)
        // Closing sends code 60010 "user cancel" to the callback before dismissing, the same
        // result that onDialogBackPressed sends.
        ivClose = view.findViewById<ImageView>(R_2.id.iv_close)?.apply {
            setOnClickListener {
                callback?.onPaymentCallbackReal(
                    LegacyPaymentResult(
                        60010,
                        "user cancel"
                    ), null
                )
                dismissAllowingStateLoss()
            }
        }
        tvProductName = view.findViewById<TextView>(R_2.id.tv_product_name_title)?.apply {
            text = productSkuInfo?.productSkuName ?: ""
        }
        tvPrice = view.findViewById<TextView>(R_2.id.tv_price)?.apply {
            // A null salePrice shows as "¥ 0", and the confirm button below uses the same
            // fallback.
            text = "¥ ${productSkuInfo?.salePrice ?: 0}"
        }

        btnPayConfirm = view.findViewById<Button>(R_2.id.btn_pay_confirm)?.apply {
            text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            setOnClickListener {
                performCheckout()
            }
        }

        // Compares each entry's pay type with the last one the user chose. If none matches, it
        // takes the first entry, which always exists because setupPaymentMethods never leaves the
        // list empty.
        selectedPaymentMethod = paymentMethods.find {
            it.displayType.payType == LocalCacheManager.getLastUserSelectedPayType()
        } ?: paymentMethods.first()

        // 根据屏幕方向修改弹窗宽高
        val isCurrentScreenLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Sizes the window and the content, places the close button and builds the channel rows.
        // It must follow the findViewById calls above because it uses those views.
        updateDialogSizeByOrientation(isCurrentScreenLandscape)
    }

    /**
     * Ignores the given width and height. The width is always MATCH_PARENT and the height comes
     * from adapterDialogHeight, which also resizes the content container as a side effect.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        // 根据屏幕方向修改弹窗宽高
        val isCurrentScreenLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        super.setupDialogSize(
            WindowManager.LayoutParams.MATCH_PARENT,
            adapterDialogHeight(isCurrentScreenLandscape)
        )
    }

    /**
     * 适配弹窗高度
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        // Returns the window height and, as a side effect, sets the content container's size.
        // Example, portrait on a 360dp-wide screen: width = min(343, 360-16) = 343dp, height
        // 448dp, returned 448+80 = 528dp.
        val targetWid: Int
        val targetHei: Int
        if (isLandscape) {
            targetWid = landscapeWid

            // Landscape caps the height instead. On a screen 320dp tall, min(343, 320-16) gives
            // 304dp; on a 400dp screen, 343dp stays.
            targetHei = landscapeHei.coerceAtMost(UIUtils.getScreenHeight() - spaceSize4Screen)
            // 设置布局容器宽高
            llContentContainer?.layoutParams = llContentContainer?.layoutParams?.apply {
                width = targetWid
                height = targetHei
            }
        } else {
            // 竖屏
            targetWid = portraitWid.coerceAtMost(UIUtils.getScreenWidth() - spaceSize4Screen)

            targetHei = portraitHei
            // 设置布局容器宽高
            llContentContainer?.layoutParams = llContentContainer?.layoutParams?.apply {
                width = targetWid
                height = targetHei
            }
        }

        // 竖屏时弹窗高度在内容高度之外再加 80dp
        return if (isLandscape) targetHei else targetHei + UIUtils.dp2px(80f)
    }

    private fun performCheckout() {
        selectedPaymentMethod?.let { paymentMethod ->
            if (paymentMethod.useQrCode) {
                // 扫码
                CNPaymentComponent.startScanQRCodePaymentProcess(
                    activity,
                    payDetailsParams,
                    productSkuInfo,
                    PayChannelTypeBean.generateByPayType(paymentMethod.displayType.payType),
                    XDGPurchaseEventParametersBean(
                        payDetailsParams?.gameOrderId,
                        payDetailsParams?.productId,
                        StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                        productSkuInfo?.currency,
                        "1"
                    ),
                    trace,
                    callback
                )
            } else {
                // 拉起支付

                // 创建支付任务
                val payTask = runCatching { getPayTask(paymentMethod) }.getOrElse { return }

                // Hands over the task together with the same params, sku info, trace and callback
                // that the QR path receives.
                TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(
                    activity,
                    payTask,
                    payDetailsParams,
                    productSkuInfo,
                    trace,
                    callback
                )
            }

            // Reached only if creating the pay task succeeded. If the CloudQuickPay task fails
            // after its toast, this dismiss is skipped and the dialog stays open.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Builds an ADPurchaseEventParamsBean from the order, product and sku fields plus the method's
     * channel, then picks a task by display type. The Qr types map to the same task classes as
     * their app variants, because performCheckout has already chosen the flow by useQrCode.
     */
    private fun getPayTask(paymentMethodDisplayInfo: PaymentMethodDisplayInfo): AbsPayTask {
        val purchaseEventParametersBean = ADPurchaseEventParamsBean(
            payDetailsParams?.gameOrderId,
            payDetailsParams?.productId,
            StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
            productSkuInfo?.currency,
            "1",
            productSkuInfo?.productSkuName ?: "",
            paymentMethodDisplayInfo.displayType.channel
        )
        return when (paymentMethodDisplayInfo.displayType) {
            DisplayType.Alipay, DisplayType.AlipayQr -> {
                AlipayTaskImpl().also {
                    it.purchaseEventParametersBean = purchaseEventParametersBean
                }
            }

            DisplayType.WeChatPay, DisplayType.WeChatPayQr -> {
                WechatPayTaskImpl()
                    .also { it.purchaseEventParametersBean = purchaseEventParametersBean }
            }

            // Gets the task by calling getUPPayTaskImpl on the "XDPaymentCN" service through
            // IscServiceManager. Any failure, including a result that is not an AbsPayTask, is
            // logged and shown as a toast, then rethrown to the caller.
            DisplayType.CloudQuickPay -> {
                // 使用银联支付
                runCatching {
                    (IscServiceManager.getService("XDPaymentCN")
                        .getMethod("getUPPayTaskImpl")
                        .call() as AbsPayTask)
                        .also {
                            it.purchaseEventParametersBean = purchaseEventParametersBean
                        }
                }
                    .onFailure {
                        XDLogger.e("CloudQuickPay failed: ${it.message}")
                        ToastUtils.showShort(activity, "支付失败，请稍后再试")
                    }
                    .getOrThrow()
            }
        }
    }

    /**
     * Sends the same 60010 cancel result as the close button, before the base class handles the
     * back press.
     */
    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(
            LegacyPaymentResult(
                60010,
                "user cancel"
            ), null
        )
        super.onDialogBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 根据屏幕方向修改弹窗宽高
        val isCurrentScreenLandscape =
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Recomputes the size, the close-button placement and the channel rows for the new
        // orientation.
        updateDialogSizeByOrientation(isCurrentScreenLandscape)
    }

    /**
     * 根据屏幕方向修改弹窗布局
     *
     * @param isLandscape 是否横屏
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // The width is always MATCH_PARENT; only the height changes with orientation.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            adapterDialogHeight(isLandscape)
        )
        // Applied only when the close button sits in a RelativeLayout; otherwise its position is
        // left as it is.
        val layoutParams = ivClose?.layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            // Landscape puts the close button at the end of the content container, aligned with
            // its top. The other orientation's rules are removed first, so the two sets never mix.
            if (isLandscape) {
                // 横屏
                layoutParams.removeRule(RelativeLayout.ALIGN_END)
                layoutParams.removeRule(RelativeLayout.ABOVE)
                llContentContainer?.apply {
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, id)
                    layoutParams.addRule(RelativeLayout.END_OF, id)
                }
            } else {
                // 竖屏
                layoutParams.removeRule(RelativeLayout.ALIGN_TOP)
                layoutParams.removeRule(RelativeLayout.END_OF)
                llContentContainer?.apply {
                    layoutParams.addRule(RelativeLayout.ALIGN_END, id)
                    layoutParams.addRule(RelativeLayout.ABOVE, id)
                }

            }
        }

        // 更新渠道item样式
        updatePayChannelView()
    }

    /**
     * Rebuilds every row from scratch on each call. The selection carries over because it lives in
     * selectedPaymentMethod rather than in the old views.
     */
    private fun updatePayChannelView() {
        llPayChannelContainer?.removeAllViews()
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏，布局排列改为横向
            llPayChannelContainer?.orientation = LinearLayout.HORIZONTAL
        } else {
            llPayChannelContainer?.orientation = LinearLayout.VERTICAL
        }
        for (i in paymentMethods.indices) {
            val payMethod = paymentMethods[i]
            val inflate: View = LayoutInflater.from(activity).inflate(
                R_2.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false
            )
            inflate.findViewById<ImageView>(R_2.id.iv_pay_channel_logo)
                ?.setImageResource(payMethod.icon)
            inflate.findViewById<TextView>(R_2.id.tv_pay_channel_name)?.text =
                payMethod.displayName
            val tvRecommendFlag = inflate.findViewById<TextView>(R_2.id.tv_recommend_flag)
            tvRecommendFlag?.visibility = if (payMethod.isRecommend) View.VISIBLE else View.GONE
            // Marks the row of the current selection and copies its channel into the trace, so the
            // trace matches the selection before any tap.
            if (payMethod == selectedPaymentMethod) {
                inflate.isSelected = true
                trace?.paymentType = payMethod.displayType.channel
                trace?.paymentChannel = payMethod.displayType.channel
            }
            inflate.setOnClickListener {
                // 切换选中状态
                if (!inflate.isSelected) {
                    // The loop covers every child, Space views included, and leaves only the
                    // tapped row selected. Tapping the row that is already selected does nothing
                    // and logs no channel change.
                    llPayChannelContainer?.let { container ->
                        for (j in 0 until container.childCount) {
                            val child = container.getChildAt(j)
                            child.isSelected = (child == inflate)
                        }
                    }
                    selectedPaymentMethod = payMethod

                    trace?.paymentType = payMethod.displayType.channel
                    trace?.paymentChannel = payMethod.displayType.channel

                    PaymentLogger.changePayChannel(
                        trace,
                        payMethod.displayType.channel
                    )
                }
            }

            // In landscape each row gets width 0 and weight 1, so the rows share the width
            // equally. In portrait each row is full width with no weight.
            val childLayoutParams = inflate.layoutParams
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏，布局排列改为横向
                if (childLayoutParams is LinearLayout.LayoutParams) {
                    childLayoutParams.width = 0
                    childLayoutParams.weight = 1f
                }
            } else {
                // 竖屏
                childLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                if (childLayoutParams is LinearLayout.LayoutParams) {
                    childLayoutParams.weight = 0f
                }
            }

            llPayChannelContainer?.addView(
                inflate
            )
            // A square Space of payChannelSpaceSize goes only between rows. With three methods,
            // the container holds row, space, row, space, row.
            if (i != paymentMethods.size - 1) {
                llPayChannelContainer?.addView(
                    Space(activity),
                    ViewGroup.LayoutParams(
                        payChannelSpaceSize,
                        payChannelSpaceSize
                    )
                )
            }
        }
    }

    private fun setPaymentCallback(callback: LegacyPaymentCallback<Any>?) {
        this.callback = callback
    }


    /**
     * Maps each configured method to display info using the activity. Entries whose mapping throws
     * are logged and skipped, and with no activity every entry maps to null.
     */
    private fun setupPaymentMethods() {
        paymentMethods.clear()
        val paymentMethodConfig = XDConfigManager.getInstance().paymentMethodConfigs

        paymentMethodConfig
            .mapNotNull { config ->
                // 单个配置转换失败时只记录日志并跳过
                runCatching { activity?.let { config.map2DisplayInfo(it) } }
                    .onFailure { XDLogger.w(it.message) }
                    .getOrNull()
            }
            .run {
                // An empty result triggers a fallback of exactly two entries: the app variant when
                // the app is detected, the scan variant otherwise. With a null activity both
                // checks fail, so both scan variants are used.
                if (isEmpty()) {
                    // 如果没有可用的支付方式，默认显示支付宝和微信
                    // 支付宝
                    this@CheckoutDialog.paymentMethods.add(
                        if (activity?.let { AlipayApiHelper.isAlipayInstalledNative(it) } == true) {
                            PaymentMethodDisplayInfo(
                                "支付宝",
                                R_2.drawable.icon_alipay,
                                DisplayType.Alipay
                            )
                        } else {
                            PaymentMethodDisplayInfo(
                                "支付宝扫码",
                                R_2.drawable.icon_alipay_scan,
                                DisplayType.AlipayQr,
                                true
                            )
                        }
                    )

                    // 微信
                    this@CheckoutDialog.paymentMethods.add(
                        if (activity?.let { WeChatUtils.isWeChatAppInstalled(it) } == true) {
                            PaymentMethodDisplayInfo(
                                "微信支付",
                                R_2.drawable.icon_wxpay,
                                DisplayType.WeChatPay
                            )
                        } else {
                            PaymentMethodDisplayInfo(
                                "微信扫码",
                                R_2.drawable.icon_wechat_scan,
                                DisplayType.WeChatPayQr,
                                true
                            )
                        }
                    )
                } else {
                    this@CheckoutDialog.paymentMethods.addAll(this)
                }
            }
    }

    companion object {

        const val TAG = "CheckoutDialog"

        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"
        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"
        private const val EXTRA_TRACE = "extra_trace"

        /**
         * Product, params and trace go into the arguments bundle for initView to read back, while
         * the callback is set directly on the instance.
         */
        @JvmStatic
        fun newInstance(
            params: PayDetailsParams,
            productSkuInfo: ProductSkuInfo,
            trace: PaymentLogTrace?,
            callback: LegacyPaymentCallback<Any>?
        ): CheckoutDialog {
            val dialog = CheckoutDialog()
            val args = Bundle()
            args.putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
            args.putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
            args.putParcelable(EXTRA_TRACE, trace)
            dialog.arguments = args
            dialog.setPaymentCallback(callback)
            return dialog
        }
    }
}
