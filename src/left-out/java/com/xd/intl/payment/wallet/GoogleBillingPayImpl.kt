/*
 * Wraps a billing client connection in RxJava streams for querying products and purchases,
 * starting a purchase, and finishing purchases by acknowledging and consuming them. Every
 * operation starts from connect(), flat-maps the emitted client into a Single.create that bridges
 * exactly one callback, and keeps only the first result through firstOrError. Purchase outcomes
 * arrive separately through onPurchasesUpdated and are forwarded to the subject handed to init.
 * Finishing work is pushed into acknowledgeAndConsumeSubject and handled one action at a time on a
 * private single-thread scheduler. For that reason init must run before
 * acknowledgeOrConsumePurchase, or the PublishSubject drops the actions.
 */
package com.xd.intl.payment.wallet

import android.app.Activity
import android.os.Looper
import android.text.TextUtils
import com.android.billingclient.api.D_2
import com.android.billingclient.api.E_2
import com.android.billingclient.api.G_2
import com.android.billingclient.api.H_2
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.b_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.m_2
import com.android.billingclient.api.n_2
import com.android.billingclient.api.o_2
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.GoogleProductWrapper
import com.xd.intl.payment.entities.PayResult
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.PurchaseUpdateResult
import com.xd.intl.payment.entities.PurchasesResultWrapper
import com.xd.intl.payment.exceptions.PayFlowException
import com.xd.intl.payment.models.ConsumePurchaseAction
import com.xd.intl.payment.models.ConsumePurchaseParams
import com.xd.intl.payment.utils.IncompleteTransactionManager
import com.xd.intl.payment.wallet.flow.BillingClientFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The class passes itself to BillingClientFactory as the first argument, so the same instance that
 * runs the Rx operations also receives onPurchasesUpdated.
 */
class GoogleBillingPayImpl : IBillingPay, D_2 {

    /**
     * Queue of finish-purchase work; both first attempts and retries are pushed here, and a
     * PublishSubject only delivers to subscribers that already exist, so anything sent before init
     * is lost.
     */
    private val acknowledgeAndConsumeSubject: PublishSubject<ConsumePurchaseAction> by lazy {
        PublishSubject.create()
    }
    /**
     * Stays null until init, and until then onPurchasesUpdated emits nothing because every send
     * goes through ?.
     */
    private var updateSubject: PublishSubject<PurchaseUpdateResult>? = null
    /**
     * Holds only the most recently started ack/consume chain, because each new action overwrites
     * it; onBillingServiceDisconnected disposes just this one.
     */
    private var acknowledgeOrConsumeDisposable: Disposable? = null
    /**
     * Built once in init and returned unchanged by connect(), so every operation subscribes to
     * this same chain.
     */
    private val connectionFlowable: Flowable<h_2>

    /**
     * A single executor thread, so action handling and the ack/consume result callbacks never run
     * in parallel with one another.
     */
    private val singleThreadScheduler: Scheduler =
        Schedulers.from(Executors.newSingleThreadExecutor())


    init {
        val billingClientFactory = BillingClientFactory(LifeUtil.getApp().applicationContext)
        // Setup completion needs no action here; a disconnect disposes the current ack/consume
        // chain, so its callbacks are ignored and it can no longer queue a retry.
        val billingClientStateListener = object : IBillingServiceConnectionStateListener {
            override fun onBillingSetupFinished() {

            }

            override fun onBillingServiceDisconnected() {
                acknowledgeOrConsumeDisposable?.dispose()
            }
        }

        // andThen subscribes to the factory Flowable only after the empty Completable completes,
        // and that completion is observed on the main thread, so the factory Flowable is always
        // subscribed from the main thread whichever thread calls connect().
        connectionFlowable = Completable.complete()
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(
                billingClientFactory.createBillingFlowable(
                    this,
                    billingClientStateListener
                )
            )
    }

    /**
     * Builds the error from the same b() and a() pair that the failure logs print, so retry
     * decisions and logs see the same values.
     */
    internal fun exceptionFromResult(billingResult: n_2): PayFlowException {
        return PayFlowException(billingResult.b(), billingResult.a())
    }

