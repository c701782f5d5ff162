/*
 * Carries the WeChat-specific share settings (scene, link URL, title, summary and thumbnail) on
 * top of the fields held by AbsShareParam, as an immutable value that can be passed around as a
 * Parcelable. Values are gathered in a mutable Builder obtained from newBuilder(), and build()
 * hands that builder to the private constructor, which copies each field once. Parceling writes
 * the base fields first through super.writeToParcel and then the WeChat fields. The Parcel
 * constructor reads them back in that same order after super(source). readFrom lets a new builder
 * start from an existing instance, so a copy can be changed and rebuilt.
 */
package com.xd.sharing.mix.impl.wx

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * WeChatShareParam is a specific implementation of [AbsShareParam] for sharing to WeChat.
 * It includes additional parameters specific to WeChat sharing, such as the scene type (e.g., session or timeline),
 * link URL, title, summary, thumbnail URI, and thumbnail data.
 *
 * @see AbsShareParam The base class for share parameters.
 */
class WeChatShareParam : AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {

    /**
     * Scene type constants for WeChat sharing.
     */
    object WeChatScene {
        /**
         * SESSION equals the builder's default of 0, so a param built without setSceneType targets
         * this scene.
         */
        const val SESSION: Int = 0  // Scene type: WeChat session (private chat)
        const val TIMELINE: Int = 1  // Scene type: WeChat timeline (moments)
    }

    /**
     * Stored as a plain Int and not limited to WeChatScene values; any integer passed to
     * setSceneType is kept and parceled unchanged.
     */
    val sceneType: Int  // The scene type for the share, based on the WeChat API.
    val linkUrl: String?  // The URL link to be shared.
    val linkTitle: String?  // The title of the shared link.
    val linkSummary: String?  // The summary/description of the shared link.
    val linkThumbUri: String?  // The URI for the thumbnail image of the link.
    val linkThumbData: ByteArray?  // The byte array data for the thumbnail image.

