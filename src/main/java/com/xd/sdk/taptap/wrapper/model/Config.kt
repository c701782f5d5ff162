/*
 * Holds every setting the TapTap wrapper reads: SDK and TapTap credentials, region, DB tracking,
 * logging, anti-addiction, language and OAID options, each with a default so callers name only
 * what differs.
 */
package com.xd.sdk.taptap.wrapper.model

import org.json.JSONObject

/**
 * As a data class it gets copy(), equals and hashCode over all fields; the JSONObject is stored by
 * reference, so later edits to that object show through here.
 */
data class Config(
    val xdClientId: String = "",            // 从SDK获取的clientId
    val clientId: String = "",              // taptap开发者后台提供的client_id
    val clientToken: String = "",           // taptap开发者后台提供的client_token
    val serverUrl: String = "",             // 服务器地址
    val isCn: Boolean = true,               // 是否国内版
    val dbEnable: Boolean = true,           // 是否启用DBHelper
    val dbGameVersion: String = "",         // DBGameVersion
    val dbGameChannel: String = "",         // DBGameChannelName
    val deviceLoginProperties: JSONObject? = null,     // 设备登录属性
    val enableLog: Boolean = false,         // 是否启用日志
    val antiEnable: Boolean = true,         // 是否启用防沉迷
    val antiUseAgeRange: Boolean = false,   // 是否以年龄段模式进行实名上报
    val antiShowSwitchAccount: Boolean = true,  // 是否显示切换账号的按钮
    val languageWrapper: LanguageWrapper = LanguageWrapper.AUTO,    // 语言设置
    val themisOAIDKey: String = "",         // Themis OAID密钥
    val tdidTimeout: Long = 0,              // 可选参数，获取oaid超时时间，默认为0
    val oAIDCert: String = "",              // 可选参数，OAID证书
)
