/*
 * Parcelable share parameters for the LINE platform, adding an optional linkUrl to the fields kept
 * by AbsShareParam. The Builder can copy an existing instance through readFrom before build
 * creates a new one from the builder's current values.
 */
package com.xd.sharing.mix.impl.line

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class LineShareParam : AbsShareParam<LineShareParam, LineShareParam.Builder> {

    /**
     * LineShareImpl appends this after contentText, with one space between them, when no image
     * source is present.
     */
    val linkUrl: String?

    private constructor(builder: Builder): super(builder) {
        this.linkUrl = builder.linkUrl
    }

    constructor(source: Parcel): super(source) {
        // Read after the superclass fields to match writeToParcel, which writes linkUrl last.
        this.linkUrl = source.readString()
    }

    class Builder : AbsShareParam.Builder<LineShareParam, Builder>(){
        internal var linkUrl: String? = null

        fun setLinkUrl(linkUrl: String?): Builder{
            this.linkUrl = linkUrl
            return this
        }

        override fun readFrom(shareParam: LineShareParam?): Builder {
            // A null source leaves the builder unchanged instead of failing.
            if (shareParam == null){
                return this
            }
            // Copies the base fields first and then sets linkUrl, so a build after this call
            // reproduces every field of the source.
            return super.readFrom(shareParam).setLinkUrl(shareParam.linkUrl)
        }

        override fun build(): LineShareParam {
            return LineShareParam(this)
        }
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Line
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(linkUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LineShareParam> {
            override fun createFromParcel(source: Parcel): LineShareParam {
                return LineShareParam(source)
            }

            override fun newArray(size: Int): Array<LineShareParam?> {
                return arrayOfNulls(size)
            }

        }
        /**
         * Exposed as a static method so Java callers can write LineShareParam.newBuilder().
         */
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
