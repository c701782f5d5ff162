/*
 * Holds an immutable, parcelable set of share parameters: app id, group label id, hashtag ids,
 * title and fail URL, on top of the fields AbsShareParam carries. Instances come only from
 * Builder.build, because the builder constructor is private, or from a Parcel via CREATOR. The
 * Builder collects values through chained setters, and readFrom copies an existing instance into
 * it. writeToParcel and the Parcel constructor must handle the five strings in the same order
 * after the superclass's own fields, or values land in the wrong properties.
 */
package com.xd.sharing.mix.impl.taptap

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TapTapShareParam : AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {

    /**
     * The platform is fixed for this type and is not stored or parcelled.
     */
    override val platform: SharePlatformType
        get() = SharePlatformType.TapTap

    val appId: String?

    val groupLabelId: String?

    val hashtagIds: String?

    val title: String?

    val failUrl: String?

    private constructor(builder: Builder) : super(builder) {
        appId = builder.appId
        groupLabelId = builder.groupLabelId
        hashtagIds = builder.hashtagIds
        title = builder.title
        failUrl = builder.failUrl
    }

    /**
     * super(source) consumes the base fields first. The reads then follow writeToParcel's order
     * exactly: appId, groupLabelId, hashtagIds, title, failUrl. readString returns null for a null
     * that was written, so nulls survive the round trip.
     */
    constructor(source: Parcel) : super(source) {
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }

    /**
     * Superclass data goes first so that super(source) in the Parcel constructor reads it back
     * before these five strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(appId)
        dest.writeString(groupLabelId)
        dest.writeString(hashtagIds)
        dest.writeString(title)
        dest.writeString(failUrl)
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TapTapShareParam> = object : Parcelable.Creator<TapTapShareParam> {
                override fun createFromParcel(source: Parcel): TapTapShareParam = TapTapShareParam(source)
                override fun newArray(size: Int): Array<TapTapShareParam?> = arrayOfNulls(size)
            }

        /**
         * JvmStatic lets Java callers write TapTapShareParam.newBuilder() without going through
         * Companion.
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    /**
     * The fields are internal so the private constructor can read them. Every setter accepts null
     * and returns the same builder for chaining.
     */
    class Builder : AbsShareParam.Builder<TapTapShareParam, Builder>() {
        internal var appId: String? = null
        internal var groupLabelId: String? = null
        internal var hashtagIds: String? = null
        internal var title: String? = null
        internal var failUrl: String? = null
        fun setAppId(appId: String?): Builder {
            this.appId = appId
            return this
        }

        fun setGroupLabelId(groupLabelId: String?): Builder {
            this.groupLabelId = groupLabelId
            return this
        }

        fun setHashtagIds(hashtagIds: String?): Builder {
            this.hashtagIds = hashtagIds
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setFailUrl(failUrl: String?): Builder {
            this.failUrl = failUrl
            return this
        }

        override fun build(): TapTapShareParam {
            return TapTapShareParam(this)
        }

        /**
         * A null param leaves the builder untouched. Otherwise super.readFrom copies the base
         * fields, and then the five own fields overwrite any values set earlier, including nulls.
         */
        override fun readFrom(param: TapTapShareParam?): Builder {
            return if (param == null) this else super.readFrom(param).setAppId(param.appId)
                .setGroupLabelId(param.groupLabelId).setHashtagIds(param.hashtagIds)
                .setTitle(param.title).setFailUrl(param.failUrl)
        }
    }
}
