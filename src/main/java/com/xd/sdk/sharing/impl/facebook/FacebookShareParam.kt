/*
 * Carries Facebook-specific share values (video, link URL, link summary) on top of the common
 * fields handled by AbsShareParam. Instances come from Builder.build or from CREATOR reading a
 * parcel. writeToParcel writes the base fields first and then the three strings, and the parcel
 * constructor reads them back in that same order.
 */
package com.xd.sdk.sharing.impl.facebook

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class FacebookShareParam : AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {

    /**
     * Path or URI of a local video; FacebookShareImpl resolves it to a media URI before sharing.
     */
    val videoUrl: String?

    val linkUrl: String?
    val linkSummary: String?

    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
        this.linkUrl = builder.linkUrl
        this.linkSummary = builder.linkSummary
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Facebook
    }

    /**
     * Read order must match writeToParcel exactly, or the strings land in the wrong fields.
     */
    constructor(source: Parcel) : super(source) {
        this.videoUrl = source.readString()
        this.linkUrl = source.readString()
        this.linkSummary = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.videoUrl)
        dest.writeString(this.linkUrl)
        dest.writeString(this.linkSummary)
    }

    /**
     * Its internal fields are read directly by the private constructor, so build copies whatever
     * the setters last stored, including nulls.
     */
    class Builder : AbsShareParam.Builder<FacebookShareParam, Builder>() {

        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        /**
         * A null model leaves the builder unchanged. Otherwise the base fields are copied first,
         * then the three Facebook fields.
         */
        override fun readFrom(model: FacebookShareParam?): Builder {
            if (model == null) return this
            return super.readFrom(model)
                .setVideoUrl(model.videoUrl)
                .setLinkUrl(model.linkUrl)
                .setLinkSummary(model.linkSummary)
        }

        override fun build(): FacebookShareParam {
            return FacebookShareParam(this)
        }
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareParam> = object : Parcelable.Creator<FacebookShareParam> {
            override fun createFromParcel(source: Parcel): FacebookShareParam {
                return FacebookShareParam(source)
            }

            override fun newArray(size: Int): Array<FacebookShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
