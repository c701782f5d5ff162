package com.xd.sdk.core.utils

/**
 * Settings the game makes before or during init: debug logging, the target country or region, the
 * name of the config file in assets and whether the agreement dialog is shown.
 */
object EnvHelper {

    private const val DEFAULT_CONFIG_FILE_NAME = "XDConfig.json"

    @Volatile
    private var logDebuggable = false

    @Volatile
    private var targetCountryOrRegion: String? = null

    @Volatile
    private var configFileName = DEFAULT_CONFIG_FILE_NAME

    @Volatile
    private var agreementUIEnable = true

    @JvmStatic
    fun isLogDebuggable(): Boolean = logDebuggable

    @JvmStatic
    fun setLogDebuggable(debuggable: Boolean) {
        logDebuggable = debuggable
    }

    /**
     * Debug logging marks a test environment, so release means it is off.
     */
    @JvmStatic
    fun isReleaseEnv(): Boolean = !logDebuggable

    @JvmStatic
    fun getTargetCountryOrRegion(): String? = targetCountryOrRegion

    @JvmStatic
    fun setTargetCountryOrRegion(countryOrRegion: String?) {
        targetCountryOrRegion = countryOrRegion
    }

    @JvmStatic
    fun getConfigFileName(): String = configFileName

    /**
     * An empty name keeps the current one.
     */
    @JvmStatic
    fun updateConfigFileName(fileName: String?) {
        if (!fileName.isNullOrEmpty()) {
            configFileName = fileName
        }
    }

    @JvmStatic
    fun isIsAgreementUIEnable(): Boolean = agreementUIEnable

    @JvmStatic
    fun setAgreementUIEnable(enable: Boolean) {
        agreementUIEnable = enable
    }
}
