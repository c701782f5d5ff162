/*
 * Answers the app downloader's privacy question from the core data privacy-agreed flag, read
 * afresh on every call.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.download

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import osdk.com.ss.android.socialbase.appdownloader.depend.IPrivacyPolicyCallback

public object PrivacyPolicyChecker : IPrivacyPolicyCallback {
    override fun isUserAgreePrivacyPolicy(): Boolean =
        CommonCoreData.getInstance().isPrivacyAgreed()
}
