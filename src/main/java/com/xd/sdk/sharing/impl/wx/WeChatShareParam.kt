/*
 * Carries the arguments for a WeChat share: a scene code plus link URL, title, summary, thumbnail
 * URI and raw thumbnail bytes. Callers fill a Builder through its chained setters and call
 * build(), which hands the builder to the private constructor to copy every field. readFrom goes
 * the other way and loads an existing instance back into a builder. Instances can also pass
 * through a Parcel, where writeToParcel and the Parcel constructor must handle the fields in the
 * same order, base-class fields first. The thumbnail bytes are never written to the parcel, so a
 * restored instance always has linkThumbData null.
 */
package com.xd.sdk.sharing.impl.wx

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class WeChatShareParam : AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {
    /**
     * 分享场景
     */
    object WeChatScene {
        /**
         * 分享到朋友会话
         */
        const val SESSION = 0/**
         * 分享到朋友圈
         */
        const val TIMELINE = 1
    }

    /**
     * 分享场景
     */
    val sceneType: Int

    /**
     * 链接
     */
    val linkUrl: String?

    /**
     * 标题
     */
    val linkTitle: String?

    /**
     * 摘要
     */
    val linkSummary: String?

    /**
     * 图片 url
     */
    val linkThumbUri: String?

    /**
     * 图片二进制，不参与序列化
     */
    val linkThumbData: ByteArray?

    override fun getPlatform(): SharePlatformType =
        SharePlatformType.WeChat

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields go first because the Parcel constructor calls super(source) before reading
        // sceneType; putting them anywhere else would shift every read by one field.
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    /**
     * 通过私有构造方法对当前类进行构造
     */
    private constructor(builder: Builder) : super(builder) {
        sceneType = builder.sceneType
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    /**
     * 反序列化创建
     */
    constructor(source: Parcel) : super(source) {
        // Reads mirror writeToParcel exactly: the scene int, then the four strings in the same
        // order.
        sceneType = source.readInt()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        // No bytes were parcelled, so the thumbnail data is set to null here; only linkThumbUri
        // survives a round trip.
        linkThumbData = null
    }

    /**
     * Builder 类
     */
    class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {
        /**
         * 分享场景
         */
        internal var sceneType = 0

        /**
         * 链接
         */
        internal var linkUrl: String? = null

        /**
         * 标题
         */
        internal var linkTitle: String? = null

        /**
         * 摘要
         */
        internal var linkSummary: String? = null

        /**
         * 图片 Url
         */
        internal var linkThumbUri: String? = null

        /**
         * 图片二进制
         */
        internal var linkThumbData: ByteArray? = null
        /**
         * Meant for WeChatScene.SESSION or WeChatScene.TIMELINE, but the value is stored without
         * any check; a builder that never calls this keeps 0, which is SESSION.
         */
        fun setSceneType(scene: Int): Builder {
            sceneType = scene
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(title: String?): Builder {
            linkTitle = title
            return this
        }

        fun setLinkSummary(summary: String?): Builder {
            linkSummary = summary
            return this
        }

        fun setLinkThumbUri(thumbUri: String?): Builder {
            linkThumbUri = thumbUri
            return this
        }

        /**
         * Stores the array reference as given, so later changes to the caller's array show up in
         * the built parameter.
         */
        fun setLinkThumbData(thumbData: ByteArray?): Builder {
            linkThumbData = thumbData
            return this
        }

        override fun build(): WeChatShareParam {
            return WeChatShareParam(this)
        }

        override fun readFrom(model: WeChatShareParam?): Builder {
            // A null model returns this builder untouched; otherwise super.readFrom copies the
            // base fields and then every WeChat field is copied, thumbnail bytes included, so
            // build() right after carries the same values and the same byte array reference.
            return model?.let {
                super.readFrom(it)
                    .setSceneType(it.sceneType).setLinkUrl(it.linkUrl)
                    .setLinkTitle(it
                        .linkTitle)
                    .setLinkSummary(it.linkSummary).setLinkThumbUri(it.linkThumbUri).setLinkThumbData(it
                        .linkThumbData)
            } ?: this
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeChatShareParam> = object : Parcelable.Creator<WeChatShareParam> {
            /**
             * 通过序列化对象创建对象
             */
            override fun createFromParcel(source: Parcel): WeChatShareParam {
                return WeChatShareParam(source)
            }

            /**
             * 创建对象数组
             */
            override fun newArray(size: Int): Array<WeChatShareParam?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 创建 Builder
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
