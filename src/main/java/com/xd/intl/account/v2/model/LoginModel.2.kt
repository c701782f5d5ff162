/*
 * Turns a session-token request into the already-known user, so callers always receive xdgUser
 * while TDS user creation happens as a side step.
 */
package com.xd.intl.account.v2.model

import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Single

// Creates the TDS user from the session token when it doesn't match xdgUser; emits xdgUser either way
fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    // This check runs once, when the extension is called, not at subscription; when it is false
    // the token Single is dropped and never subscribed.
    return if (TapSDKHelper.hasTDSUserClz() && !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)) {
        flatMap { tapTokenInfo ->
            TapSDKHelper.createTDSUserWithSessionToken(tapTokenInfo.sessionToken, xdgUser.id)
            Single.just(xdgUser)
        }.onErrorResumeNext { throwable ->
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${throwable.message}")
            // Failures from the token source are swallowed here too, not only those from user
            // creation, so this branch never emits an error.
            Single.just(xdgUser)
        }
    } else Single.just(xdgUser)
}
