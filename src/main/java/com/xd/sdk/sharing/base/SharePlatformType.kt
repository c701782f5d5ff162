package com.xd.sdk.sharing.base

/**
 * The share targets. [type] is the number the engine bridges and web pages pass to name a target
 * (see ShareInternalUtility.getSharePlatformByType); WeChat, QQ and Weibo keep the numbers 0, 1
 * and 2 that the CN share module (com.xd.share.cn) uses for them.
 */
enum class SharePlatformType(val type: Int) {
    WeChat(0),
    QQ(1),
    Weibo(2),
    DouYin(3),
    XHS(4),
    Facebook(5),
    Twitter(6),
    Line(7),
    TapTap(8),
    TikTok(9),
    Instagram(10),
    KuaiShou(11),
}