    private constructor(builder: Builder) : super(builder) {
        // Fields are copied from the builder when the object is built, so later setter calls on
        // the same builder do not change an instance already built; linkThumbData keeps the same
        // array reference the builder held.
        sceneType = builder.sceneType
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    /**
     * Secondary constructor to create a WeChatShareParam instance from a Parcel.
     * This is needed for parceling/unparceling the object.
     *
     * @param source The Parcel from which the object will be read.
     */
    constructor(source: Parcel) : super(source) {
        // super(source) has already consumed the base fields, because Parcel reads are positional;
        // these reads follow the order writeToParcel uses exactly: int scene, then url, title,
        // summary and thumb URI.
        sceneType = source.readInt()  // Read scene type from parcel
        linkUrl = source.readString()  // Read link URL from parcel
        linkTitle = source.readString()  // Read link title from parcel
        linkSummary = source.readString()  // Read link summary from parcel
        linkThumbUri = source.readString()  // Read link thumbnail URI from parcel
        // Because writeToParcel never writes the array, any instance recreated through CREATOR
        // always has a null linkThumbData, even when the original carried bytes; only linkThumbUri
        // survives the round trip.
        linkThumbData = null  // Thumbnail data is not written to the parcel
    }

    /**
     * Writes the object's data to the provided Parcel for serialization.
     *
     * @param dest The parcel to which the data will be written.
     * @param flags Flags for how to write the object.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields go first so that the Parcel constructor, which calls super(source) before
        // its own reads, finds them at the same positions; adding or reordering a field here needs
        // the same change there.
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)  // Write scene type to parcel
        dest.writeString(linkUrl)  // Write link URL to parcel
        dest.writeString(linkTitle)  // Write link title to parcel
        dest.writeString(linkSummary)  // Write link summary to parcel
        dest.writeString(linkThumbUri)  // Write link thumbnail URI to parcel
    }

    /**
     * Returns a description of the contents of the parcelable object.
     * This method is mainly needed for Parcelable interface compliance, though it generally returns 0 unless specific content descriptions are needed.
     *
     * @return A bit mask indicating the set of special object descriptions.
     */
    override fun describeContents(): Int {
        // Zero means no special contents, such as file descriptors, are flagged for this parcel.
        return 0
    }

    companion object {
        /**
         * Factory method to create a new builder for the WeChatShareParam class.
         *
         * @return A new instance of [Builder].
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * A Parcelable.Creator implementation for creating instances of WeChatShareParam from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WeChatShareParam> =
            object : Parcelable.Creator<WeChatShareParam> {
                override fun createFromParcel(source: Parcel): WeChatShareParam {
                    return WeChatShareParam(source)  // Create a new WeChatShareParam from the parcel
                }

                override fun newArray(size: Int): Array<WeChatShareParam?> {
                    // Returns an array of nulls of the requested size for the caller to fill, as
                    // the Creator contract expects.
                    return arrayOfNulls(size)  // Create a new array of WeChatShareParam with a given size
                }
            }
    }

    /**
     * The platform type for WeChat sharing.
     * This returns the [SharePlatformType.WeChat] enum value, indicating that this share parameter is for WeChat.
     */
    override fun getPlatform(): SharePlatformType {
        // Fixed for the class, so every instance reports WeChat whatever its sceneType or however
        // it was built.
        return SharePlatformType.WeChat  // Return WeChat platform type
    }

    /**
     * A Builder class used to construct a [WeChatShareParam] object.
     * It extends the base [Builder] for [AbsShareParam] and provides additional WeChat-specific properties.
     */
    class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {
        /**
         * 0 is the same value as WeChatScene.SESSION, so the session scene is the default.
         */
        internal var sceneType = 0  // Default scene type (WeChat Session)
        internal var linkUrl: String? = null  // Link URL for WeChat share
        internal var linkTitle: String? = null  // Title of the shared link
        internal var linkSummary: String? = null  // Summary of the shared link
        internal var linkThumbUri: String? = null  // Thumbnail URI for the shared link
        internal var linkThumbData: ByteArray? = null  // Thumbnail data (in byte array)

        /**
         * Builds the [WeChatShareParam] instance with the provided data.
         *
         * @return A new instance of [WeChatShareParam].
         */
        public override fun build(): WeChatShareParam {
            // Passes the builder itself; build() can be called repeatedly, and each call gives a
            // separate instance with the builder's current values.
            return WeChatShareParam(this)  // Build the WeChatShareParam object with the data from the Builder
        }

        /**
         * Reads the properties from another [WeChatShareParam] and applies them to this builder.
         * This is useful when you want to create a new builder based on an existing share parameter.
         *
         * @param param The [WeChatShareParam] from which properties should be read.
         * @return This builder instance to allow method chaining.
         */
        public override fun readFrom(param: WeChatShareParam?): Builder {
            // A null source leaves every base and WeChat field in the builder untouched rather
            // than resetting them.
            if (param == null) {
                return this  // If the provided param is null, just return this builder
            }

            // If param is not null, copy its properties into the current builder
            return super.readFrom(param)
                .setSceneType(param.sceneType)
                .setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle)
                .setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri)
                .setLinkThumbData(param.linkThumbData)
        }

        /**
         * Setter for the scene type.
         *
         * @param sceneType The scene type to set (e.g. session or timeline).
         * @return This builder instance to allow method chaining.
         */
        fun setSceneType(sceneType: Int): Builder {
            // No range check is made: values outside WeChatScene are accepted as given.
            this.sceneType = sceneType
            return this
        }

        /**
         * Setter for the link URL.
         *
         * @param linkUrl The URL to set for sharing.
         * @return This builder instance to allow method chaining.
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        /**
         * Setter for the link title.
         *
         * @param linkTitle The title of the link.
         * @return This builder instance to allow method chaining.
         */
        fun setLinkTitle(linkTitle: String?): Builder {
            this.linkTitle = linkTitle
            return this
        }

        /**
         * Setter for the link summary.
         *
         * @param linkSummary The summary text for the link.
         * @return This builder instance to allow method chaining.
         */
        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        /**
         * Setter for the link thumbnail URI.
         *
         * @param linkThumbUri The thumbnail image URI.
         * @return This builder instance to allow method chaining.
         */
        fun setLinkThumbUri(linkThumbUri: String?): Builder {
            this.linkThumbUri = linkThumbUri
            return this
        }

        /**
         * Setter for the link thumbnail data.
         *
         * @param linkThumbData The byte array data for the thumbnail image.
         * @return This builder instance to allow method chaining.
         */
        fun setLinkThumbData(linkThumbData: ByteArray?): Builder {
            // Stores the reference as given; built instances share this same array, and the array
            // is never written to a Parcel.
            this.linkThumbData = linkThumbData
            return this
        }
    }
}
