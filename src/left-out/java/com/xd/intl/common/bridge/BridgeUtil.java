/*
 * Serializes an XDGUser and an XDGError with BridgeJsonHelper into JSON strings for the bridge.
 * Both methods build the same nested user map from identity fields, the bound accounts and a token
 * sub-map. When the user has no access token, every token entry is null. When getBoundAccounts
 * returns null, a u_2.E() value is used in its place.
 */
package com.xd.intl.common.bridge;

import S1.m_2;

import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;

import java.util.HashMap;
import java.util.Map;

import kotlin.collections.Y_2;
import kotlin.collections.u_2;
import kotlin.r0_2;

import l2.l_2;

public final class BridgeUtil {

    /**
     * Single instance, because the constructor is private; both methods are static, so callers can
     * use them without going through this field.
     */
    @l_2
    public static final BridgeUtil INSTANCE= new BridgeUtil();

    private BridgeUtil(){ }

    @m_2
    @l2.m_2
    public static final String constructorUserForBridge(@l2.m_2 XDGUser user, @l2.m_2 XDGError error) {
        // The map never holds more than two keys, "user" and "error", so a capacity of 2 is
        // enough.
        Map<String, Object> map = new HashMap<>(2);
        // Each part is added only when its argument is non-null; when both are null the serialized
        // map has no entries, and the method still returns a string, not null.
        if (user != null) {
            Map<String, Object> userMap = Y_2.W(r0_2.a("userId", user.getId()),
                    r0_2.a("name", user.getName()),
                    r0_2.a("loginType", user.getLoginTypeEntryName()),
                    r0_2.a("nickName", user.getNickName()),
                    r0_2.a("avatar", user.getAvatar()),
                    r0_2.a("boundAccounts", user.getBoundAccounts() == null ? u_2.E() : user.getBoundAccounts()),
                    r0_2.a("token", Y_2.W(r0_2.a("kid", user.getAccessToken() != null ? user.getAccessToken().getKid() : null),
                            r0_2.a("accessToken", user.getAccessToken() != null ? user.getAccessToken().getKid() : null),
                            r0_2.a("tokenType", user.getAccessToken() != null ? user.getAccessToken().getTokenType() : null),
                            r0_2.a("macKey", user.getAccessToken() != null ? user.getAccessToken().getMacKey() : null),
                            r0_2.a("macAlgorithm", user.getAccessToken() != null ? user.getAccessToken().getMacAlgorithm() : null)
                    ))
            );
            map.put("user", userMap);
        }
        // The error entry holds the code, the message and the error's data map under "extra_data";
        // it does not depend on the user, so a user and an error can both appear in one result.
        if (error != null) {
            Map<String, Object> errorMap = Y_2.W(
                    r0_2.a("code", error.getCode()),
                    r0_2.a("error_msg", error.getMessage()),
                    r0_2.a("extra_data", error.getErrorDataMap())
            );
            map.put("error", errorMap);
        }

        return BridgeJsonHelper.object2JsonString(map);
    }

    /**
     * 将用户信息转化为json字符串
     *
     * @param user the user, may be null
     * @return the json string, or null if user is null
     */
    @m_2
    @l2.m_2
    public static final String convertUserJsonString4Bridge(@l2.m_2 XDGUser user) {
        // Unlike constructorUserForBridge, this puts the user fields at the top level with no
        // "user" wrapper, and a null user returns null instead of serialized JSON.
        if (user != null) {
            Map<String, Object> resultMap = Y_2.W(r0_2.a("userId", user.getId()),
                    r0_2.a("name", user.getName()),
                    r0_2.a("loginType", user.getLoginTypeEntryName()),
                    r0_2.a("nickName", user.getNickName()),
                    r0_2.a("avatar", user.getAvatar()),
                    r0_2.a("boundAccounts", user.getBoundAccounts() == null ? u_2.E() : user.getBoundAccounts()),
                    r0_2.a("token", Y_2.W(r0_2.a("kid", user.getAccessToken() != null ? user.getAccessToken().getKid() : null),
                            r0_2.a("accessToken", user.getAccessToken() != null ? user.getAccessToken().getKid() : null),
                            r0_2.a("tokenType", user.getAccessToken() != null ? user.getAccessToken().getTokenType() : null),
                            r0_2.a("macKey", user.getAccessToken() != null ? user.getAccessToken().getMacKey() : null),
                            r0_2.a("macAlgorithm", user.getAccessToken() != null ? user.getAccessToken().getMacAlgorithm() : null)
                    ))
            );
            return BridgeJsonHelper.object2JsonString(resultMap);
        } else {
            return null;
        }
    }
}
