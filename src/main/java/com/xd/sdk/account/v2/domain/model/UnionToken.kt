package com.xd.sdk.account.v2.domain.model

/**
 * A third-party or one-time-code credential that the union login or the bind sends, as JSON, to
 * be exchanged for the XD account (TapTap, Apple, Steam, phone, email).
 */
interface UnionToken
