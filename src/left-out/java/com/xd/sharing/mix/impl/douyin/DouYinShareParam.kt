/*
 * Holds DouYin share options: the inherited base fields plus an optional videoUrl, built through
 * Builder and moved between components as a Parcelable. The parcel constructor reads videoUrl
 * right after the superclass reads its fields, and writeToParcel writes it right after the
 * superclass writes them, so both sides must keep that order.
 */
package com.xd.sharing.mix.impl.douyin

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class DouYinShareParam : AbsShareParam<DouYinShareParam, DouYinShareParam.Builder> {

    /**
     * Null when no video is set; the share code then falls back to image sources.
     */
    val videoUrl: String?

    private constructor(builder: DouYinShareParam.Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    constructor (source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun getPlatform() = SharePlatformType.DouYin

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmStatic
        fun newBuilder() = Builder()

        @JvmField
        val CREATOR = object : Parcelable.Creator<DouYinShareParam> {
            override fun createFromParcel(source: Parcel): DouYinShareParam {
                return DouYinShareParam(source)
            }

            override fun newArray(size: Int): Array<DouYinShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Builder : AbsShareParam.Builder<DouYinShareParam, DouYinShareParam.Builder>() {

        /**
         * Read only by the private constructor; setVideoUrl returns the builder so calls can be
         * chained.
         */
        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?) = apply { this.videoUrl = videoUrl }

        override fun build(): DouYinShareParam {
            return DouYinShareParam(this)
        }

        /**
         * A null source leaves the builder unchanged; otherwise super copies the base fields and
         * then videoUrl is copied, so a built param can be loaded back into a builder and changed.
         */
        override fun readFrom(source: DouYinShareParam?): DouYinShareParam.Builder {
            if (source == null) {
                return this
            }
            return super.readFrom(source).setVideoUrl(source.videoUrl)
        }
    }
}
