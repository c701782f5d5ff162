/*
 * Holds KuaiShou share settings: the base AbsShareParam fields plus a video URL and a list of
 * tags. Values are gathered on the fluent Builder, and build() hands the builder to the private
 * constructor, which copies them out. readFrom goes the other way and loads an existing instance
 * back into a builder. The instance also travels as a Parcelable, so writing and reading must keep
 * one order: base fields first, then videoUrl, then tags.
 */
package com.xd.sdk.sharing.impl.kwai

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class KuaiShouShareParam : AbsShareParam<KuaiShouShareParam, KuaiShouShareParam.Builder> {

    val videoUrl : String?

    val tags : List<String>?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        tags = builder.tags
    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel, reading the base fields through
     * super first so the two own fields line up in the same order they were written.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        // A null tags list written by writeStringList comes back as null here, not as an empty
        // list, so callers must still handle null.
        tags = source.createStringArrayList()
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.KuaiShou
    }

    /**
     * Field order here is the contract the parcel constructor relies on, and adding a field means
     * appending it in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeStringList(tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmStatic
        fun newBuilder() : Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<KuaiShouShareParam> =
            object : Parcelable.Creator<KuaiShouShareParam> {
                override fun createFromParcel(source: Parcel): KuaiShouShareParam {
                    return KuaiShouShareParam(source)
                }

                override fun newArray(size: Int): Array<KuaiShouShareParam?> {
                    return arrayOfNulls(size)
                }
            }
    }

    class Builder : AbsShareParam.Builder<KuaiShouShareParam, Builder>() {

        internal var videoUrl : String? = null

        internal var tags : List<String>? = null

        fun setVideoUrl(videoUrl : String?) : Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setTags(tags : List<String>?) : Builder {
            this.tags = tags
            return this
        }

        override fun build(): KuaiShouShareParam {
            return KuaiShouShareParam(this)
        }

        /**
         * A null model leaves the builder unchanged. Otherwise the base fields are copied first,
         * and then videoUrl and tags overwrite whatever this builder held.
         */
        override fun readFrom(model: KuaiShouShareParam?): Builder {
            if (model == null) {
                return this
            }
            return super.readFrom(model).setVideoUrl(model.videoUrl)
                .setTags(model.tags)
        }
    }
}
