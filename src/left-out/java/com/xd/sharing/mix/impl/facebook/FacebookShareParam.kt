/*
 * Carries the Facebook-specific share fields (video path, link and link summary) on top of the
 * base share parameters. It is built through Builder and passed between components as a
 * Parcelable. The parcel constructor reads the three strings in exactly the order writeToParcel
 * writes them, after the base class's own fields, so the two methods must change together.
 */
package com.xd.sharing.mix.impl.facebook

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class FacebookShareParam : AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {

    /**
     * Path or Uri string for a video; FacebookShareImpl shares it only if it resolves to a media
     * Uri.
     */
    val videoUrl: String?

    /**
     * 分享的链接
     */
    val linkUrl: String?

    /**
     * 链接的摘要
     */
    val linkSummary: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkSummary = builder.linkSummary
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Facebook
    }

    /**
     * Used by CREATOR; the read order must mirror writeToParcel, or the fields receive each
     * other's values.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkSummary = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkSummary)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareParam> = object : Parcelable.Creator<FacebookShareParam> {
            override fun createFromParcel(parcel: Parcel): FacebookShareParam {
                return FacebookShareParam(parcel)
            }

            override fun newArray(size: Int): Array<FacebookShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder : AbsShareParam.Builder<FacebookShareParam, Builder>() {

        internal var videoUrl: String? = null

        internal var linkUrl: String? = null

        internal var linkSummary: String? = null

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): FacebookShareParam {
            return FacebookShareParam(this)
        }

        /**
         * A null source leaves the builder unchanged. Otherwise the base fields are copied first,
         * then the three Facebook fields, overwriting any values already set, null ones included.
         */
        override fun readFrom(param: FacebookShareParam?): Builder {
            if (param == null) return this

            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkSummary(param.linkSummary)
        }
    }
}
