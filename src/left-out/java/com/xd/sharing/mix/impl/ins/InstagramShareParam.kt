/*
 * Parcelable share parameters for the Instagram platform, adding an optional videoUrl to the
 * fields kept by AbsShareParam. Instances come from Builder.build or from a Parcel through
 * CREATOR.
 */
package com.xd.sharing.mix.impl.ins

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class InstagramShareParam : AbsShareParam<InstagramShareParam, InstagramShareParam.Builder> {

    /**
     * Null unless set on the Builder. When it is non-empty, InstagramShareImpl uses it ahead of
     * imageUrl.
     */
    val videoUrl: String?

    private constructor(builder: Builder): super(builder) {
        this.videoUrl = builder.videoUrl
    }

    constructor(source: Parcel): super(source) {
        // Read after the superclass fields to match writeToParcel, which writes videoUrl last.
        // Changing either order would shift every value read back.
        this.videoUrl = source.readString()
    }

    class Builder : AbsShareParam.Builder<InstagramShareParam, Builder>(){
        internal var videoUrl: String?= null

        fun setVideoUrl(videoUrl: String?): Builder{
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): InstagramShareParam {
            return InstagramShareParam(this)
        }
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Instagram
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InstagramShareParam> {
            override fun createFromParcel(source: Parcel): InstagramShareParam {
                return InstagramShareParam(source)
            }

            override fun newArray(size: Int): Array<InstagramShareParam?> {
                return arrayOfNulls(size)
            }

        }
        /**
         * Exposed as a static method so Java callers can write InstagramShareParam.newBuilder().
         */
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
