/*
 * Public static entry point for sharing, where both calls hand straight off: share goes to the
 * ShareManager singleton and isAppInstalled goes to ShareInternalUtility, so all platform logic
 * and validation lives there.
 */
package com.xd.sharing.mix

import android.app.Activity

import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

/**
 * Kotlin object whose members are JvmStatic, so Java callers can call XDGSharing.share(...)
 * without an instance.
 */
object XDGSharing {

    @JvmStatic
    fun share(activity: Activity?, param: ISharePlatformParam, callback: XDGShareCallback?) {
        // Activity and callback may be null here, and ShareManager decides how a null activity or
        // a failed share is reported.
        ShareManager.getInstance().share(activity, param, callback)
    }

    /**
     * isAppInstalled
     * - Android 11及以上是否安装
     * - 1. 将 facebook 和 kakao 配置为
     * ```
     *   <queries>
     *       <provider android:authorities="com.facebook.katana.provider.PlatformProvider" />
     *       <provider android:authorities="com.facebook.orca.provider.PlatformProvider" />
     *       <provider android:authorities="com.kakao.talk" />
     *   </queries>
     * ```
     *   - Facebook
     *   - Messenger
     *   - kakao talk
     * - 2. 配置 whatsapp, instagram, twitter, vkontakte
     * ```
     *   <queries>
     *       <package android:name="com.whatsapp" />
     *       <package android:name="com.facebook.katana" />
     *       <package android:name="com.instagram.android" />
     *       <package android:name="com.twitter.android" />
     *       <package android:name="com.vkontakte.android" />
     *   </queries>
     * ```
     *   - whatsapp
     *   - instagram
     *   - twitter
     *   - VK (vkontakte)
     * - 3. 配置 Line
     * ```
     *   <queries>
     *       <intent>
     *           <action android:name="android.intent.action.VIEW" />
     *           <data android:scheme="line" />
     *       </intent>
     *   </queries>
     * ```
     *   - line
     * - 4. Discord
     * ```
     *   <queries>
     *       <package android:name="com.discord" />
     *   </queries>
     * ```
     *   - discord
     */
    @JvmStatic
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        // The activity is passed through unchanged, including null, so handling a missing activity
        // is up to ShareInternalUtility.
        return ShareInternalUtility.isAppInstalled(activity, sharePlatformType)
    }

}
