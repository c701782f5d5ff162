/*
 * Bundles the nullable title, body and button text of one tip.
 */
package com.xd.sdk.common.entities

data class NetBlockTips(val title:String?,val content:String?,val positiveButton:String?)
