/*
 * Declares the logging service contract: identifier setters and getters, helpers that attach
 * common parameters to requests, typed game and commerce event methods, and raw event upload
 * through onEventV3. Identifiers are set once and then read back as strings by the getters. The
 * typed events mostly pair their content fields with an isSuccess flag. getCoins, costCoins,
 * levelUp, startPlay and endPlay instead take an optional otherParams map for extra fields.
 * setHeaderInfo and the common-parameter methods let callers shape what goes out with each event
 * or request.
 */
package com.bytedance.ttgame.tob.common.host.base.api.applog

import com.bytedance.ttgame.tob.framework.service.annotation.IService

import java.util.HashMap

import org.json.JSONObject

/**
 * setUserID takes a Long but getUserID returns a String, so callers comparing IDs must convert.
 * addCommonParams hands back the decorated URL as a new String, while putCommonParams returns
 * nothing and writes into the caller's MutableMap. Every otherParams argument is nullable but,
 * when given, must be a java.util.HashMap.
 */
interface IAppLogService : IService {

    /**
     * 设置是否使用本地加密压缩
     */
    fun setEncryptAndCompress(encryptAndCompress: Boolean)

    /**
     * 设置userID
     */
    fun setUserID(id: Long)

    /**
     * 设置userUniqueID
     */
    fun setUserUniqueID(id: String)

    /**
     * 获取userID
     */
    fun getUserID(): String

    /**
     * 获取uuid
     */
    fun getUserUniqueID(): String

    /**
     * 获取udid
     */
    fun getUdid(): String

    /**
     * 获取did
     */
    fun getDid(): String

    /**
     * Like the other identifier getters, it returns a non-null String, so an implementation with
     * no value yet must still return some string.
     */
    fun getOpenUdid(): String

    fun getClientUdid(): String

    fun getIid(): String

    /**
     * Of the identifier getters that follow getDid, only getUdid and getDid carry descriptions in
     * this interface.
     */
    fun getSsid(): String

    /**
     * 获取appid
     */
    fun getAppId(): String

    /**
     * 获取aid
     */
    fun getAid(): String

    /**
     * 立即刷新事件
     */
    fun flush()

    /**
     * 添加通用参数同时可以通过isApi指定是否属于Api参数
     */
    fun addCommonParams(url: String, isApi: Boolean): String

    /**
     * 向params中放入通用参数，isApi指定是否属于Api参数
     */
    fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean)

    /**
     * 登录
     */
    fun onEventLogin(method: String, isSuccess: Boolean)

    /**
     * 注册
     */
    fun onEventRegister(method: String, isSuccess: Boolean)

    /**
     * 添加购物车
     */
    fun onEventAddCart(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        isSuccess: Boolean
    )

    /**
     * 添加喜爱物品
     */
    fun onEventAddToFavorite(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        isSuccess: Boolean
    )

    /**
     * 接入账号
     */
    fun onEventAccessAccount(
        accountType: String,
        isSuccess: Boolean
    )

    /**
     * 接入支付通道
     */
    fun onEventAccessPaymentChannel(
        paymentChannel: String,
        isSuccess: Boolean
    )

    /**
     * 结帐
     */
    fun onEventCheckOut(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        isVirtualCurrency: Boolean,
        virtualCurrency: String,
        currency: String,
        isSuccess: Boolean,
        currencyAmount: Int
    )

    /**
     * 创建角色
     */
    fun onEventCreateGameRole(gameRoleId: String)

    /**
     * 任务
     */
    fun onEventQuest(
        questId: String,
        questType: String,
        questName: String,
        questNo: Int,
        isSuccess: Boolean,
        description: String
    )

    /**
     * 等级更新
     */
    fun onEventUpdateLevel(level: Int)

    /**
     * 查看内容
     */
    fun onEventViewContent(
        contentType: String,
        contentName: String,
        contentId: String
    )

    /**
     * 支付
     */
    fun onEventPurchase(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        paymentChannel: String,
        currency: String,
        isSuccess: Boolean,
        currencyAmount: Int
    )

    /**
     * 得到金钱
     */
    fun getCoins(coinType: String, method: String, coinNum: Int, otherParams: HashMap<String, Any>?)

    /**
     * 消耗金钱
     */
    fun costCoins(coinType: String, method: String, coinNum: Int, otherParams: HashMap<String, Any>?)

    /**
     * 升级
     */
    fun levelUp(
        lev: Int,
        getExp: Int,
        method: String,
        aflev: Int,
        otherParams: HashMap<String, Any>?
    )

    /**
     * 開始副本
     */
    fun startPlay(ectypeName: String, otherParams: HashMap<String, Any>?)

    /**
     * 结束副本
     */
    fun endPlay(ectypeName: String, result: String, duration: Int, otherParams: HashMap<String, Any>?)

    /**
     * 上传事件
     */
    fun onEventV3(name: String, params: JSONObject)

    /**
     * Overload of the two-argument onEventV3 that adds an Int eventType. Callers choose this form
     * only when they need to pass that extra type value.
     */
    fun onEventV3(event: String, jsonObject: JSONObject, eventType: Int)

    /**
     * 设置 header 内字段
     */
    fun setHeaderInfo(map: HashMap<String, Any>)

}
