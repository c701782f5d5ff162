/*
 * Shows a checkout dialog for paying in yuan within the app, lets the user pick a payment channel,
 * and hands the choice off to a QR-code flow or a native pay flow. onCreate builds the channel
 * list from the remote config, or falls back to one Alipay entry. initView reads the product and
 * order arguments, binds the views and picks the initial channel. Each size update rebuilds the
 * channel item views for the current orientation. Close, back and confirm all report to the same
 * callback field and then dismiss the dialog.
 */
package com.xd.intl.payment.ui.checkout

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.StringUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.R
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.impl.CNPaymentComponent
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.intl.payment.ui.checkout.model.DisplayType
import com.xd.intl.payment.ui.checkout.model.PaymentMethodDisplayInfo
import com.xd.intl.payment.ui.checkout.model.map2DisplayInfo
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.wallet.XDGPaymentResult

/**
 * 国内应用内原生支付弹窗
 */
class CheckoutDialog : BaseDialogFragment() {
    /**
     * The Bundle keys are used only between newInstance and initView, so they must stay in sync
     * with both.
     */
    companion object {
        const val TAG = "CheckoutDialog"

        // 使用 companion object 内的私有常量
        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"
        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"

        /**
         * The callback is stored on the instance field, not in the arguments Bundle, so only the
         * two Serializable objects travel through the fragment arguments.
         */
        @JvmStatic
        fun newInstance(
            params: PayDetailsParams,
            productSkuInfo: ProductSkuInfo,
            callback: XDGPaymentCallback<Any>?
        ): CheckoutDialog {
            val fragment = CheckoutDialog()
            val args = Bundle()
            args.putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
            args.putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
            fragment.arguments = args
            fragment.setPaymentCallback(callback) // 直接设置回调
            return fragment
        }
    }

    /**
     * Each dp size below is converted to pixels once, on first access, and the value is cached for
     * the life of the fragment.
     */
    private val payChannelSpaceSize: Int by lazy { UIUtils.dp2px(10F) }
    /**
     * The fixed landscape and portrait sizes are the content card's preferred dimensions;
     * adapterDialogHeight clamps one of each pair against the screen size.
     */
    private val landscapeWid: Int by lazy {
        UIUtils.dp2px(530f) // 横向模式宽
    }
    private val landscapeHei: Int by lazy {
        UIUtils.dp2px(343f) // 横向模式高
    }

    private val portraitWid: Int by lazy {
        UIUtils.dp2px(343f) // 竖向模式宽
    }

    private val portraitHei: Int by lazy {
        UIUtils.dp2px(448f) // 竖向模式高
    }

    /**
     * This is the margin kept free between the card and the screen edge when the preferred size
     * does not fit.
     */
    private val spaceSize4Screen: Int by lazy {
        UIUtils.dp2px(16f)
    }

// --- Views ---
    private var llContentContainer: LinearLayout? = null
    private var llPayChannelContainer: LinearLayout? = null // 支付方式容器
    private var ivClose: ImageView? = null // 关闭按钮
    private var tvProductName: TextView? = null // 产品标题
    private var tvPrice: TextView? = null // 价格
    private var btnPayConfirm: Button? = null // 确认支付按钮

    // --- Data ---
    private var productSkuInfo: ProductSkuInfo? = null // 产品信息
    private var payDetailsParams: PayDetailsParams? = null // 支付参数

    /**
     * This holds the channel that performCheckout pays with; it is set in initView and replaced on
     * each item click.
     */
    private var selectedPaymentMethod: PaymentMethodDisplayInfo? = null

    /**
     * Close, back, and both checkout flows report to this callback; when it is null, nothing is
     * reported.
     */
    private var callback: XDGPaymentCallback<Any>? = null

    /**
     * This list is filled in onCreate and only read afterwards, in order, to build the item views.
     */
    private val paymentMethods = mutableListOf<PaymentMethodDisplayInfo>()

    override fun getLayoutResId(): Int {
        return R.layout.dialog_checkout
    }

