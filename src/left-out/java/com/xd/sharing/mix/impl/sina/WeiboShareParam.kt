/*
 * Carries the Weibo-only share options, a video URL and the super-group name, section and extras,
 * on top of the fields that AbsShareParam holds. It is Parcelable, so it can be passed in Intents
 * or Bundles. Instances come only from Builder.build() or from CREATOR reading a Parcel. The
 * builder gathers values through chained setters, and readFrom copies an existing param back into
 * a builder so that a modified copy can be built.
 */
package com.xd.sharing.mix.impl.sina

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class WeiboShareParam : AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {
    /**
     * Fixed once constructed; any of the four may be null, and an unset builder field stays null.
     */
    val videoUrl: String?
    val superGroupName: String?
    val superGroupSection: String?
    val superGroupExtras: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        superGroupName = builder.superGroupName
        superGroupSection = builder.superGroupSection
        superGroupExtras = builder.superGroupExtras
    }

    override fun getPlatform(): SharePlatformType = SharePlatformType.Weibo

    /**
     * Superclass fields are written first, then these four strings in a fixed order. The Parcel
     * constructor must read them in the same order, or values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    override fun describeContents(): Int = 0

    /**
     * Used by CREATOR. The superclass reads its fields first, and then these four are read in
     * writeToParcel's order.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        superGroupName = source.readString()
        superGroupSection = source.readString()
        superGroupExtras = source.readString()
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmField
        val CREATOR: Parcelable.Creator<WeiboShareParam> =
            object : Parcelable.Creator<WeiboShareParam> {
                override fun createFromParcel(parcel: Parcel): WeiboShareParam {
                    return WeiboShareParam(parcel)
                }

                override fun newArray(size: Int): Array<WeiboShareParam?> {
                    // Returns an array of the requested size with every slot null.
                    return arrayOfNulls(size)
                }
            }
    }

    class Builder : AbsShareParam.Builder<WeiboShareParam, Builder>() {
        /**
         * Internal, so the private constructor can read these fields while outside modules set
         * them only through the setters.
         */
        internal var videoUrl: String? = null
        internal var superGroupName: String? = null
        internal var superGroupSection: String? = null
        internal var superGroupExtras: String? = null

        fun setVideoUrl(videoUrl: String?) = apply {
            this.videoUrl = videoUrl
        }

        fun setSuperGroupName(superGroupName: String?) = apply {
            this.superGroupName = superGroupName
        }

        fun setSuperGroupSection(superGroupSection: String?) = apply {
            this.superGroupSection = superGroupSection
        }

        fun setSuperGroupExtras(superGroupExtras: String?) = apply {
            this.superGroupExtras = superGroupExtras
        }

        override fun build(): WeiboShareParam = WeiboShareParam(this)

        /**
         * A null param returns this builder unchanged. Otherwise super.readFrom copies the base
         * fields, and the four Weibo fields are set on top, overwriting any earlier values.
         */
        override fun readFrom(param: WeiboShareParam?): Builder = param?.run {
            return super.readFrom(this)
                .setVideoUrl(videoUrl)
                .setSuperGroupName(superGroupName)
                .setSuperGroupSection(superGroupSection)
                .setSuperGroupExtras(superGroupExtras)
        } ?: this
    }
}
