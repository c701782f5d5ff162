/*
 * Carries Twitter share settings, made of the base fields plus an optional link URL. Instances are
 * built through Builder and can be written to and restored from a Parcel.
 */
package com.xd.sdk.sharing.impl.twitter

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * Twitter share param entity.
 */
class TwitterShareParam : AbsShareParam<TwitterShareParam, TwitterShareParam.Builder> {

    val linkUrl: String?

    private constructor(builder: Builder) : super(builder) {
        linkUrl = builder.linkUrl
    }

    /**
     * Reads the base fields first and linkUrl last, the same order writeToParcel writes them;
     * changing one side alone would misread the data.
     */
    constructor(source: Parcel) : super(source) {
        linkUrl = source.readString()
    }

    class Builder : AbsShareParam.Builder<TwitterShareParam, Builder>() {
        internal var linkUrl: String? = null

        override fun build(): TwitterShareParam {
            return TwitterShareParam(this)
        }

        override fun readFrom(model: TwitterShareParam?): Builder {
            // A null model leaves the builder unchanged; otherwise the base fields are copied
            // first, then linkUrl.
            model ?: return this
            return super.readFrom(model)
                .setLinkUrl(model.linkUrl)
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }
    }

    override fun getPlatform(): SharePlatformType = SharePlatformType.Twitter

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(linkUrl)
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<TwitterShareParam> =
            object : Parcelable.Creator<TwitterShareParam> {
                override fun createFromParcel(source: Parcel): TwitterShareParam {
                    return TwitterShareParam(source)
                }

                override fun newArray(size: Int): Array<TwitterShareParam?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
