/*
 * Holds the Xiaohongshu-specific share fields, a video URL and a title, on top of those in
 * AbsShareParam; XhsShareImpl reads them to build its note. Instances come from newBuilder()
 * followed by setters and build(), or from a Parcel through CREATOR. The Parcel constructor and
 * writeToParcel must stay in step: base fields first via super, then videoUrl, then title.
 */
package com.xd.sharing.mix.impl.xhs

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * XhsShareParam is a class that holds the parameters required for sharing content on the Xhs (Red) platform.
 * It extends [AbsShareParam] and provides additional fields such as video URL and title specific to Xhs sharing.

 */
class XhsShareParam : AbsShareParam<XhsShareParam, XhsShareParam.Builder> {

    // The URL of the video to be shared
    val videoUrl: String?

    // The title of the content to be shared
    val title: String?

    // Private constructor to allow creation using the Builder
    private constructor(builder: Builder) : super(builder) {
        // Copied once at construction, so later builder changes leave this instance unchanged.
        videoUrl = builder.videoUrl  // Set the video URL from the builder
        title = builder.title        // Set the title from the builder
    }

    // Secondary constructor to create an object from a Parcel (used for Parcelable implementation)
    constructor(source: Parcel) : super(source) {
        // The order must mirror writeToParcel, because Parcel reads are positional; swapping these
        // two reads would silently put the title into videoUrl.
        videoUrl = source.readString()  // Read the video URL from the parcel
        title = source.readString()     // Read the title from the parcel
    }

    // Writes the data of the object to a Parcel (for Parcelable implementation)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields go first so that super(source) in the Parcel constructor consumes exactly
        // what this call wrote.
        super.writeToParcel(dest, flags)  // Call the superclass's method to handle the parent class data
        dest.writeString(videoUrl)         // Write the video URL to the parcel
        dest.writeString(title)            // Write the title to the parcel
    }

    // Describes the content of the object (not used here, returns 0)
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        // Static method to create a new Builder instance
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        // This is used for creating instances of the class from a Parcel (Parcelable interface)
        @JvmField
        val CREATOR: Parcelable.Creator<XhsShareParam> =
            object : Parcelable.Creator<XhsShareParam> {
                override fun createFromParcel(source: Parcel): XhsShareParam {
                    return XhsShareParam(source)  // Create a new instance from the Parcel
                }

                override fun newArray(size: Int): Array<XhsShareParam?> {
                    return arrayOfNulls(size)  // Create a new array of XhsShareParam instances
                }
            }
    }

    // Returns the share platform type for this object (Xhs platform)
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.XHS  // We are sharing on the Xhs platform
    }

    // The Builder class used to construct a XhsShareParam object
    class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {

        // Video URL to be shared
        internal var videoUrl: String? = null

        // Title of the video or content
        internal var title: String? = null

        // Builds the XhsShareParam object using the provided properties
        public override fun build(): XhsShareParam {
            // Each call creates a new instance from the builder's current values, so one builder
            // can produce several params.
            return XhsShareParam(this)  // Return a new instance of XhsShareParam with the current values
        }

        // Reads the properties from another XhsShareParam object
        public override fun readFrom(param: XhsShareParam?): Builder {
            // A null source changes nothing, so existing builder values are kept.
            if (param == null) {
                return this  // If no parameter is provided, return the current builder
            }
            // Read the base properties from the parent class and set the video URL and title
            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)  // Set the video URL from the provided parameter
                .setTitle(param.title)        // Set the title from the provided parameter
        }

        // Sets the title of the video and returns the builder instance for chaining
        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        // Sets the video URL and returns the builder instance for chaining
        fun setVideoUrl(videoUrl: String?): Builder {
            // Null and empty strings are stored as given; XhsShareImpl adds video only when
            // videoUrl is non-null.
            this.videoUrl = videoUrl
            return this
        }
    }
}
