/*
 * Picks which server base URL requests go to, ranking a primary and a backup host by a failure
 * weight. init fills the list once; pollBaseUrl re-sorts it, takes the head and remembers it as
 * currentHost. reduceHostWeight and resetHostWeight adjust only the entry matching currentHost, so
 * they act only after a poll. A map shared across the companion can swap any original host for
 * another before it is returned or matched, while xdBaseUrl freezes the first head it reads.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

/**
 * 管理服务器域名
 */
class HostManager {

    private var initialized: Boolean = false
    /**
     * Replaced form of the host last returned by pollBaseUrl; while null, weight changes find no
     * matching entry.
     */
    private var currentHost: String? = null
    private var xdBizBaseUrl: String? = null
    /**
     * Reads such as any and find iterate a snapshot, so they can run while sortHost writes entries
     * back.
     */
    private val hostPriorityList = CopyOnWriteArrayList<HostInfo>()
    /**
     * Ascending order: lower weight first; on a tie a primary ranks above a non-primary, and two
     * primaries compare by defaultOrder. sortHost reverses this, so the head has the highest
     * weight with the primary winning ties, e.g. primary at -1 and backup at 0 puts the backup
     * first.
     */
    private val hostComparator = Comparator<HostInfo> { o1, o2 ->
        if (o1.weight == o2.weight) {
            if (o1.isPrimary && o2.isPrimary) {
                o1.defaultOrder - o2.defaultOrder
            } else {
                if (o1.isPrimary) {
                    1
                } else if (o2.isPrimary) {
                    -1
                } else {
                    o1.weight - o2.weight
                }
            }
        } else {
            o1.weight - o2.weight
        }
    }

    inner class HostInfo(val baseUrl: String, val isPrimary: Boolean, val defaultOrder: Int) {
        /**
         * Starts at 0 and only moves down through reduceWeight, so any failure drops a host below
         * untouched ones until resetWeight.
         */
        var weight = 0
            private set

        fun reduceWeight() {
            // The floor keeps the decrement from wrapping round to Int.MAX_VALUE.
            if (weight > Int.MIN_VALUE) {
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

    @Synchronized
    fun init() {
        // Later calls keep the existing list and weights.
        if (initialized) {
            return
        }
        // Major is the only primary entry, so it leads while weights are tied.
        hostPriorityList.add(HostInfo(ApiEndpoint.MAJOR.getByRegionType(), true, 0))
        hostPriorityList.add(HostInfo(ApiEndpoint.BACKUP.getByRegionType(), false, 0))
        sortHost()
        initialized = true
    }

    fun isContainsDynamicHostUrl(requestHost: String): Boolean {
        // Substring match against the raw base URLs, not their replaced forms.
        return hostPriorityList.any { it.baseUrl.contains(requestHost) }
    }

    private fun getCurrentHostInfo(): HostInfo? {
        // Compares through getReplacedHost because currentHost holds the replaced form; if the
        // replacement map changes after a poll, no entry may match.
        return hostPriorityList.find { getReplacedHost(it.baseUrl) == currentHost }
    }

    @Synchronized
    private fun sortHost() {
        val list = mutableListOf<HostInfo>()
        // 排序结果会逐个写回hostPriorityList，所以先将元素添加到其它集合中再排序
        list.addAll(hostPriorityList)
        list.sortWith(hostComparator)
        list.reverse()
        list.forEachIndexed { index, hostInfo -> hostPriorityList[index] = hostInfo }
    }

    /**
     * 轮询获取下一个使用的服务器域名
     */
    val pollBaseUrl: String
        get() {
            sortHost()
            // Throws if init has not run, since the list is then empty.
            currentHost = getReplacedHost(hostPriorityList[0].baseUrl)
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("HostManager ---- getPollBaseUrl: ${hostPriorityList.toTypedArray().contentToString()}")
            }
            return currentHost!!
        }

    /**
     * 获取固定使用的地址，首次获取后缓存
     */
    @get:JvmName("getXDBaseUrl")
    val xdBaseUrl: String
        get() {
            // Cached on first read, so later weight changes and host replacements do not alter it.
            val baseUrl = xdBizBaseUrl ?: getReplacedHost(hostPriorityList[0].baseUrl).also {
                xdBizBaseUrl = it
            }
            return baseUrl
        }

    /**
     * 降低权重
     */
    fun reduceHostWeight() {
        // Skips the penalty while the device is offline, so failures with no connection leave host
        // order untouched.
        if (NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            val hostInfo = getCurrentHostInfo()
            if (hostInfo != null) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("HostManager ---- reduce HostWeight: $hostInfo")
                }
                hostInfo.reduceWeight()
            }
        }
    }

    /**
     * 重置当前域名的权重
     */
    fun resetHostWeight() {
        val hostInfo = getCurrentHostInfo()
        if (hostInfo != null) {
            hostInfo.resetWeight()
        }
    }

    companion object {

        private const val TAG = "HostManager"

        /**
         * Maps an original base URL to the one to use in its place, for every instance.
         */
        private val hostMap: HashMap<String, String> by lazy { HashMap() }

        @JvmStatic
        val instance: HostManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HostManager()
        }

        @JvmStatic
        fun addReplacedHostPair(originalHost: String, newHost: String) {
            hostMap[originalHost] = newHost
        }

        @JvmStatic
        fun removeReplacedHostPair(originalHost: String) {
            hostMap.remove(originalHost)
        }

        @JvmStatic
        fun clearReplacedHostPair() {
            hostMap.clear()
        }

        @JvmStatic
        fun getReplacedHost(originalHost: String): String {
            // Falls back to the input when no pair exists or the stored value is null.
            if (hostMap.isNotEmpty() && hostMap.containsKey(originalHost)) {
                return hostMap[originalHost] ?: originalHost
            }
            return originalHost
        }
    }
}
