/*
 * Decides whether the user must accept the terms-and-privacy agreement, shows the acceptance
 * dialog when needed, and reports the acceptance to the server. The flow starts in
 * checkAgreementSignedStatus. It loads a config from the server, the local server cache or a
 * built-in regional default, stores it in curSessionAgreement, and compares its version with the
 * signed version kept in shared preferences. uploadAgreementConfirm, updateDevicePreferences and
 * clear all read curSessionAgreement, so they only act after that first call has delivered a
 * config. The signed version is written to preferences only after a successful upload, or when
 * migrating data left by the older storage scheme.
 */
package com.xd.sdk.common.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.data.model.DeviceConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.common.entities.AgreementConfigV2Wrapper
import com.xd.sdk.common.entities.AgreementConfirmParam
import com.xd.sdk.common.entities.AgreementConfirmResult
import com.xd.sdk.common.entities.AgreementOptionConfig
import com.xd.sdk.common.entities.SubAgreement
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.CommonApiManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.tracker.aliyun.AgreementLogger
import com.xd.sdk.common.ui.AgreementDialogFragmentV2
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.graterThan
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import kotlin.system.exitProcess

/**
 * Single shared object reached through instance; the private constructor prevents other instances,
 * so curSessionAgreement is process-wide.
 */
class AgreementManager private constructor() {

    companion object {
        /**
         * Preference files of the older storage scheme. The CN file name is fixed, while the
         * global one gets region and user id appended in checkAgreementNeedShowOnOldSdk.
         */
        private const val SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config"
        private const val SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference"
        /**
         * Holds the signed-agreement records of the new scheme, one entry per region; clear()
         * wipes this whole file, all regions at once.
         */
        private const val SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config"
        /**
         * Prefix of each record key, with the region appended; for example, region KR gives
         * key_for_new_agreement_KR.
         */
        private const val KEY_FOR_NEW_AGREEMENT = "key_for_new_agreement_"

        const val DEFAULT_USER_AGREEMENT_GLOBAL = "https://protocol.example/sdk-agreement-1.0.0.html"
        const val DEFAULT_PRIVACY_POLICY_GLOBAL = "https://protocol.example/sdk-privacy-1.0.0.html"
        const val SUB_USER_AGREEMENT = "terms-of-service"
        const val SUB_PRIVACY_POLICY = "privacy-policy"

        /**
         * Option names matched against option.name; onAgreed acts only on the two push options,
         * and the others travel only in upload and log extras.
         */
        private const val SPECIAL_US_OPTION_AGE = "age16"
        private const val SPECIAL_KR_OPTION_AGE = "age"
        private const val SPECIAL_KR_OPTION_PRIVACY = "privacy"
        private const val SPECIAL_KR_OPTION_AGREEMENT = "agreement"
        private const val SPECIAL_KR_OPTION_DAY_PUSH = "dayPush"
        private const val SPECIAL_KR_OPTION_NIGHT_PUSH = "nightPush"

        /**
         * Region assigned to the CN default and to the global fallback for every country other
         * than KR and US.
         */
        private const val AGREEMENT_REGION_DF = "DF"
        private const val AGREEMENT_VERSION = "1.0.0"
        /**
         * Version carried by the KR default; like the others, it is compared only with the signed
         * record stored under the same region key.
         */
        private const val KR_AGREEMENT_VERSION = "1.0.1"

        /**
         * Created on first access under a lock, so concurrent first callers still receive the same
         * object.
         */
        val instance: AgreementManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AgreementManager()
        }

        /**
         * The same object as instance, for the callers that ask for it as a function.
         */
        @JvmStatic
        @JvmName("sharedInstance")
        fun getInstance(): AgreementManager = instance

