/*
 * Holds Weibo share settings, adding a video URL and three super-group fields to the base
 * parameters. Instances are built through Builder or restored from a Parcel. writeToParcel writes
 * the base fields first and then the four strings, and the Parcel constructor reads them back in
 * that same order, so the two must be changed together. Builder.readFrom copies an existing
 * instance into a builder so it can be edited and rebuilt.
 */
package com.xd.sdk.sharing.impl.sina

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class WeiboShareParam:AbsShareParam<WeiboShareParam,WeiboShareParam.Builder> {

    /**
     * Each field is null when not set; WeiboShareImpl treats an empty videoUrl or superGroupName
     * the same as null.
     */
    val videoUrl:String?
    val superGroupName:String?
    val superGroupSection:String?
    val superGroupExtras:String?

    private constructor(builder: Builder):super(builder) {
        videoUrl = builder.videoUrl
        superGroupName = builder.superGroupName
        superGroupSection = builder.superGroupSection
        superGroupExtras = builder.superGroupExtras
    }

    /**
     * The read order must match the write order in writeToParcel exactly, or the fields will be
     * swapped.
     */
    constructor(source: Parcel):super(source) {
        this.videoUrl = source.readString()
        this.superGroupName = source.readString()
        this.superGroupSection = source.readString()
        this.superGroupExtras = source.readString()
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Weibo
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeiboShareParam> =
            object : Parcelable.Creator<WeiboShareParam> {
                override fun createFromParcel(parcel: Parcel): WeiboShareParam {
                    return WeiboShareParam(parcel)
                }

                override fun newArray(size: Int): Array<WeiboShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * Setters return the builder for chaining and do not check their values, so empty strings pass
     * through to build.
     */
    class Builder : AbsShareParam.Builder<WeiboShareParam,Builder>() {
        internal var videoUrl:String? = null
        internal var superGroupName:String? = null
        internal var superGroupSection:String? = null
        internal var superGroupExtras:String? = null

        fun setVideoUrl(videoUrl:String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setSuperGroupName(superGroupName:String?): Builder {
            this.superGroupName = superGroupName
            return this
        }

        fun setSuperGroupSection(superGroupSection:String?): Builder {
            this.superGroupSection = superGroupSection
            return this
        }

        fun setSuperGroupExtras(superGroupExtras:String?): Builder {
            this.superGroupExtras = superGroupExtras
            return this
        }

        override fun build(): WeiboShareParam {
            return WeiboShareParam(this)
        }

        /**
         * A null model leaves the builder unchanged. Otherwise the base fields are copied through
         * super.readFrom and then the four Weibo fields, overwriting earlier setter values,
         * including with nulls.
         */
        override fun readFrom(model: WeiboShareParam?): Builder {
            return if (model == null) this else super.readFrom(model)
                .setVideoUrl(model.videoUrl)
                .setSuperGroupName(model.superGroupName)
                .setSuperGroupSection(model.superGroupSection)
                .setSuperGroupExtras(model.superGroupExtras)
        }
    }
}
