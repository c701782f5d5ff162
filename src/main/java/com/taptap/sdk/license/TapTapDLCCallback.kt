package com.taptap.sdk.license

import java.util.HashMap

/**
 * TapTap DLC 结果回调
 */
interface TapTapDLCCallback {
	/**
	 * 查询结果
	 * @param resultCode 返回码
	 * @param resultList 返回已购买的SKU ID 列表
	 */
	fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?)
	
	/**
	 * 购买结果
	 * @param skuId 购买的商品ID
	 * @param status 返回码
	 */
	fun onPurchaseResult(skuId: String, status: Int)
}