        private fun getSP(name: String): SharedPreferences =
            LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE)

        /**
         * CN fallback: first-run and repeat texts come from separate _cn resources, and options
         * and agreements are null, so no option rows or sub-agreements are passed on.
         */
        private fun generateCNDefaultAgreementConfig(context: Context): AgreementConfigV2 {
            return AgreementConfigV2(
                agreementVersion = AGREEMENT_VERSION,
                agreementRegion = AGREEMENT_REGION_DF,
                titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_first_cn"),
                summaryFirst = Res.getStringValue(context, "xdg_default_agreement_summary_first_cn"),
                promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_first_cn"),

                title = Res.getStringValue(context, "xdg_default_agreement_title_cn"),
                summary = Res.getStringValue(context, "xdg_default_agreement_summary_cn"),
                prompt = Res.getStringValue(context, "xdg_default_agreement_prompt_cn"),

                agree = Res.getStringValue(context, "xdg_common_accept"),
                disagree = Res.getStringValue(context, "xdg_common_decline"),

                agreeAll = null,
                options = null,
                agreements = null
            )
        }

        /**
         * Fallback for non-CN regions other than KR and US; region is passed through, DF when
         * called from getDefaultAgreementConfigByRegion. Options is an empty list rather than
         * null, and the two default documents are attached as sub-agreements.
         */
        private fun generateGlobalDefaultAgreementConfig(
            context: Context,
            region: String
        ): AgreementConfigV2 {
            return AgreementConfigV2(
                agreementVersion = AGREEMENT_VERSION,
                agreementRegion = region,
                titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_first"),
                summaryFirst = Res.getStringValue(context, "xdg_default_agreement_summary_first"),
                promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_first"),

                title = Res.getStringValue(context, "xdg_default_agreement_title"),
                summary = Res.getStringValue(context, "xdg_default_agreement_summary"),
                prompt = Res.getStringValue(context, "xdg_default_agreement_prompt"),

                agree = Res.getStringValue(context, "xdg_common_accept"),
                disagree = Res.getStringValue(context, "xdg_common_decline"),

                agreeAll = null,
                options = emptyList(),
                agreements = listOf(
                    SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL),
                    SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
                )
            )
        }

        /**
         * US fallback: the same texts and documents as the global one, plus a single age option
         * that starts selected.
         */
        private fun generateUSDefaultAgreementConfig(context: Context): AgreementConfigV2 {
            return AgreementConfigV2(
                agreementVersion = AGREEMENT_VERSION,
                agreementRegion = "US",
                titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_first"),
                summaryFirst = Res.getStringValue(context, "xdg_default_agreement_summary_first"),
                promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_first"),

                title = Res.getStringValue(context, "xdg_default_agreement_title"),
                summary = Res.getStringValue(context, "xdg_default_agreement_summary"),
                prompt = Res.getStringValue(context, "xdg_default_agreement_prompt"),

                agree = Res.getStringValue(context, "xdg_common_accept"),
                disagree = Res.getStringValue(context, "xdg_common_decline"),

                agreeAll = null,
                options = listOf(
                    AgreementOptionConfig(
                        required = false,
                        title = Res.getStringValue(
                            LifeUtil.getApp(),
                            "xdg_default_agreement_us_options_title"
                        ),
                        name = SPECIAL_US_OPTION_AGE
                    ).apply { isSelected = true }
                ),
                agreements = listOf(
                    SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL),
                    SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
                )
            )
        }

        /**
         * KR fallback: first-run and repeat texts are the same resources with no summary, and an
         * agree-all label is set. Three options start selected and the two push options start
         * cleared; onAgreed later stores the user's push choices.
         */
        private fun generateKRDefaultAgreementConfig(context: Context): AgreementConfigV2 {
            return AgreementConfigV2(
                agreementVersion = KR_AGREEMENT_VERSION,
                agreementRegion = "KR",

                title = Res.getStringValue(context, "xdg_default_agreement_title_kr"),
                summary = null,
                prompt = Res.getStringValue(context, "xdg_default_agreement_prompt_kr"),

                titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_kr"),
                summaryFirst = null,
                promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_kr"),

                agree = Res.getStringValue(context, "xdg_special_kr_agreement_btn_agree"),
                disagree = Res.getStringValue(context, "xdg_special_kr_agreement_btn_disagree"),

                agreeAll = Res.getStringValue(context, "xdg_default_agreement_all_options_kr"),
                options = listOf(
                    AgreementOptionConfig(
                        required = false,
                        title = Res.getStringValue(
                            context,
                            "xdg_default_agreement_kr_options_user_agreement"
                        ),
                        name = SPECIAL_KR_OPTION_AGREEMENT
                    ).apply { isSelected = true },
                    AgreementOptionConfig(
                        required = false,
                        title = Res.getStringValue(
                            context,
                            "xdg_default_agreement_kr_options_privacy_policy"
                        ),
                        name = SPECIAL_KR_OPTION_PRIVACY
                    ).apply { isSelected = true },
                    AgreementOptionConfig(
                        required = false,
                        title = Res.getStringValue(
                            context,
                            "xdg_default_agreement_kr_options_user_age"
                        ),
                        name = SPECIAL_KR_OPTION_AGE
                    ).apply { isSelected = true },
                    AgreementOptionConfig(
                        required = false,
                        title = Res.getStringValue(
                            context,
                            "xdg_default_agreement_kr_options_day_push"
                        ),
                        name = SPECIAL_KR_OPTION_DAY_PUSH
                    ).apply { isSelected = false },
                    AgreementOptionConfig(
                        required = false,
                        title = Res.getStringValue(
                            context,
                            "xdg_default_agreement_kr_options_night_push"
                        ),
                        name = SPECIAL_KR_OPTION_NIGHT_PUSH
                    ).apply { isSelected = false }
                ),
                agreements = listOf(
                    SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL),
                    SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
                )
            )
        }

        /**
         * Uses the first-run texts (titleFirst, summaryFirst, promptFirst) when isFirstTime is
         * true and the repeat texts otherwise. Region, button labels, agreeAll and options are
         * passed through unchanged in both branches.
         */
        fun generateAgreementConfigWrapper(
            agreementConfigV2: AgreementConfigV2,
            isFirstTime: Boolean
        ): AgreementConfigV2Wrapper {
            return if (isFirstTime) AgreementConfigV2Wrapper(
                region = agreementConfigV2.agreementRegion,

                title = agreementConfigV2.titleFirst,
                summary = agreementConfigV2.summaryFirst,
                prompt = agreementConfigV2.promptFirst,

                agree = agreementConfigV2.agree,
                disagree = agreementConfigV2.disagree,

                allOptionsText = agreementConfigV2.agreeAll,
                options = agreementConfigV2.options
            ) else AgreementConfigV2Wrapper(
                region = agreementConfigV2.agreementRegion,

                title = agreementConfigV2.title,
                summary = agreementConfigV2.summary,
                prompt = agreementConfigV2.prompt,

                agree = agreementConfigV2.agree,
                disagree = agreementConfigV2.disagree,

                allOptionsText = agreementConfigV2.agreeAll,
                options = agreementConfigV2.options
            )
        }
    }

    /**
     * Config delivered by the last checkAgreementSignedStatus; until then it is null and
     * uploadAgreementConfirm, updateDevicePreferences and clear show or send nothing.
     */
    private var curSessionAgreement: AgreementConfigV2? = null

    /**
     * Calls onAgreedFunc once the user accepts or no dialog is needed. Every failure path also
     * ends in onAgreedFunc, so the caller is never left waiting; only declining the dialog stops
     * the flow.
     */
    fun checkAgreementSignedStatus(activity: Activity, onAgreedFunc: () -> Unit) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip check")
            onAgreedFunc()
            return
        }

        // The fetch runs on the io scheduler and results arrive on the main thread, where the
        // dialog is shown; the loading transformer is tied to activity for the whole chain,
        // fallbacks included.
        Api.getInstance().commonApiService.fetchAgreementConfigV2()
            .map {
                // Each successful fetch is cached so a later start without network still compares
                // against the latest server config.
                LocalCacheManager.saveServerAgreementConfigV2(it)
                it
            }
            .onErrorResumeNext(Function { e: Throwable ->
                val cache = LocalCacheManager.getServerAgreementConfigV2Cache()
                XDLogger.i("fetch agreement failed: ${e.message}, try to get cache: ${cache == null}")

                // Fallback order on fetch failure: cached server config first, then a built-in
                // default chosen by region.
                if (cache != null)
                    Observable.just(cache)
                else
                    getDefaultAgreementConfigObs()
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLoadingTransformer.newAutoLoadingTransformer(activity))
            .subscribe(NetRespObserver(object : OnNetReqResultListener<AgreementConfigV2> {
                override fun onSuccess(t: AgreementConfigV2) {
                    handleAgreementConfig(activity, t, onAgreedFunc)
                }

                // Reached only if the fallback chain also fails; the agreement check is then
                // skipped rather than blocking the caller.
                override fun onFailure(code: Int, error: XDGError) {
                    XDLogger.w("checkAgreementSignedStatus unexpected error: $error")
                    onAgreedFunc()
                }
            }))
    }

    /**
     * Sends the acceptance of the session config for userId. It returns early unless the session
     * version is newer than the signed one, and on success records the config as signed, so
     * repeated calls do not upload again.
     */
    fun uploadAgreementConfirm(userId: String) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip upload")
            return
        }

        if (curSessionAgreement != null) {
            val curConfig = curSessionAgreement!!
            // 检查是否需要更新
            val signedVersion = getUserSignedAgreementVersion(curConfig.agreementRegion ?: "")
            // A missing signed record is compared as an empty string, while a null session version
            // counts as not newer, so nothing is uploaded.
            if (curConfig.agreementVersion?.let { it.graterThan(signedVersion ?: "") } != true) {
                // 不需要重复上传
                return
            }

            // The payload combines client id, guest id, region, version, userId and the option
            // choices built by getUploadAgreementExtras.
            Api.getInstance().commonApiService
                .uploadAgreementConfirm(
                    AgreementConfirmParam(
                        XDConfigManager.getInstance().getXDClientId(),
                        CurrentSessionDataManager.getInstance().guestUniqueID,
                        curConfig.agreementRegion,
                        curConfig.agreementVersion,
                        userId,
                        getUploadAgreementExtras(curConfig)
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object :
                    OnNetReqResultListener<AgreementConfirmResult> {
                    override fun onSuccess(t: AgreementConfirmResult) {
                        XDLogger.i("uploadAgreementConfirm success: $t")
                        // Besides the old-data migration, this is the only place that writes the
                        // signed record; if the upload fails, the next check still finds the older
                        // version and shows the dialog again.
                        saveUserSignedAgreement(curConfig)
                    }

                    override fun onFailure(code: Int, error: XDGError) {
                        XDLogger.e("uploadAgreementConfirm error: $code, $error")
                    }

                }))
        }
    }

    /**
     * Reports whether the device should receive messages, based on the session config. KR sends
     * the day and night push choices that onAgreed put in the session; every other region sends
     * enabled. The outcome is only logged.
     */
    fun updateDevicePreferences() {
        if (curSessionAgreement != null) {

            // Day push maps to enabledDaytime and night push to enabledNighttime.
            val deviceConfig = if ("KR" == curSessionAgreement!!.agreementRegion) {
                // 韩区特殊处理，dayPush和nightPush接收服务需要根据用户选择上报
                DevicePreferencesConfig(
                    config = DeviceConfig(
                        enabledDaytime = CurrentSessionDataManager.getInstance()
                            .isKrOptionalDayPushSelected,
                        enabledNighttime = CurrentSessionDataManager.getInstance()
                            .isKrOptionalNightPushSelected
                    )
                )
            } else { // 非韩区达成同意后总是接受消息
                DevicePreferencesConfig(
                    config = DeviceConfig(true)
                )
            }

            CommonApiManager
                .updateDevicePreferences(deviceConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<Unit>() {
                    override fun onRequestFailure(networkError: NetworkError) {
                        XDLogger.w("updateDevicePreferencesOnAgreed error: ${networkError.detailMsg}")
                    }

                    override fun onRequestSuccess(data: Unit) {
                        XDLogger.i("updateDevicePreferencesOnAgreed success")
                    }
                })
        }
    }

    /**
     * Wipes all signed records and forces the dialog again with first-run texts. It needs a config
     * already loaded by checkAgreementSignedStatus; without one, no dialog is shown and neither
     * callback runs.
     */
    fun clear(activity: Activity, onAgreedFunc: (() -> Unit)? = null) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip clear")
            onAgreedFunc?.invoke()
            return
        }

        // 清除本地缓存，然后强制显示一次
        getSP(SP_NAME_FOR_NEW_AGREEMENT).edit().clear().apply()
        // After acceptance, device preferences are re-sent before the caller's callback; declining
        // still ends the process.
        showAgreementDialog(activity, curSessionAgreement, true) {
            updateDevicePreferences()
            onAgreedFunc?.invoke()
        }
    }

    /**
     * The config is stored before deciding, so the later upload and preference calls see it even
     * when no dialog is shown.
     */
    private fun handleAgreementConfig(
        activity: Activity,
        agreementConfigV2: AgreementConfigV2,
        onAgreedFunc: () -> Unit,
    ) {
        // 保存一份
        curSessionAgreement = agreementConfigV2
        // 检查已经同意状态
        checkAgreementNeedShow(agreementConfigV2) { need, isFirstTime ->
            if (need) { // 需要显示
                showAgreementDialog(activity, agreementConfigV2, isFirstTime, onAgreedFunc)
            } else {
                onAgreedFunc()
            }
        }
    }

    /**
     * Does nothing when agreement is null.
     */
    private fun showAgreementDialog(
        activity: Activity,
        agreement: AgreementConfigV2?,
        isFirst: Boolean,
        onAgreedFunc: (() -> Unit)? = null
    ) {
        // The dialog gets a copy with new option objects, so it shares no option instances with
        // curSessionAgreement; onAgreed and the logger read this copy, which replaces
        // curSessionAgreement once accepted.
        agreement?.let {
            // 复制此对象
            val newAgreement = agreement.copy(
                options = agreement.options?.map {
                    it.copy().apply { isSelected = it.isSelected }
                }
            )

            // Empty string when no user is logged in yet.
            val account = GlobalUserStore.getCurrentXDUser()?.id ?: ""
            // Logger code per region: KR and US each have their own, and all other regions, DF and
            // CN configs included, share 1.
            val loginType = when (newAgreement.agreementRegion) {
                "KR" -> 2
                "US" -> 3
                else -> 1
            }

            // On accept: store the KR push choices, log the acceptance with each option state,
            // then call onAgreedFunc. On decline (the disagree tips confirmed) the process
            // exits with status 0.
            AgreementDialogFragmentV2.newInstance(
                generateAgreementConfigWrapper(newAgreement, isFirst)
            ) { isAgreed ->
                if (isAgreed) {
                    curSessionAgreement = newAgreement
                    // 记录同意的选项，主要是韩区特殊处理
                    onAgreed(newAgreement)
                    AgreementLogger.getInstance().loginAgreePrivacy(
                        loginType,
                        account,
                        newAgreement.agreementRegion ?: "",
                        newAgreement.agreementVersion ?: "",
                        generateAgreementLoggerExtras(newAgreement)
                    )
                    onAgreedFunc?.invoke()
                } else {
                    exitProcess(0)
                }
            }.show(activity.fragmentManager, "AgreementNativeDialogFragment")

            // Logged as soon as the dialog is shown, before the user answers.
            AgreementLogger.getInstance().loginAskPrivacy(
                loginType,
                account,
                newAgreement.agreementRegion,
                newAgreement.agreementVersion
            )
        }
    }

    /**
     * 根据已签署的协议版本判断是否需要显示协议
     */
    private fun checkAgreementNeedShow(
        agreement: AgreementConfigV2,
        callback: (vis: Boolean, isFirstTime: Boolean) -> Unit
    ) {
        // 判断拉取的协议是否开启使用UI展示
        if (!EnvHelper.isIsAgreementUIEnable()) {
            // UI disabled: no dialog, not treated as first time.
            callback(false, false)
            return
        }

        // 先判断新缓存
        val region = agreement.agreementRegion
        // Null when there is no record for the region or it cannot be parsed; empty when the
        // record has no agreementVersion field.
        val signedVersion =
            if (region != null) getUserSignedAgreementVersion(region) else null
        if (signedVersion != null) {
            // For example, signed 1.0.0 and fetched 1.0.1 shows the dialog when graterThan reports
            // 1.0.1 as newer, while equal versions skip it. An empty signed version marks first
            // time, so the first-run texts are used.
            callback(
                agreement.agreementVersion != null &&
                        agreement.agreementVersion.graterThan(signedVersion),
                signedVersion.isEmpty()
            )
            return
        }

        // No usable new record: fall back to the old storage.
        checkAgreementNeedShowOnOldSdk(agreement, callback)
    }

    /**
     * CN reads a fixed file. Other regions read a file per region and user, which can only be
     * opened once someone is logged in, so a logged-out user gets no file and is treated as first
     * time.
     */
    private fun checkAgreementNeedShowOnOldSdk(
        agreement: AgreementConfigV2,
        callback: (vis: Boolean, isFirstTime: Boolean) -> Unit
    ) {
        // 兼容老的数据
        val isCN =
            XDConfigManager.getInstance().isRegionTypeCN
        val sp = if (isCN)
            getSP(SP_NAME_FOR_OLD_CN_PROTOCOL)
        else
            // 说明已经登录过了
            GlobalUserStore.getCurrentXDUser()?.let {
                getSP(
                    SP_NAME_FOR_OLD_GLOBAL_PROTOCOL + "_" + agreement.agreementRegion + "_" + it.id
                )
            }

        val map: Map<String, *>? = sp?.all
        // A null sp (non-CN with nobody logged in) and an empty file both count as never signed.
        if (map.isNullOrEmpty()) {
            // 获取不到，认为第一次显示
            callback(true, true)
        } else {
            // 可以找到，进行一次同步，这里先假设用户同意过，升级到新的协议
            saveUserSignedAgreement(agreement)
            // Clearing the old file stops this migration from running again; later checks read
            // only the new record written just above.
            sp?.edit()?.clear()?.apply()
            callback(false, false)
        }
    }

    /**
     * Stores the whole config as JSON under its region key, and a null config writes nothing. By
     * Kotlin string concatenation, a null region becomes the text null in the key.
     */
    private fun saveUserSignedAgreement(agreement: AgreementConfigV2?) {
        agreement?.let {
            getSP(SP_NAME_FOR_NEW_AGREEMENT).edit()
                .putString(KEY_FOR_NEW_AGREEMENT + it.agreementRegion, GsonUtils.obj2Json(it)).apply()
        }
    }

    /**
     * Returns null for a missing or empty entry or malformed JSON, and an empty string when the
     * JSON lacks agreementVersion, because optString defaults to empty.
     */
    private fun getUserSignedAgreementVersion(region: String): String? {
        // 保存的是完整对应的AgreementConfig.json对象
        val cacheStr =
            getSP(SP_NAME_FOR_NEW_AGREEMENT).getString(KEY_FOR_NEW_AGREEMENT + region, "")
                ?.takeIf {
                    it.isNotEmpty()
                }

        cacheStr?.let {
            try {
                return JSONObject(cacheStr).optString("agreementVersion")
            } catch (e: JSONException) {
                XDLogger.w("getUserSignedAgreementVersion error: $e")
            }
        }

        return null
    }

    /**
     * Maps each option name to its selected state; for example, an unselected dayPush gives
     * dayPush to false. A null name becomes the empty key, a repeated name keeps its last value,
     * and null options give null.
     */
    private fun getUploadAgreementExtras(agreementConfigV2: AgreementConfigV2): Map<String, Any>? {
        return agreementConfigV2.options?.associate { Pair(it.name ?: "", it.isSelected) }
    }

    /**
     * Builds name_state pairs joined by commas; for example, dayPush selected and nightPush not
     * gives dayPush_enable,nightPush_disable. Null or empty options give an empty string.
     */
    private fun generateAgreementLoggerExtras(agreementConfigV2: AgreementConfigV2): String {
        val options = agreementConfigV2.options?.takeIf { it.isNotEmpty() }
        options?.let {
            return it.joinToString(",") { it1 ->
                it1.name + "_" + if (it1.isSelected) "enable" else "disable"
            }
        }

        return ""
    }

    /**
     * Only exact KR or US keep their value; anything else, lowercase kr included, becomes DF and
     * gets the global config, so the case-insensitive checks below only ever see upper case.
     */
    private fun getDefaultAgreementConfigByRegion(country: String): AgreementConfigV2 {
        val region = if ("KR" == country || "US" == country) country else AGREEMENT_REGION_DF
        XDLogger.i("get default agreement config: $region")
        if (region.equals("KR", ignoreCase = true)) {
            return generateKRDefaultAgreementConfig(LifeUtil.getApp())
        } else if (region.equals("US", ignoreCase = true)) {
            return generateUSDefaultAgreementConfig(LifeUtil.getApp())
        } else {
            return generateGlobalDefaultAgreementConfig(LifeUtil.getApp(), region)
        }
    }

    /**
     * CN builds use the CN default directly. Otherwise a configured target country wins; when it
     * is null or empty, the region comes from the IP area lookup, then its cache, then locally
     * derived location data, and countryCode picks the regional default.
     */
    private fun getDefaultAgreementConfigObs(): Observable<AgreementConfigV2> {
        val isCN =
            XDConfigManager.getInstance().isRegionTypeCN
        // 根据IP地区展示对应的协议UI
        return if (isCN) {
            // 国内版
            Observable.just(generateCNDefaultAgreementConfig(LifeUtil.getApp()))
        } else {
            EnvHelper.getTargetCountryOrRegion()?.takeIf { it.isNotEmpty() }?.let { region ->
                Observable.just(getDefaultAgreementConfigByRegion(region))
            } ?: Api.getInstance().ipApiService.getAreaInformation()
                .onErrorResumeNext(Function { e: Throwable ->
                    val cache = LocalCacheManager.getRegionInfoCache()
                    XDLogger.i(
                        "check area info failed: ${e.message}, try to read cache: ${cache == null}"
                    )
                    // Always emits a value, so the flatMap below still runs when the lookup fails.
                    Observable.just(
                        (LocalCacheManager.getRegionInfoCache() ?: LocationUtils.getLocalLocationParamWithoutDeviceInfo())
                    )
                })
                .flatMap {
                    Observable.just(getDefaultAgreementConfigByRegion(it.countryCode ?: ""))
                }
        }
    }

    /**
     * Only KR configs with options have an effect: the day and night push choices are saved both
     * persistently and in the session, where updateDevicePreferences reads them. Other options and
     * regions are ignored.
     */
    private fun onAgreed(curSessionAgreement: AgreementConfigV2) {
        curSessionAgreement.options?.takeIf { it.isNotEmpty() }?.let {
            if ("KR" == curSessionAgreement.agreementRegion) {
                for (option in it) {
                    when (option.name) {
                        SPECIAL_KR_OPTION_DAY_PUSH -> {
                            LocalCacheManager.setCurrentKRDayPushServiceEnable(option.isSelected)
                            CurrentSessionDataManager.getInstance()
                                .isKrOptionalDayPushSelected = option.isSelected
                        }
                        SPECIAL_KR_OPTION_NIGHT_PUSH -> {
                            LocalCacheManager.setCurrentKRNightPushServiceEnable(option.isSelected)
                            CurrentSessionDataManager.getInstance()
                                .isKrOptionalNightPushSelected = option.isSelected
                        }
                    }
                }
            }
        }
    }
}
