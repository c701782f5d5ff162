/*
 * Common base for share parameters holding text, an image URL and raw image bytes, filled in from
 * a builder typed on itself. The recursive MODEL and BUILDER types let chained setters return the
 * concrete builder. Only the text and the URL travel through a Parcel, so imageData is dropped and
 * comes back as null.
 */
package com.xd.sharing.mix.base

import android.os.Parcel

abstract class AbsShareParam<MODEL : AbsShareParam<MODEL, BUILDER>,
        BUILDER : AbsShareParam.Builder<MODEL, BUILDER>> : ISharePlatformParam {
    val contentText: String?
    val imageUrl: String?
    val imageData: ByteArray?

    protected constructor(builder: Builder<MODEL, BUILDER>) {
        contentText = builder.contentText
        imageUrl = builder.imageUrl
        imageData = builder.imageData
    }

    /**
     * A subclass that adds fields must write and read them in the same order in both this method
     * and the Parcel constructor, after these two strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentText)
        dest.writeString(imageUrl)
    }

    protected constructor(source: Parcel) {
        contentText = source.readString()
        imageUrl = source.readString()
        imageData = null
    }

    override fun describeContents(): Int {
        return 0
    }

    abstract class Builder<MODEL : AbsShareParam<MODEL, BUILDER>,
            BUILDER : Builder<MODEL, BUILDER>> : ShareParamBuilder<MODEL, BUILDER> {

        internal var contentText: String? = null
        internal var imageUrl: String? = null
        internal var imageData: ByteArray? = null

        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            // Unchecked cast, which holds only while BUILDER is the concrete subclass that extends
            // this builder.
            return this as BUILDER
        }

        fun setImageData(imageData: ByteArray?): BUILDER {
            this.imageData = imageData
            return this as BUILDER
        }

        fun setImageUrl(imageUrl: String?): BUILDER {
            this.imageUrl = imageUrl
            return this as BUILDER
        }

        override fun readFrom(param: MODEL?): BUILDER {
            // A null source leaves the builder unchanged.
            if (param == null) return this as BUILDER
            return setContentText(param.contentText)
                .setImageUrl(param.imageUrl)
                .setImageData(param.imageData)
        }
    }
}