    override fun initView(view: View) {
        // A missing or wrong-typed argument becomes null here, and the UI then shows an empty name
        // and a price of 0.
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo

        llContentContainer = view.findViewById(R.id.ll_content_container)
        llPayChannelContainer = view.findViewById(R.id.ll_pay_channel_container)
        // 关闭按钮
        view.findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                // Closing reports result code 1 with a cancel message before dismissing, the same
                // result the back button sends.
                callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
                dismissAllowingStateLoss()
            }
            ivClose = this
        }
        // 产品标题
        view.findViewById<TextView>(R.id.tv_product_name_title).apply {
            text = productSkuInfo?.productSkuName ?: ""
            tvProductName = this
        }
        // 价格
        view.findViewById<TextView>(R.id.tv_price).apply {
            text = "¥ ${productSkuInfo?.salePrice ?: 0}"
            tvPrice = this
        }
        // 确认支付按钮
        view.findViewById<Button>(R.id.btn_pay_confirm).apply {
            text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            setOnClickListener { performCheckout() }
            btnPayConfirm = this
        }

        // 设置初始选中状态
        selectedPaymentMethod = paymentMethods.firstOrNull {
            // The remembered last channel wins if it is still offered, otherwise the first entry
            // is used; first() cannot throw because setupPaymentMethods always leaves at least one
            // entry.
            it.displayType.channel == LocalCacheManager.getLastUserSelectedPayType()
        } ?: paymentMethods.first()

        // This runs after the selection is set, because it rebuilds the item views and marks the
        // one equal to selectedPaymentMethod.
        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Rotation is handled in place: the window is resized and the channel items are rebuilt for
     * the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateDialogSizeByOrientation(isLandscape)
    }

    /**
     * In the fragment lifecycle onCreate runs before the view exists, so paymentMethods is already
     * filled when initView picks the selection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化支付方式列表 (基于配置和安装状态)
        setupPaymentMethods()
    }

    /**
     * Back reports the same cancel result as the close button, then lets the base class dismiss.
     */
    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
        super.onDialogBackPressed()
    }

    /**
     * 设置支付回调接口
     * @param callback 支付回调接口
     */
    private fun setPaymentCallback(callback: XDGPaymentCallback<Any>?) {
        this.callback = callback
    }

    /**
     * 初始化支付方式列表
     */
    private fun setupPaymentMethods() {
        // The list is cleared first so that a repeated call does not duplicate entries.
        paymentMethods.clear()

        // 从 XDConfigManager 获取配置的支付方式，并映射到 UI 展示模型
        XDConfigManager.getInstance().paymentMethodConfigs.mapNotNull { config ->
            runCatching {
                // A config that fails to map is logged and dropped; if the activity is gone, every
                // config maps to null and the fallback branch below runs.
                map2DisplayInfo(config, activity ?: return@mapNotNull null)
            }.onFailure { XDLogger.w(it.message) }.getOrNull()
        }.run {
            // An empty result, whether from no config, all entries failing, or no activity,
            // becomes exactly one Alipay entry: native when the Alipay app is detected, otherwise
            // the scan variant.
            if (isEmpty()) {
                // 如果服务器配置为空，根据客户端安装状态决定
                val method = if (activity != null) {
                    if (AlipayApiHelper.isAlipayInstalledNative(activity!!)) {
                        // 如果安装了支付宝，则使用原生支付宝
                        PaymentMethodDisplayInfo("支付宝", R.drawable.icon_alipay, DisplayType.Alipay)
                    } else {
                        // 如果没安装支付宝，使用支付宝扫码
                        PaymentMethodDisplayInfo("支付宝扫码", R.drawable.icon_alipay_scan, DisplayType.AlipayQr, true)
                    }
                } else {
                    // 如果Activity为null，无法检查安装情况，添加支付宝扫码
                    PaymentMethodDisplayInfo("支付宝扫码", R.drawable.icon_alipay_scan, DisplayType.AlipayQr, true)
                }
                // The single fallback entry is what initView's first() relies on.
                paymentMethods.add(method)
            } else {
                // 如果有服务器配置，直接使用
                paymentMethods.addAll(this)
            }
        }
    }

    /**
     * 根据屏幕方向更新弹窗尺寸和布局结构
     * @param isLandscape 是否是横屏
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // 1. 设置弹窗（Window）的大小
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight(isLandscape))
        // 2. 调整关闭按钮的位置 (使用RelativeLayout布局参数)
        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
            // Landscape puts the close button beside the card's top-right corner, and portrait
            // puts it above the card's right edge; the opposite rules are removed first so that
            // the two sets never combine.
            if (isLandscape) {
                removeRule(RelativeLayout.ALIGN_END)
                removeRule(RelativeLayout.ABOVE)
                // 关闭按钮在弹窗右侧，与其顶部对齐
                llContentContainer?.let { parent ->
                    addRule(RelativeLayout.ALIGN_TOP, parent.id)
                    addRule(RelativeLayout.END_OF, parent.id)
                }
            } else {
                removeRule(RelativeLayout.ALIGN_TOP)
                removeRule(RelativeLayout.END_OF)
                // 关闭按钮在弹窗上方，与其右侧对齐
                llContentContainer?.let { parent ->
                    addRule(RelativeLayout.ALIGN_END, parent.id)
                    addRule(RelativeLayout.ABOVE, parent.id)
                }
            }
        }
        // Every size update also rebuilds the channel list, so orientation changes rebuild it as
        // well.
        updatePayChannelView()
    }

    private fun updatePayChannelView() {
        // All children are removed first, because the method recreates the items and spacers from
        // scratch on each call.
        llPayChannelContainer?.removeAllViews()
        val orientation = resources.configuration.orientation
        // 1. 动态改变 LinearLayout 的方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llPayChannelContainer?.orientation = LinearLayout.HORIZONTAL
        } else {
            llPayChannelContainer?.orientation = LinearLayout.VERTICAL
        }

        // 2. 遍历支付方式列表，动态创建 View
        paymentMethods.forEachIndexed { index, info ->
            val inflater = LayoutInflater.from(activity)
            // The parent is passed with attach=false so that the inflated root gets LinearLayout
            // params, which the weight logic below depends on.
            val itemView = inflater.inflate(R.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false)

            // 找到 item 布局中的各个控件并设置数据
            itemView.apply {
                findViewById<ImageView>(R.id.iv_pay_channel_logo)?.setImageResource(info.icon)
                findViewById<TextView>(R.id.tv_pay_channel_name)?.text = info.displayName
                // 根据是否显示推荐标记来设置其可见性
                findViewById<TextView>(R.id.tv_recommend_flag)?.visibility =
                    if (info.isRecommend) View.VISIBLE else View.GONE

                // 设置初始选中状态
                if (info == selectedPaymentMethod) {
                    isSelected = true
                    // The chosen channel is logged once per rebuild for the preselected item, and
                    // again on each click.
                    PaymentLogger.getInstance().setPaymentProcessChooseChannel(info.displayType.channel)
                }

                // 设置点击事件监听器
                setOnClickListener { view ->
                    // 如果已经是选中状态，则不执行任何操作
                    if (view.isSelected) return@setOnClickListener

                    // 1. 更新UI：将所有子项设为未选中状态，然后将当前点击的项设为选中状态
                    llPayChannelContainer?.let { container ->
                        for (i in 0 until container.childCount) {
                            // The loop also visits the Space children, which simply end up
                            // unselected; only the clicked item stays selected.
                            val childView = container.getChildAt(i)
                            // 直接比较视图对象
                            childView.isSelected = childView == view
                        }
                    }

                    // 2. 更新数据模型：用点击的项更新选中变量
                    selectedPaymentMethod = info
                    // 3. 记录日志
                    PaymentLogger.getInstance().setPaymentProcessChooseChannel(info.displayType.channel)
                    PaymentLogger.getInstance().changePayChannel(info.displayType.channel)
                }

                // 在横屏和竖屏方向，调整每个item的布局参数
                val layoutParams = this.layoutParams

                // In landscape the items share the row width equally through width 0 and weight 1;
                // in portrait each item takes the full width with no weight, stacked vertically.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 横屏：等分宽度
                    if (layoutParams is LinearLayout.LayoutParams) {
                        // 设置宽度为0dp，让weight起作用
                        layoutParams.width = 0
                        // 设置权重，使它们平分剩余空间
                        layoutParams.weight = 1f
                    }
                } else {
                    // 竖屏：
                    // 1. 设置宽度为MATCH_PARENT，使其填满父容器的宽度
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // 2. 不使用weight
                    if (layoutParams is LinearLayout.LayoutParams) {
                        layoutParams.weight = 0f
                    }
                }

                // 将创建并配置好的子项视图添加到 llPayChannelContainer 容器中
                llPayChannelContainer?.addView(this)

                // A square Space of payChannelSpaceSize goes between items but not after the last,
                // so n channels give 2n-1 children.
                if (index != paymentMethods.size - 1) {
                    // 插入一个 Space 作为间隔
                    val space = Space(activity)
                    llPayChannelContainer?.addView(
                        space,
                        ViewGroup.LayoutParams(payChannelSpaceSize, payChannelSpaceSize)
                    )
                }
            }
        }
    }

    /**
     * 根据屏幕方向设置弹窗尺寸，忽略传入的宽高
     */
    override fun setupDialogSize(width: Int, height: Int) {
        // The base class's width and height are ignored: the window always spans the full width
        // and uses the orientation-based height.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val dialogHeight = adapterDialogHeight(isLandscape)
        super.setupDialogSize(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dialogHeight
        )
    }

    /**
     * 根据屏幕方向适配弹窗高度
     * @param isLandscape 是否是横屏
     * @return 返回适配后的弹窗高度
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        // Besides returning the window height, this resizes the content card as a side effect;
        // before initView the card is null and only the height is computed.
        return if (isLandscape) {
            val windowWid = landscapeWid
            // Landscape keeps the 530dp width and clamps the height; for example, a 350dp-tall
            // screen gives min(343dp, 334dp), which is 334dp for both card and window.
            val windowHei = landscapeHei.coerceAtMost(UIUtils.getScreenHeight() - spaceSize4Screen)
            llContentContainer?.apply {
                layoutParams = layoutParams?.apply {
                    width = windowWid
                    height = windowHei
                }
            }
            windowHei
        } else {
            // Portrait keeps the 448dp height and clamps the width to the screen width minus 16dp.
            val windowHei = portraitHei
            val windowWid = portraitWid.coerceAtMost(UIUtils.getScreenWidth() - spaceSize4Screen)
            llContentContainer?.apply {
                layoutParams = layoutParams?.apply {
                    width = windowWid
                    height = windowHei
                }
            }
            // The window is made 80dp taller than the card, which leaves room for the close button
            // that portrait places above the card; a 448dp card therefore gets a 528dp window.
            windowHei + UIUtils.dp2px(80f)
        }
    }

    /**
     * 按当前选中的支付方式发起支付
     */
    private fun performCheckout() {
        // Without a selection, the tap does nothing and the dialog stays open.
        val pmd = selectedPaymentMethod ?: return
        // 如果是二维码模式
        if (pmd.useQrCode) {
            // The QR flow gets a channel type built from the entry's payType, while the native
            // flow below gets a pay task from getPayTask; the dialog is dismissed after either
            // call returns.
            CNPaymentComponent.startScanQRCodePaymentProcess(
                activity,
                payDetailsParams,
                productSkuInfo,
                PayChannelTypeBean.generateByPayType(pmd.displayType.payType),
                XDGPurchaseEventParametersBean(
                    payDetailsParams?.gameOrderId,
                    payDetailsParams?.productId,
                    StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                    productSkuInfo?.currency,
                    "1"
                ),
                callback
            )
        } else {
            // 非二维码模式
            val payTask = runCatching { this.getPayTask(pmd) }.getOrNull() ?: return
            TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(
                activity,
                payTask,
                payDetailsParams,
                productSkuInfo,
                callback
            )
        }
        // 发起支付后关闭弹窗
        dismissAllowingStateLoss()
    }

    /**
     * 获取支付任务
     */
    private fun getPayTask(pmd: PaymentMethodDisplayInfo): AbsPayTask {
        // 将 purchaseEventParametersBean 的创建放在这里，因为它在所有 case 中都是通用的
        val purchaseEventParametersBean = ADPurchaseEventParamsBean(
            payDetailsParams?.gameOrderId,
            payDetailsParams?.productId,
            StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
            productSkuInfo?.currency,
            "1",
            productSkuInfo?.productSkuName ?: "",
            pmd.displayType.channel
        )
        // Both Alipay variants map to the Alipay task and both WeChat variants to the WeChat task,
        // so any QR or native distinction for them is made only by performCheckout.
        return when (pmd.displayType) {
            DisplayType.Alipay, DisplayType.AlipayQr -> AlipayTaskImpl().apply {
                setPurchaseEventParametersBean(purchaseEventParametersBean)
            }
            DisplayType.WeChatPay, DisplayType.WeChatPayQr -> WechatPayTaskImpl().apply {
                setPurchaseEventParametersBean(purchaseEventParametersBean)
            }
            DisplayType.CloudQuickPay -> {
                try {
                    // The UnionPay task is looked up at runtime through the ISC service registry
                    // by name, and the result is cast to AbsPayTask.
                    val unionService = IscServiceManager.service("XDPaymentUPPay")
                    val upPayTaskImpl = unionService.method("getUPPayTaskImpl")
                        .call() as AbsPayTask
                    // 对 UPPayTaskImpl 实例进行赋值
                    upPayTaskImpl.setPurchaseEventParametersBean(purchaseEventParametersBean)
                    upPayTaskImpl
                } catch (t: Throwable) {
                    XDLogger.e("CloudQuickPay failed: ${t.message}")
                    ToastUtils.showShort(activity, "支付失败，请稍后再试")
                    // After logging and a toast, the error is rethrown, and performCheckout
                    // returns before the dialog is dismissed.
                    throw t
                }
            }
        }
    }
}
