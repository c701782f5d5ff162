/*
 * Holds the XHS-specific share arguments, a video path or URL and a note title, on top of the
 * fields AbsShareParam provides. Instances are built through Builder and copied back into a
 * builder with readFrom. When sent through a Parcel, base fields go first, then videoUrl, then
 * title, matching the read order in the Parcel constructor.
 */
package com.xd.sdk.sharing.impl.xhs

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class XhsShareParam : AbsShareParam<XhsShareParam, XhsShareParam.Builder> {
    /**
     * 视频路径或 url
     */
    val videoUrl: String?

    /**
     * 标题
     */
    val title: String?

    override fun getPlatform(): SharePlatformType =
        SharePlatformType.XHS

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order must mirror the reads in the Parcel constructor; changing one side
        // alone would swap videoUrl and title on restore.
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(title)
    }

    /**
     * 通过私有构造方法对当前类进行构造
     */
    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        title = builder.title
    }

    /**
     * 反序列化创建
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        title = source.readString()
    }

    /**
     * Builder 类
     */
    class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {
        /**
         * 视频路径或 url
         */
        internal var videoUrl: String? = null


        /**
         * 分享标题
         */
        internal var title: String? = null
        /**
         * Accepts either a local file path or a URL; XhsShareImpl uses a matching existing local
         * file when it finds one and otherwise passes the string through.
         */
        fun setVideoUrl(videoPath: String?): Builder {
            videoUrl = videoPath
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        override fun build(): XhsShareParam {
            return XhsShareParam(this)
        }

        override fun readFrom(model: XhsShareParam?): Builder {
            // A null model returns this builder unchanged; otherwise base fields are copied first,
            // then videoUrl and title.
            return model?.let {
                super.readFrom(it)
                    .setVideoUrl(it.videoUrl)
                    .setTitle(it.title)
            } ?: this
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XhsShareParam> = object : Parcelable.Creator<XhsShareParam> {
            /**
             * 通过序列化对象创建对象
             */
            override fun createFromParcel(source: Parcel): XhsShareParam {
                return XhsShareParam(source)
            }

            /**
             * 创建对象数组
             */
            override fun newArray(size: Int): Array<XhsShareParam?> {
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