    /**
     * Only a b() value of exactly 0 counts as success; every other value, positive or negative,
     * goes to the error branch of the callers.
     */
    internal fun isSuccessResult(billingResult: n_2): Boolean {
        return billingResult.b() == 0
    }

    /**
     * 确认或消耗购买记录，失败时延迟重试：
     * 1. 如果当前的订单记录已经 acknowledged，直接进行消耗。
     * 2. 如果当前的订单记录未 acknowledged，先确认，再消耗。
     * ack 和消耗操作在单线程调度器上串行执行。
     */
    private fun listen2AcknowledgeAndConsumePurchase() {

        // The lambda gets either an action or an error e; only actions that carry params start
        // work.
        acknowledgeAndConsumeSubject.observeOn(singleThreadScheduler).subscribe(AbstractSubscriber { action, e ->
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.i("----ack & consume finished---- thread_id:" + Thread.currentThread().id)
            }
            val params = action.params

            if (params != null) {
                val xdOrderId = params.xdOrderId
                val delay = action.delay

                // Picks a one-step or two-step Single; in the two-step case consume runs only if
                // acknowledge emitted success, so an ack failure skips consume and goes straight
                // to the error handler.
                val flow = if (params.isAcknowledged) {
                    // 如果是已经确认过的记录，直接进行消耗
                    consumePurchase(xdOrderId, params.purchaseToken)
                } else {
                    // 如果没有确认过，则首先进行 ack，然后消耗
                    acknowledgePurchase(xdOrderId, params.purchaseToken).flatMap {
                        consumePurchase(xdOrderId, params.purchaseToken)
                    }
                }.delaySubscription(delay.toLong(), TimeUnit.SECONDS)
                    .observeOn(singleThreadScheduler)

                // The calls start only after action.delay in seconds: 0 for a first attempt and 5
                // for a retry. The result is then observed back on the single-thread scheduler, so
                // both handlers run on that thread.
                acknowledgeOrConsumeDisposable = flow.subscribe({
                    // The transaction is cleared only after consume succeeds; an ack that succeeds
                    // but a consume that fails leaves it recorded.
                    IncompleteTransactionManager.getInstance()
                        .removeTransaction(params.productId)
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.i("----ack & consume success---- thread_id:" + Thread.currentThread().id)
                        XDLogger.i("is main thread:" + (Looper.getMainLooper().thread == Thread.currentThread()))
                    }
                    PaymentLogger.getInstance().consumePurchaseSuccess(
                        params.productId, xdOrderId, params.billingOrderId
                    )
                }, { throwable ->
                    XDLogger.e("----ack & consume fail---- : ${throwable.message}")

                    // 结果码为 8 或 5 时不再重试
                    if (throwable is PayFlowException
                        && throwable.resultCode != 8
                        && throwable.resultCode != 5
                    ) {
                        // A retry re-enters the queue with delay 5 and the same params,
                        // isAcknowledged included. Example: an ack fails with resultCode 6, a new
                        // action with delay 5 is sent, and this repeats for each later
                        // PayFlowException whose code is not 8 or 5. An XDGError from an empty
                        // token is not a PayFlowException, so it is never retried.
                        acknowledgeAndConsumeSubject.onNext(
                            ConsumePurchaseAction(
                                params, 5
                            )
                        )
                    }
                    // The failure is logged for every failed attempt, including the ones that also
                    // queued a retry.
                    PaymentLogger.getInstance().consumePurchaseFailed(
                        params.productId, xdOrderId,
                        params.billingOrderId, throwable.message
                    )
                })
            } else {
                // Reached when the subscriber gets an error, or an action whose params is null;
                // both branches log the failure.
                XDLogger.e("----ack & consume finished---- fail:" + e?.message)
                PaymentLogger.getInstance().consumePurchaseFailed("", "", "", e?.message ?: "unknown error.")
            }
        })
    }

    /**
     * 购买状态为 PURCHASED 时，提交确认和消耗任务
     */
    override fun acknowledgeOrConsumePurchase(consumePurchaseParams: ConsumePurchaseParams) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("consumePurchaseInBackground: token = " + consumePurchaseParams.purchaseToken + ", purchase state:" + consumePurchaseParams.purchaseState)
        }
        // A null productId is logged as "-1" so the tracker always gets a non-null id.
        PaymentLogger.getInstance().startConsumePurchase(
            if (consumePurchaseParams.productId == null) "-1" else consumePurchaseParams.productId,
            consumePurchaseParams.xdOrderId,
            consumePurchaseParams.billingOrderId
        )
        try {
            // 1 即 PURCHASED
            if (consumePurchaseParams.purchaseState == 1) {
                XDLogger.i("consumePurchaseInBackground 111")
                // Delay 0 marks a first attempt; the subscriber's observeOn hands the work to the
                // single thread, so this call returns at once.
                acknowledgeAndConsumeSubject.onNext(ConsumePurchaseAction(consumePurchaseParams, 0))
            } else {
                // Any other purchase state is only logged as a failure; nothing is acknowledged,
                // consumed or retried.
                PaymentLogger.getInstance().consumePurchaseFailed(
                    if (consumePurchaseParams.productId != null) consumePurchaseParams.productId else "-1",
                    consumePurchaseParams.xdOrderId,
                    consumePurchaseParams.billingOrderId,
                    "purchase state is not PURCHASED, value is " + consumePurchaseParams.purchaseState
                )
            }
        } catch (e: Exception) {
            XDLogger.w("acknowledgeOrConsumePurchase error: $e")
            // The catch logs the same fixed message and blank ids whatever the exception was.
            PaymentLogger.getInstance().consumePurchaseFailed(
                "", "", "", "consume purchase error due to purchase is null"
            )
        }
    }

    override fun acknowledgePurchase(xdOrderId: String?, purchaseToken: String?): Single<String> {
        // TextUtils.isEmpty treats both null and "" as missing, so either one returns the XDGError
        // 9999 Single without touching the connection.
        val valuePurchaseToken: String? = if (TextUtils.isEmpty(purchaseToken)) null else purchaseToken
        if (valuePurchaseToken != null) {
            return connect().flatMapSingle { billingClient ->
                Single.create { emitter ->
                    val acknowledgePurchaseParams = b_2
                        .b()
                        .b(valuePurchaseToken)
                        .a()
                    // The acknowledge parameters carry only the token; the Single emits that same
                    // token on success.
                    billingClient.a(acknowledgePurchaseParams
                    ) { billingResult: n_2 ->
                        if (emitter.isDisposed) {
                            XDLogger.w("acknowledgePurchase task has disposed")
                            return@a
                        }
                        if (isSuccessResult(billingResult)) {
                            XDLogger.i("acknowledgePurchase onAcknowledgePurchaseResponse success")
                            emitter.onSuccess(valuePurchaseToken)
                        } else {
                            XDLogger.e("acknowledgePurchase onAcknowledgePurchaseResponse fail: code=" + billingResult.b() + ", debugMsg=" + billingResult.a())
                            emitter.onError(exceptionFromResult(billingResult))
                        }
                    }
                }
            }.firstOrError()
        }
        return Single.error(XDGError(9999, "acknowledgePurchase param: 'purchase' is null, please check."))
    }

    override fun connect(): Flowable<h_2> {
        return connectionFlowable
    }

    /**
     * Mirrors acknowledgePurchase, with the same empty-token guard, error code 9999 and disposal
     * check.
     */
    override fun consumePurchase(xdOrderId: String?, purchaseToken: String?): Single<String> {
        val valuePurchaseToken = if (TextUtils.isEmpty(purchaseToken)) null else purchaseToken
        if (valuePurchaseToken != null) {
            return connect().flatMapSingle { billingClient ->
                Single.create { emitter ->
                    val consumeParams = o_2
                        .b()
                        .b(valuePurchaseToken)
                        .a()
                    // Unlike acknowledge, success emits the token handed back by the callback, not
                    // the input token.
                    billingClient.b(consumeParams)
                    { billingResult: n_2, purchaseToken: String ->
                        if (emitter.isDisposed) {
                            XDLogger.w("consumePurchase task has disposed")
                            return@b
                        }
                        if (isSuccessResult(billingResult)) {
                            XDLogger.i("consumeAsync onConsumeResponse success")
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d("consumeAsync onConsumeResponse success token: $purchaseToken")
                            }
                            emitter.onSuccess(purchaseToken)
                        } else {
                            XDLogger.e("consumeAsync onConsumeResponse fail: code=" + billingResult.b() + ", debugMsg=" + billingResult.a())
                            emitter.onError(exceptionFromResult(billingResult))
                        }
                    }
                }
            }.firstOrError()
        }
        return Single.error(XDGError(9999, "acknowledgePurchase param: 'purchaseToken' is null or empty, please check."))
    }

    /**
     * Call this once before any acknowledgeOrConsumePurchase; each call adds one more subscriber
     * to the queue, and each subscriber handles every action it receives.
     */
    fun init(purchaseUpdateResultPublishSubject: PublishSubject<PurchaseUpdateResult>) {
        updateSubject = purchaseUpdateResultPublishSubject
        listen2AcknowledgeAndConsumePurchase()
    }

    /**
     * Emits whatever l returns, wrapped in PayResult, even when its b() is not 0; the real
     * purchase result comes later through onPurchasesUpdated.
     */
    override fun launchBillingFlow(activity: Activity, params: m_2): Single<PayResult> {
        return connect().flatMap { billingClient ->
            val billingResult = billingClient.l(
                activity,
                params
            )
            XDLogger.i("billingResult: respCode = " + billingResult.b() + ", debugMsg = " + billingResult.a())
            Flowable.just(PayResult(billingResult))
        }.firstOrError()
    }

    /**
     * Turns each callback into events on updateSubject, keyed on b().
     */
    override fun onPurchasesUpdated(billingResult: n_2, list: List<Purchase>?) {
        XDLogger.i("----- onPurchaseUpdated call ------")
        when (billingResult.b()) {
            0 -> {
                XDLogger.i("------ purchase success ------")
                // One Success event per purchase. Example: b() = 0 with two purchases gives two
                // events, while a null or empty list gives none.
                list?.forEach {
                    XDLogger.i("purchase success:[$it]")
                    updateSubject?.onNext(
                        PurchaseUpdateResult.Success(
                            billingResult.b(),
                            it
                        )
                    )
                }
            }
            1 -> {
                XDLogger.i("------ purchase user canceled ------")
                list?.forEach {
                    XDLogger.i("purchase user other:[$it]")
                }
                // Cancel sends exactly one event no matter how many purchases came with it; the
                // purchases are only logged.
                updateSubject?.onNext(PurchaseUpdateResult.Canceled(billingResult.b()))
            }
            else -> {
                XDLogger.i("------ handle any other error codes ------${billingResult.a()}, code:${billingResult.b()}")
                list?.forEach {
                    XDLogger.i("purchase user other:[$it]")
                }
                // Every other code, negative ones included, becomes one Failed event carrying b()
                // and a().
                updateSubject?.onNext(
                    PurchaseUpdateResult.Failed(
                        billingResult.b(),
                        billingResult.a()
                    )
                )
            }
        }
    }

    override fun queryPurchases(skuType: String?): Single<PurchasesResultWrapper> {
        // A null or empty type fails right away with XDGError 9999 and no connection attempt.
        val validSkuType: String? = if (TextUtils.isEmpty(skuType)) null else skuType
        if (validSkuType != null) {
            return connect().flatMapSingle { billingClient ->
                Single.create { emitter ->
                    val queryPurchasesParams = G_2
                        .a()
                        .b(validSkuType)
                        .a()
                    billingClient.q(queryPurchasesParams
                    ) { billingResult, purchasesList ->
                        if (emitter.isDisposed) {
                            XDLogger.w("queryPurchases task has disposed")
                            return@q
                        }
                        if (isSuccessResult(billingResult)) {
                            XDLogger.i("queryPurchasesAsync onQueryPurchasesResponse success, purchase size: " + purchasesList.size)
                            // The success result keeps the whole callback result next to the
                            // purchase list, so callers can still read its code.
                            emitter.onSuccess(
                                PurchasesResultWrapper(
                                    billingResult,
                                    purchasesList
                                )
                            )
                        } else {
                            XDLogger.e("queryPurchasesAsync onQueryPurchasesResponse failed: code=" + billingResult.b() + ", debugMsg=" + billingResult.a())
                            emitter.onError(exceptionFromResult(billingResult))
                        }
                    }
                }
            }.firstOrError()
        }
        return Single.error(XDGError(9999, "queryPurchases param: 'skuType' is null oe empty, please check"))
    }

    /**
     * Always queries the "inapp" type; an error from queryPurchases passes through unchanged.
     */
    override fun queryRestoredPurchases(): Single<List<PurchaseDetails>> {
        return queryPurchases("inapp").map { purchasesResult ->
            val purchasesList = purchasesResult.purchasesList
            // The 10 is only the starting capacity; the list grows to fit every returned purchase,
            // and an empty purchase list gives an empty result rather than an error.
            val purchaseDetailsList: MutableList<PurchaseDetails> = ArrayList(10)
            for (purchase in purchasesList) {
                purchaseDetailsList.add(PurchaseDetails.Builder(purchase).build())
            }
            return@map purchaseDetailsList
        }
    }

    /**
     * Single-id form of queryWithProducts that returns the first detail from whichever wrapper
     * comes back.
     */
    override fun queryWithProduct(skuId: String?): Single<GoogleProductDetails> {
        val valueSkuId = if (skuId.isNullOrEmpty()) null else skuId
        if (valueSkuId != null) {
            // The flatMap runs only after queryWithProducts succeeds, so its errors (a failed
            // callback or a missing connection) pass through without this method's message.
            return queryWithProducts(listOf(valueSkuId))
                .flatMap {productDetail->
                    if (productDetail is GoogleProductWrapper.ProductDetailsWrapper && productDetail.list.isNotEmpty()) {
                        return@flatMap Single.just(
                            GoogleProductDetails.newBuilder(productDetail.list[0]).build()
                        )
                    }
                    if (productDetail is GoogleProductWrapper.SkuDetailsWrapper && productDetail.list.isNotEmpty()) {
                        return@flatMap Single.just(
                            GoogleProductDetails.newBuilder(productDetail.list[0]).build()

                        )
                    }
                    // Both wrappers being empty, or a wrapper of any other type, ends here with
                    // error 9999.
                    val errorMsg = "query by product id: $skuId find empty ProductDetails or SkuDetails, please check!"
                    XDLogger.e(errorMsg)
                    return@flatMap Single.error<GoogleProductDetails>(
                        XDGError(9999, errorMsg)
                    )
                }
        }
        return Single.error(XDGError(9999, "queryWithProduct param: 'skuId' is null or empty, please check."))
    }

    override fun queryWithProducts(skuIds: List<String>?): Single<GoogleProductWrapper> {
        // isNullOrEmpty rejects a null list and an empty list, but the ids inside it are not
        // checked.
        val validSkuIds: List<String>? = if (skuIds.isNullOrEmpty()) null else skuIds
        if (validSkuIds != null) {
            return connect().flatMapSingle { billingClient ->
                Single.create<GoogleProductWrapper> { emitter ->
                    val result = billingClient.j("fff")
                    // 不支持 ProductDetails 时回退到 SkuDetails 查询
                    if (result.b() == -2) {
                        // Fallback path: every id is queried under the fixed type "inapp" in one
                        // call, and the result is wrapped as SkuDetailsWrapper.
                        val params = H_2.c().b(validSkuIds).c("inapp").a()

                        billingClient.s(params)
                        { billingResult, p1 ->
                            if (emitter.isDisposed) {
                                XDLogger.w("querySkuDetailsAsync task has disposed")
                                return@s
                            }
                            if (isSuccessResult(billingResult)) {
                                XDLogger.i("querySkuDetailsAsync onSkuDetailsResponse success: size -> " + (p1?.size ?: -1))
                                emitter.onSuccess(
                                    GoogleProductWrapper.SkuDetailsWrapper(
                                        p1?:emptyList()
                                    )
                                )
                            } else {
                                XDLogger.e("querySkuDetailsAsync onSkuDetailsResponse failed: code=" + billingResult.b() + ", debugMsg=" + billingResult.a())
                                emitter.onError(exceptionFromResult(billingResult))
                            }
                        }
                    } else {
                        // One parameter object per id, each with type "inapp". Example: ids ["a",
                        // "b"] give two entries that are sent in one request.
                        val queryProductDetailsParams: List<E_2.b_2> =
                            ArrayList(10).apply {
                                for (skuId in validSkuIds) {
                                    add(
                                        E_2.b_2.a().b(skuId)
                                            .c("inapp").a()
                                    )
                                }
                            }

                        val params = E_2
                            .a()
                            .b(queryProductDetailsParams)
                            .a()

                        // On success the whole returned list goes into ProductDetailsWrapper, in
                        // the order the callback gives it.
                        billingClient.n(params)
                        { billingResult, p1 ->
                            if (emitter.isDisposed) {
                                XDLogger.w("queryProductDetailsAsync task has disposed")
                                return@n
                            }
                            if (isSuccessResult(billingResult)) {
                                XDLogger.i("queryProductDetailsAsync onProductDetailsResponse success: size -> " + p1.size)
                                emitter.onSuccess(
                                    GoogleProductWrapper.ProductDetailsWrapper(
                                        p1
                                    )
                                )
                            } else {
                                XDLogger.e("queryProductDetailsAsync onProductDetailsResponse failed: code=" + billingResult.b() + ", debugMsg=" + billingResult.a())
                                emitter.onError(exceptionFromResult(billingResult))
                            }
                        }
                    }
                }
            }.firstOrError()
        }
        return Single.error(XDGError(9999, "queryWithProducts param: 'skuIds' is null or empty, please check."))
    }

    /**
     * Looks up the product with queryWithProducts, builds the parameters for m_2 from the result,
     * then hands them to launchBillingFlow, so a failed lookup never reaches the launch.
     */
    fun startPayWithProduct(
        activity: Activity,
        skuId: String?, userId: String?
    ): Single<PayResult> {
        val validSkuId: String? = if (skuId.isNullOrEmpty()) null else skuId
        if (validSkuId != null) {
            return queryWithProducts(listOf(validSkuId))
                .flatMap { productWrapper ->
                    if ((productWrapper is GoogleProductWrapper.ProductDetailsWrapper && productWrapper.list.isEmpty())
                        || (productWrapper is GoogleProductWrapper.SkuDetailsWrapper && productWrapper.list.isEmpty())
                    ) {
                        val errorMsg = "startPayWithProduct: product id $validSkuId find empty ProductDetails or SkuDetails, please check!"
                        XDLogger.e(errorMsg)
                        return@flatMap Single.error<PayResult>(XDGError(9999, errorMsg))
                    }
                    val builder = m_2.a()
                    // An empty userId is treated like null, and builder.c is then not called at
                    // all.
                    val valueUserId: String? = if (userId.isNullOrEmpty()) null else userId
                    if (valueUserId != null) {
                        XDLogger.i("startPayWithProduct userId: $userId")
                        builder.c(valueUserId)
                    }
                    // On the product-details path every returned detail is added to the launch
                    // parameters; on the SkuDetails path only the first entry is used.
                    if (productWrapper is GoogleProductWrapper.ProductDetailsWrapper) {
                        val productDetailsList = productWrapper.list
                        val productDetailsParamsList: List<m_2.b_2> =
                            ArrayList(10).apply {
                                for (productDetails in productDetailsList) {
                                    val productDetailsParams =
                                        m_2.b_2.a()
                                            .c(productDetails)
                                            .a()
                                    add(productDetailsParams)
                                }
                            }
                        builder.e(productDetailsParamsList)
                    } else if (productWrapper is GoogleProductWrapper.SkuDetailsWrapper) {
                        val skuDetails = productWrapper.list[0]
                        builder.f(skuDetails)
                    }
                    // The Single emitted here is flattened into the outer one, so callers get the
                    // PayResult from launchBillingFlow directly.
                    launchBillingFlow(activity, builder.a())
                }
        }
        // Reached only when skuId is null or empty; no lookup or launch happens.
        return Single.error(XDGError(9999, "startPayWithProduct param: 'skuId' is null oe empty, please check"))
    }

    /**
     * Callback pair handed to BillingClientFactory with the client; in this class only the
     * disconnect side has any effect.
     */
    interface IBillingServiceConnectionStateListener {
        fun onBillingSetupFinished()
        fun onBillingServiceDisconnected()
    }
}
