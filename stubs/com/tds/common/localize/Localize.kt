// Stand-in for TapSDK 3's common library: the game's chosen language.
package com.tds.common.localize

enum class TapLanguage { AUTO, DE, EN, ES, FR, ID, JA, KO, PT, RU, TH, TR, VI, ZH_HANS, ZH_HANT }

object LocalizeManager {
    @JvmStatic
    var gameSelectedLanguage = TapLanguage.AUTO
        private set

    @JvmStatic
    fun changeGameSelectedLanguage(language: TapLanguage) {
        gameSelectedLanguage = language
    }
}
