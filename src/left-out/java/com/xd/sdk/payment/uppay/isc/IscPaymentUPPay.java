/*
 * Exposes a singleton annotated as service XDPaymentUPPay. Its getUPPayTaskImpl method returns a
 * new UnionPayTaskImpl on every call, typed only as Object.
 */
package com.xd.sdk.payment.uppay.isc;

import S1.m_2;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.sdk.payment.uppay.UnionPayTaskImpl;

import l2.l_2;

@Keep
@IscService("XDPaymentUPPay")
public final class IscPaymentUPPay {

    @l_2
    public static final IscPaymentUPPay INSTANCE = new IscPaymentUPPay();

    private IscPaymentUPPay() {
    }

    @IscMethod("getUPPayTaskImpl")
    @m_2
    @l_2
    public static final Object getUPPayTaskImpl() {
        return new UnionPayTaskImpl();
    }

}
