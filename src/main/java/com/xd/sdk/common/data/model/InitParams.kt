/*
 * Holds initialization settings that can only be built through the nested Builder, because the
 * constructor is private. Callers get a builder from newBuilder, chain setters that each return
 * the same builder, and then call build, which copies the current values into a read-only
 * instance.
 */
package com.xd.sdk.common.data.model

import org.json.JSONObject

 public class InitParams private constructor(
    /**
     * Language
     */
     val  lang: Int?,

    /**
     * Channel name
     */
     val  channelName: String,
    /**
     * Package Type
     */
     val  packageType: PackageType,
    /**
     * Informed of in-game status
     */
     val  gamePhase: String,

     val  dbProperties: JSONObject?,
)  {
    public class Builder {
        private var lang: Int? = null
        private var channelName: String? = ""
        private var packageType: PackageType = PackageType.Normal
        private var gamePhase: String? = ""
        private var dbProperties: JSONObject? = null

        fun setDBProperties(dbProperties: JSONObject?): Builder {
            this.dbProperties = dbProperties
            return this
        }

        fun setLanguage(lang: Int): Builder {
            this.lang = lang
            return this
        }

        fun setChannelName(channelName: String?): Builder {
            this.channelName = channelName
            return this
        }


        fun setPackageType(packageType: PackageType): Builder {
            this.packageType = packageType
            return this
        }

        fun setGamePhase(gamePhase: String?): Builder {
            this.gamePhase = gamePhase
            return this
        }

        /**
         * A null channel name or game phase becomes an empty string here, so those properties are
         * never null. Language stays null unless setLanguage was called, and package type defaults
         * to Normal.
         */
        fun build(): InitParams {
            return InitParams(
                lang,
                channelName ?: "",
                packageType,
                gamePhase ?: "",
                dbProperties
            )
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
