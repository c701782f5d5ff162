/*
 * Chooses which regional gateway base URL requests use. init fills a host list once, and sortHost
 * orders it by weight, with the primary host winning ties. getPollBaseUrl takes the head and
 * records it as current, so reduceHostWeight and resetHostWeight adjust that entry. A shared map
 * can swap any base URL for another host before it is returned. init must run before either URL
 * getter.
 */
package com.xd.intl.common.net

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 用于识别环境 替换 baseUrl
 */
class HostManager {

    companion object {

        private const val TAG = "HostManager"
        /**
         * Original-to-replacement host pairs shared by all instances; when empty, every host is
         * returned as is.
         */
        private val hostMap by lazy { HashMap<String, String>() }

        @JvmStatic
        val instance: HostManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HostManager() }

        @JvmStatic
        fun addReplacedHostPair(originalHost: String, newHost: String) {
            hostMap[originalHost] = newHost
        }

        @JvmStatic
        fun getReplacedHost(originalHost: String): String {
            return if (hostMap.isNotEmpty() && hostMap.containsKey(originalHost)) {
                hostMap[originalHost] ?: originalHost
            } else originalHost
        }

        @JvmStatic
        fun removeReplacedHostPair(originalHost: String) {
            hostMap.remove(originalHost)
        }

        @JvmStatic
        fun clearReplacedHostPair() {
            hostMap.clear()
        }
    }

    private val hostPriorityList = CopyOnWriteArrayList<HostInfo>()
    /**
     * Orders lower weight first. On equal weight a primary host counts as larger, two primaries
     * compare by defaultOrder, and two non-primaries compare equal.
     */
    private val hostComparator = Comparator<HostInfo> { oldData, newData ->
        return@Comparator if (oldData.weight == newData.weight) {
            if (oldData.isPrimary && newData.isPrimary) {
                oldData.defaultOrder - newData.defaultOrder
            } else {
                if (oldData.isPrimary) {
                    1
                } else if (newData.isPrimary) {
                    -1
                } else {
                    oldData.weight - newData.weight
                }
            }
        } else {
            oldData.weight - newData.weight
        }
    }
    private var initialized = false
    private var currentHost: String? = null
    private var xdBizBaseUrl: String? = null

    private fun getCurrentHostInfo(): HostInfo? {
        hostPriorityList.forEach {
            if (it.baseUrl == currentHost) {
                return it
            }
        }
        return null
    }

    /**
     * Sorts ascending and then reverses, so the list runs from highest weight down, with the
     * primary ahead on ties; e.g. a primary at weight -1 and a secondary at 0 puts the secondary
     * first.
     */
    private fun sortHost() {
        val sortList = arrayListOf<HostInfo>()
        sortList.addAll(hostPriorityList)
        sortList.sortWith(hostComparator)
        sortList.reverse()
        hostPriorityList.clear()
        hostPriorityList.addAll(sortList)
    }

    @Synchronized
    fun getPollBaseUrl(): String {
        sortHost()
        // Throws if init has not filled the list; the stored current host is the raw base URL,
        // not the replaced value.
        val baseUrl = hostPriorityList[0].baseUrl
        val pollHost = getReplacedHost(baseUrl)
        currentHost = baseUrl
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG ---- getPollBaseUrl: ${Arrays.toString(hostPriorityList.toArray())}")
        }
        return pollHost
    }

    fun getXDBaseUrl(): String {
        // Resolved once and cached, so later weight changes or replacement pairs added afterwards
        // do not alter it.
        return xdBizBaseUrl ?: getReplacedHost(hostPriorityList[0].baseUrl).apply {
            xdBizBaseUrl = this
        }
    }

    @Synchronized
    fun init() {
        // Synchronized together with this flag, so repeated calls add no duplicate hosts.
        if (initialized) return
        // Both regions register a primary and a secondary gateway, each with default order 0,
        // giving an initial order of primary then secondary.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-cn-gateway.example",
                    true,
                    0
                )
            )
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-cn-gateway2.example",
                    false,
                    0
                )
            )
        } else {
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-os-gateway.example",
                    true,
                    0
                )
            )
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-os-gateway2.example",
                    false,
                    0
                )
            )
        }
        sortHost()
        initialized = true
    }

    /**
     * Checks whether the given host appears as a substring of any registered base URL; replacement
     * hosts from the map are not consulted.
     */
    fun isContainsDynamicHostUrl(requestHost: String): Boolean {
        hostPriorityList.forEach {
            if (it.baseUrl.contains(requestHost)) {
                return true
            }
        }
        return false
    }

    fun reduceHostWeight() {
        // Weights drop only while the network is available, so failures while offline leave host
        // ranking unchanged.
        if (NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            getCurrentHostInfo()?.apply {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG ---- reduce HostWeight: $this")
                }
                reduceWeight()
            }
        }
    }

    /**
     * Setting the current host back to 0 lets it regain its place at the next sort.
     */
    fun resetHostWeight() {
        getCurrentHostInfo()?.apply {
            resetWeight()
        }
    }

    inner class HostInfo(
        val baseUrl: String,
        val isPrimary: Boolean,
        val defaultOrder: Int
    ) {

        var weight: Int = 0
            private set

        fun reduceWeight() {
            // Stops at Integer.MIN_VALUE so the decrement never wraps to the maximum.
            if (weight > Integer.MIN_VALUE) {
                weight--
            }
        }

        fun resetWeight() {
            weight = 0
        }

        override fun toString(): String {
            return "HostInfo(baseUrl='$baseUrl', primary=$isPrimary, defaultOrder=$defaultOrder, weight=$weight)"
        }


    }
}
