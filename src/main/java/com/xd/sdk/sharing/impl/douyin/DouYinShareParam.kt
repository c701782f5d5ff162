/*
 * Holds DouYin share parameters: the fields AbsShareParam carries plus an optional videoUrl, built
 * through Builder and passed between components as a Parcelable.
 */
package com.xd.sdk.sharing.impl.douyin

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class DouYinShareParam : AbsShareParam<DouYinShareParam, DouYinShareParam.Builder> {
    companion object {
        //@JvmStatic 注解可以用在 Companion Object 的属性和方法上
        @JvmStatic
        fun newBuilder() = Builder()

        //@JvmField 注解可以用在修饰属性
        @JvmField
        val CREATOR = object : Parcelable.Creator<DouYinShareParam> {
            // Android reads the static CREATOR field to rebuild instances from a Parcel, which is
            // why it is exposed with JvmField.
            override fun createFromParcel(source: Parcel): DouYinShareParam {
                return DouYinShareParam(source)
            }

            override fun newArray(size: Int): Array<DouYinShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    /**
     * Reads the base fields first and videoUrl last, the same order writeToParcel writes them;
     * changing only one side would misread the parcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        videoUrl = parcel.readString()
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.DouYin
    }

    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    class Builder : AbsShareParam.Builder<DouYinShareParam, Builder>() {
        internal var videoUrl: String? = null

        /**
         * Set video url.
         */
        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        override fun build(): DouYinShareParam {
            return DouYinShareParam(this)
        }

        /**
         * A null model leaves the builder unchanged; otherwise super.readFrom copies the base
         * fields and setVideoUrl adds videoUrl.
         */
        override fun readFrom(model: DouYinShareParam?): Builder {
            if (null == model) {
                return this
            }
            return super.readFrom(model).setVideoUrl(model.videoUrl)
        }
    }
}
