/*
 * Declares the two calls that the engine bridge exposes to the game as "share" and
 * "isAppInstalled". Only the Activity and bridgeCallback carry no BridgeParam name, so they are
 * the only parameters not looked up in the command's args.
 */
package com.xd.sharing.mix.unitybridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService

/**
 * The sharing service the Unity game calls through the engine bridge. type is a
 * SharePlatformType.type; each argument is read from the command's args under its own name.
 */
@BridgeService("XDGSharing")
interface XDGSharingService : IBridgeService {

    /**
     * Every content field is a nullable String, so a share that uses only some of them passes null
     * for the rest. type and sceneType are plain Int and cannot be null. The method returns Unit,
     * so the outcome can only come back through bridgeCallback.
     */
    @BridgeMethod("share")
    fun share(
        activity: Activity,
        @BridgeParam("type") type: Int,
        @BridgeParam("sceneType") sceneType: Int,
        @BridgeParam("contentText") contentText: String?,
        @BridgeParam("videoUri") videoUri: String?,
        @BridgeParam("imageUri") imageUri: String?,
        @BridgeParam("imageData") imageData: String?,
        @BridgeParam("title") title: String?,
        @BridgeParam("linkUrl") linkUrl: String?,
        @BridgeParam("linkTitle") linkTitle: String?,
        @BridgeParam("linkSummary") linkSummary: String?,
        @BridgeParam("linkThumb") linkThumb: String?,
        @BridgeParam("linkThumbData") linkThumbData: String?,
        @BridgeParam("superGroupName") superGroupName: String?,
        @BridgeParam("superGroupSection") superGroupSection: String?,
        @BridgeParam("superGroupExtras") superGroupExtras: String?,
        @BridgeParam("appId") appId: String?,
        @BridgeParam("groupLabelId") groupLabelId: String?,
        @BridgeParam("hashTagId") hashTagId: String?,
        @BridgeParam("hashAtUsers") hashAtUsers: String?,
        bridgeCallback: IBridgeCallback?,
    )

    /**
     * Unlike share, this answers directly with its Boolean return value, takes no callback, and
     * needs only the platform type.
     */
    @BridgeMethod("isAppInstalled")
    fun isAppInstalled(activity: Activity, @BridgeParam("type") type: Int): Boolean
}
