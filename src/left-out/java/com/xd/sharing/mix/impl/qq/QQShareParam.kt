/*
 * Holds the QQ-specific share options on top of AbsShareParam, built through Builder or restored
 * from a Parcel. Builder collects values through chained setters, and build copies them into
 * read-only fields; readFrom does the reverse, so an existing param can be copied and changed. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them, after
 * the superclass part. linkThumbData is never written to the parcel, so it is null after a round
 * trip.
 */
package com.xd.sharing.mix.impl.qq

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {

    /**
     * Values for sceneType; QQShareImpl treats SESSION as chat and every other value as QZone.
     */
    object QQScene {
        const val SESSION = 0
        const val TIMELINE = 1
    }

    /**
     * Is SESSION (0) when setSceneType is never called.
     */
    val sceneType: Int
    val videoUrl: String?
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    val linkThumbData: ByteArray?

    private constructor(builder: Builder) : super(builder) {
        sceneType = builder.sceneType
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    /**
     * Reads in the same order writeToParcel writes: the superclass data, then sceneType and the
     * five strings. Changing one side without the other misreads every value that follows.
     */
    constructor(source: Parcel) : super(source) {
        sceneType = source.readInt()
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        // Byte data is not carried in the parcel, so it always comes back null here.
        linkThumbData = null
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.QQ
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {

        internal var sceneType = 0
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        fun setSceneType(sceneType: Int): Builder {
            this.sceneType = sceneType
            return this
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(linkTitle: String?): Builder {
            this.linkTitle = linkTitle
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        fun setLinkThumbUri(linkThumbUri: String?): Builder {
            this.linkThumbUri = linkThumbUri
            return this
        }

        fun setLinkThumbData(linkThumbData: ByteArray?): Builder {
            this.linkThumbData = linkThumbData
            return this
        }

        override fun build(): QQShareParam {
            return QQShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged; otherwise the superclass fields are copied
         * first, then every field here, linkThumbData included.
         */
        override fun readFrom(param: QQShareParam?): Builder {
            if (param == null) {
                return this
            }
            return super.readFrom(param)
                .setSceneType(param.sceneType)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle)
                .setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri)
                .setLinkThumbData(param.linkThumbData)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QQShareParam> = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(source: Parcel): QQShareParam {
                return QQShareParam(source)
            }

            override fun newArray(size: Int): Array<QQShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
