/*
 * Serializable publish payload of text, video paths and image paths, each defaulting to empty.
 */
package com.taptap.sdk.moment.model

import kotlinx.serialization.Serializable

@Serializable
data class PublishMetaData(

    val content: String = "",

    val videoPaths: List<String> = emptyList(),

    val imagePaths: List<String> = emptyList(),
)
