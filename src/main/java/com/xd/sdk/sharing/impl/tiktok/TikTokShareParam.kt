/*
 * Parcelable TikTok share parameter that adds one optional videoUrl to the fields of AbsShareParam
 * and is built through Builder. writeToParcel writes the base fields and then videoUrl, and the
 * Parcel constructor reads them in that same order, so the two must change together.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * TikTok 分享参数 Builder类
 *
 * @param videoUrl 视频路径
 */
class TikTokShareParam : AbsShareParam<TikTokShareParam, TikTokShareParam.Builder> {

    val videoUrl: String?

    override fun getPlatform(): SharePlatformType =
        SharePlatformType.TikTok

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    /**
     * super(source) must consume the base fields before videoUrl is read.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    class Builder : AbsShareParam.Builder<TikTokShareParam, Builder>() {

        internal var videoUrl: String? = null

        /**
         * Accepts null or empty values; TikTokShareImpl decides later whether a video is used.
         */
        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        override fun build(): TikTokShareParam {
            return TikTokShareParam(this)
        }

        /**
         * Copies the base fields and videoUrl from the model. A null model leaves this builder
         * unchanged and returns it.
         */
        override fun readFrom(model: TikTokShareParam?): Builder {
            return model?.let {
                super.readFrom(model)
                    .setVideoUrl(model.videoUrl)
            } ?: this
        }

    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * Exposed as a static JVM field so the Parcelable machinery can find it by the name
         * CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TikTokShareParam> =
            object : Parcelable.Creator<TikTokShareParam> {
                override fun createFromParcel(source: Parcel): TikTokShareParam {
                    return TikTokShareParam(source)
                }

                override fun newArray(size: Int): Array<TikTokShareParam?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
