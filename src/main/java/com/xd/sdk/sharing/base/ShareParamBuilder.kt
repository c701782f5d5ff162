package com.xd.sdk.sharing.base

/**
 * 分享参数的Builder
 */
interface ShareParamBuilder<MODEL : ISharePlatformParam, BUILDER : ShareParamBuilder<MODEL, BUILDER>> :
    ShareBuilder<MODEL, BUILDER> {
    /**
     * 从类型为MODEL的对象中，复制分享参数
     */
    fun readFrom(model: MODEL?): BUILDER
}
