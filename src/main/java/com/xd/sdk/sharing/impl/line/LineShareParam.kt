/*
 * Holds the LINE share settings: the base AbsShareParam fields, from which LineShareImpl reads
 * imageUrl and contentText, plus a linkUrl of its own. It is built through a fluent Builder and
 * passed as a Parcelable, and writeToParcel and the parcel constructor handle the base fields
 * before linkUrl.
 */
package com.xd.sdk.sharing.impl.line

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class LineShareParam : AbsShareParam<LineShareParam, LineShareParam.Builder> {

    val linkUrl : String?

    private constructor(builder: Builder) : super(builder) {
        this.linkUrl = builder.linkUrl
    }

    /**
     * Must read in the same order writeToParcel writes: base fields through super, then linkUrl.
     */
    constructor(parcel: Parcel) : super(parcel) {
        this.linkUrl = parcel.readString()
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Line
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.linkUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LineShareParam> =
            object : Parcelable.Creator<LineShareParam> {
                override fun createFromParcel(parcel: Parcel): LineShareParam {
                    return LineShareParam(parcel)
                }

                override fun newArray(size: Int): Array<LineShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder() : Builder {
            return Builder()
        }

    }

    class Builder : AbsShareParam.Builder<LineShareParam, Builder>() {

        internal var linkUrl : String? = null

        fun setLinkUrl(linkUrl : String?) : Builder {
            this.linkUrl = linkUrl
            return this
        }

        override fun build(): LineShareParam {
            return LineShareParam(this)
        }

        /**
         * A null model returns the builder untouched. Otherwise the base fields are copied and
         * then linkUrl, replacing any value already set.
         */
        override fun readFrom(model: LineShareParam?): Builder {
            if (model == null) {
                return this
            }
            return super.readFrom(model).setLinkUrl(model.linkUrl)
        }
    }

}
