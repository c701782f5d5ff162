/*
 * Holds the QQ-specific share settings on top of AbsShareParam and carries them through a Parcel.
 * Values go into the Builder and are copied once into read-only fields by build. readFrom turns an
 * existing param back into a builder. The write order in writeToParcel and the read order in the
 * Parcel constructor must match after the base data. linkThumbData is never parceled, so it comes
 * back null.
 */
package com.xd.sdk.sharing.impl.qq

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * QQ分享参数类
 *
 **/
class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {

    /**
     * The builder default is 0, so an unset scene means SESSION.
     */
    val sceneType: Int
    val videoUrl: String? // 视频分享
    val linkUrl: String? // 网页链接分享url
    val linkTitle: String? // 分享标题
    val linkSummary: String? // 分享摘要
    val linkThumbUri: String? // 分享的图片本地地址
    val linkThumbData: ByteArray? // 分享的缩略图

    private constructor(builder: Builder) : super(builder) {
        // Values are copied once; later builder changes don't reach this instance, but
        // linkThumbData still refers to the same array.
        sceneType = builder.sceneType
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    override fun getPlatform(): SharePlatformType =
        SharePlatformType.QQ

    /**
     * Reads fields in the order writeToParcel writes them, after the base class part.
     */
    constructor(source: Parcel) : super(source) {
        sceneType = source.readInt()
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        linkThumbData = null
    }

    /**
     * Writes the base data, then sceneType, then five strings; a new field must be added at the
     * same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {
        internal var sceneType: Int = 0
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        /**
         * 配置分享场景
         *
         * @param scene 参数说明请参考[QQScene]
         */
        fun setSceneType(scene: Int): Builder {
            // Accepts any Int without checking it against QQScene.
            this.sceneType = scene
            return this
        }

        /**
         * 配置视频分享内容
         *
         * @param videoPath 视频本地地址
         */
        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        /**
         * 配置链接的跳转URL
         *
         * @param linkUrl 链接跳转URL地址
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        /**
         * 配置链接的标题
         *
         * @param title 链接显示标题
         */
        fun setLinkTitle(title: String?): Builder {
            this.linkTitle = title
            return this
        }

        /**
         * 配置链接的内容摘要
         *
         * @param summary 链接内容的显示摘要
         */
        fun setLinkSummary(summary: String?): Builder {
            this.linkSummary = summary
            return this
        }

        /**
         * 配置链接的缩略图地址
         *
         * @param uri 链接的缩略图的地址
         */
        fun setLinkThumbUri(uri: String?): Builder {
            this.linkThumbUri = uri
            return this
        }

        /**
         * 配置链接的缩略图数据
         *
         * @param data 链接的缩略图的数据
         */
        fun setLinkThumbData(data: ByteArray?): Builder {
            // Stores the array as given, without copying it.
            this.linkThumbData = data
            return this
        }

        override fun build(): QQShareParam = QQShareParam(this)

        /**
         * A null model returns this builder unchanged. Otherwise every QQ field is overwritten,
         * nulls included; for example, a model with linkUrl null clears a linkUrl set earlier.
         */
        override fun readFrom(model: QQShareParam?): Builder {
            return model?.let {
                super.readFrom(model).setSceneType(model.sceneType)
                        .setVideoUrl(model.videoUrl)
                        .setLinkUrl(model.linkUrl)
                        .setLinkTitle(model.linkTitle)
                        .setLinkSummary(model.linkSummary)
                        .setLinkThumbUri(model.linkThumbUri)
                        .setLinkThumbData(model.linkThumbData)
            } ?: this
        }
    }

    object QQScene {
        /**
         * qq好友
         */
        const val SESSION = 0
        /**
         * qq空间
         */
        const val TIMELINE = 1
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmField
        val CREATOR: Parcelable.Creator<QQShareParam> = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(parcel: Parcel): QQShareParam = QQShareParam(parcel)

            override fun newArray(size: Int): Array<QQShareParam?> = arrayOfNulls(size)
        }
    }
}
