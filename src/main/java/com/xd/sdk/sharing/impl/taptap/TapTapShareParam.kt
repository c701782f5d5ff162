/*
 * Holds the TapTap-specific share fields on top of the shared AbsShareParam data and can be
 * rebuilt either from a Builder or from a Parcel. The parcel constructor reads the five strings in
 * exactly the order writeToParcel writes them, after the superclass has handled its own part.
 * Builder.readFrom copies an existing instance back into a builder, so a parameter can be modified
 * by building a new one.
 */
package com.xd.sdk.sharing.impl.taptap

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * All five fields are read-only and may be null, since the builder does not require any of them.
 */
class TapTapShareParam : AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {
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
     * Must call super first and read in the same order as writeToParcel, or every field after a
     * mismatch is filled with another field's value.
     */
    constructor(source: Parcel) : super(source) {
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The superclass writes first, so its data comes before these five strings in the parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(appId)
        dest.writeString(groupLabelId)
        dest.writeString(hashtagIds)
        dest.writeString(title)
        dest.writeString(failUrl)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.TapTap
    }

    /**
     * Fields are internal so the private TapTapShareParam constructor can copy them, and every
     * setter returns this so calls can be chained.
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
         * A null model leaves the builder unchanged instead of clearing fields already set.
         */
        override fun readFrom(model: TapTapShareParam?): Builder {
            if (model == null) {
                return this
            }
            // super.readFrom returns this Builder type, so the TapTap setters can be chained
            // straight after it.
            return super.readFrom(model)
                    .setAppId(model.appId)
                    .setGroupLabelId(model.groupLabelId)
                    .setHashtagIds(model.hashtagIds)
                    .setTitle(model.title)
                    .setFailUrl(model.failUrl)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TapTapShareParam> =
            object : Parcelable.Creator<TapTapShareParam> {
                override fun createFromParcel(source: Parcel): TapTapShareParam {
                    return TapTapShareParam(source)
                }

                // Returns an array of nulls, as Parcelable.Creator expects for newArray.
                override fun newArray(size: Int): Array<TapTapShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
