/*
 * Adds readFrom, which takes a parameter model and returns the self-typed builder.
 */
package com.xd.sharing.mix.base;

import l2.l_2;
import l2.m_2;

public interface ShareParamBuilder<MODEL extends ISharePlatformParam,BUILDER extends ShareParamBuilder<MODEL,BUILDER>> extends ShareBuilder<MODEL,BUILDER> {
    @l_2
    BUILDER readFrom(@m_2 MODEL param);
}
