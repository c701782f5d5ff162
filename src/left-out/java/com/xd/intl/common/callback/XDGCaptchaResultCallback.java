package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

import l2.l_2;
import l2.m_2;

/**
 * Delivers a captcha result in one call that takes both a token string and an XDGError.
 */
public interface XDGCaptchaResultCallback {

    /**
     * Returns the captcha result.
     *
     * @param token 二次验证token
     * @param error 错误
     */
    void onResult(@l_2 String token, @m_2 XDGError error);
}
