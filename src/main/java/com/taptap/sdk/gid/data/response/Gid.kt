/*
 * Serializable gid record whose update time is set at construction and never serialized.
 */
package com.taptap.sdk.gid.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
internal data class Gid(
  val id: String,
  @Transient val updatedAt: Long = System.currentTimeMillis(),
)
