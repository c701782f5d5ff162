package com.bytedance.ttgame.tob.optional.datalink.api.inner

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService
import androidx.annotation.Keep
import org.json.JSONObject

/**
 * Each event method returns a Boolean and takes an optional extraInfo map that defaults to null.
 * Kotlin callers may omit it, but Java callers must pass null explicitly because Java sees no
 * default arguments here. gameUserId is non-null in every account, role and payment event. onPay
 * requires orderId, while onPaySpecial accepts a null one. customEvent differs from the rest: its
 * JSONObject extraInfo has no default and cannot be null. Amounts are Long values, and
 * onPaySpecial reports a range as min and max.
 */
@Keep
interface IDataLinkInnerService : ILifecycleService {
    /**
     * 广告激活
     * @param extraInfo 扩展参数，不传入应该传null
     */
    fun onGameActive(extraInfo : Map<String, Any>? = null): Boolean

    /**
     * 账号注册
     * @param gameUserId 游戏用户ID
     * @param registerMethod 注册方式
     * @param extraInfo 扩展参数，不传入应该传null
     */
    fun onAccountRegister(gameUserId :String, registerMethod :String ,extraInfo: Map<String, Any>? = null): Boolean

    /**
     * 账号登录
     * @param gameUserId 游戏用户ID
     * @param loginMethod 登录方式
     * @param extraInfo 扩展参数，不传入应该传null
     */
    fun onAccountLogin(gameUserId: String, loginMethod: String, gameUserLastLoginTime: Long
                       ,extraInfo : Map<String,Any>? = null): Boolean

    /**
     * 角色注册
     * @param gameUserId 游戏用户ID
     * @param gameRoleId 游戏角色ID
     * @param extraInfo 扩展参数，不传入应该传null
     */
    fun onRoleRegister(gameUserId: String, gameRoleId: String, extraInfo: Map<String, Any>? = null): Boolean
    /**
     * 角色登录
     * @param gameUserId 游戏用户ID
     * @param gameRoleId 游戏角色ID
     * @param gameRoleLastLoginTime 游戏角色上次登录时间点
     * @param extraInfo 扩展参数，不传入应该传null
     */
    fun onRoleLogin(gameUserId :String, gameRoleId: String, gameRoleLastLoginTime: Long
                    ,extraInfo : Map<String, Any>? = null): Boolean
    /**
     * 支付
     * @param gameUserId 游戏用户ID
     * @param gameRoleId 游戏角色ID
     * @param orderId 订单号
     * @param totalAmount 总支付额度
     * @param payMethod 支付方式
     * @param productCategory 产品分类
     * @param productName 产品名字
     * @param productDesc 产品描述
     * @param extraInfo 扩展参数，不传入应该传null
     */
    fun onPay(gameUserId: String,gameRoleId: String?,orderId: String,totalAmount : Long, payMethod: String?,
              productCategory :String?, productName :String?,productDesc :String? ,extraInfo: Map<String, Any>? = null): Boolean

    /**
     * 特殊支付
     * @param gameUserId 游戏用户ID
     * @param gameRoleId 游戏角色ID
     * @param orderId 订单号
     * @param specialPayMethod 支付方式
     * @param specialPayAmountMin 特殊支付取值范围最小数值
     * @param specialPayAmountMax 特殊支付取值范围最大数值
     * @param productCategory 产品分类
     * @param productName 产品名字
     * @param productDesc 产品描述
     * @param extraInfo 扩展参数，不传入应该传null
     */
    fun onPaySpecial(gameUserId: String,
                     gameRoleId: String?,
                     orderId: String?,
                     specialPayMethod: String?,
                     specialPayAmountMin: Long,
                     specialPayAmountMax: Long,
                     productCategory: String?,
                     productName: String?,
                     productDesc: String?,
                     extraInfo: Map<String, Any>? = null): Boolean
    /**
     * 自定义事件
     */
    fun customEvent(type :String, extraInfo: JSONObject): Boolean

}
