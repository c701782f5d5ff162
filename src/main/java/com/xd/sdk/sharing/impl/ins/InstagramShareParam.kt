/*
 * Holds share parameters for Instagram and adds an optional video URL to the fields kept by
 * AbsShareParam. Instances come from Builder.build(), which copies the builder's videoUrl, or from
 * a Parcel through CREATOR. writeToParcel writes the superclass fields first and videoUrl last,
 * and the Parcel constructor reads them back in the same order, so the two must stay in step.
 */
package com.xd.sdk.sharing.impl.ins

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class InstagramShareParam : AbsShareParam<InstagramShareParam, InstagramShareParam.Builder> {

    /**
     * Null when the builder never set a video; the share code then uses imageUrl or the cached
     * image.
     */
    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    /**
     * The superclass reads its fields first, so readString here gets the value that writeToParcel
     * wrote last.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Instagram
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstagramShareParam> = object : Parcelable.Creator<InstagramShareParam> {
            override fun createFromParcel(source: Parcel): InstagramShareParam {
                return InstagramShareParam(source)
            }

            override fun newArray(size: Int): Array<InstagramShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder : AbsShareParam.Builder<InstagramShareParam, Builder>() {

        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): InstagramShareParam {
            return InstagramShareParam(this)
        }
    }
}
