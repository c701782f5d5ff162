/*
 * Holds the text, image URL and image bytes shared by every platform's parameters, filled either
 * from a Builder or from a Parcel. The self-referencing MODEL and BUILDER type parameters let each
 * setter return the concrete builder type, so chained calls can still reach subclass setters.
 */
package com.xd.sdk.sharing.base

import android.os.Parcel

/**
 * 所有分享参数对象的基类
 * 所有分享参数对象都需要继承此类
 */
abstract class AbsShareParam<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : AbsShareParam.Builder<MODEL, BUILDER>> : ISharePlatformParam {
    val contentText: String?
    val imageUrl: String?
    val imageData: ByteArray?

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the text and the URL are written; imageData is not parcelled, so the Parcel constructor
     * sets it to null and any image bytes are lost after a parcel round trip.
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

    abstract class Builder<MODEL : AbsShareParam<MODEL, BUILDER>,
            BUILDER : Builder<MODEL, BUILDER>
            > : ShareParamBuilder<MODEL, BUILDER> {
        internal var contentText: String? = null
        internal var imageUrl: String? = null
        internal var imageData: ByteArray? = null

        /**
         * 设置分享的文本内容
         */
        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            // This unchecked cast only holds if each concrete builder passes its own type as
            // BUILDER.
            return this as BUILDER
        }

        /**
         * 设置分享的图片URL
         */
        fun setImageUrl(imageUrl: String?): BUILDER {
            this.imageUrl = imageUrl
            return this as BUILDER
        }

        /**
         * 设置分享的图片数据（二进制）
         */
        fun setImageData(imageData: ByteArray?): BUILDER {
            this.imageData = imageData
            return this as BUILDER
        }

        /**
         * 从另一个分享参数对象，复制参数内容
         */
        override fun readFrom(model: MODEL?): BUILDER {
            // A null model leaves the builder unchanged.
            if (model == null) {
                return this as BUILDER
            }
            return setContentText(model.contentText)
                    .setImageUrl(model.imageUrl)
                    .setImageData(model.imageData)
        }

    }

    protected constructor(builder: Builder<MODEL, BUILDER>) {
        this.contentText = builder.contentText
        this.imageUrl = builder.imageUrl
        this.imageData = builder.imageData
    }
}
