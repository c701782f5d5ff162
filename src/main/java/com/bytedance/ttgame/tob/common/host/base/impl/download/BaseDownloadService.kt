/*
 * Sets up the shared downloader and app downloader on first use, then hands out those singletons,
 * new task builders and cached download instances. onInit and each getter, plus
 * removeDownloadInstance, call initIfNeed before doing anything else, so callers need not call
 * onInit first. Download instances are cached in a concurrent map keyed by the URL and the
 * resolved save directory, so two raw paths that resolve to the same directory share one entry.
 * getDownloadInstance and removeDownloadInstance can cancel a cached instance and clear its data
 * before replacing or dropping it.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.download

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.download.IBaseDownloadService
import com.bytedance.ttgame.tob.common.host.base.api.download.instance.IDownloadInstance
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import jaldalix.common.host.DownloadConfig
import jaldalix.common.host.DownloadInstance
import jaldalix.common.host.DownloadUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import osdk.com.ss.android.socialbase.appdownloader.AppDownloader
import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder
import osdk.com.ss.android.socialbase.appdownloader.service.AppDownloadServiceLoader
import osdk.com.ss.android.socialbase.downloader.downloader.BaseDownloader
import osdk.com.ss.android.socialbase.downloader.downloader.Downloader
import osdk.com.ss.android.socialbase.downloader.downloader.DownloaderBuilder
import osdk.com.ss.android.socialbase.downloader.model.DownloadTask
import osdk.com.ss.android.socialbase.downloader.service.DownloadServiceLoader

public class BaseDownloadService : AbsLifecycleService(), IBaseDownloadService {

    /**
     * Keyed by download URL and resolved save directory; entries are added by getDownloadInstance
     * and dropped only by removeDownloadInstance.
     */
    private val downloadInstanceMap =
        ConcurrentHashMap<Pair<String, String>, IDownloadInstance>()

    /**
     * Read and written only inside the synchronized initIfNeed; true once downloader setup has
     * completed.
     */
    private val hasInit = AtomicBoolean(false)

    /**
     * With no cached instance this does nothing; otherwise the download is cancelled first and its
     * stored data cleared after.
     */
    private fun cancelDownloadInstance(downloadInstance: IDownloadInstance?) {
        downloadInstance?.cancel()
        downloadInstance?.clearDownloadData()
    }

    @Synchronized
    private fun initIfNeed(context: Context) {
        // The setup below runs once per service; other callers wait until it has finished, and
        // it runs again on a later call if it threw before finishing.
        if (!hasInit.get()) {
            // The core data app context is used first; the passed context is unwrapped only when
            // core data has none, and the chosen context's package name later forms the file
            // provider authority.
            var hostContext: Context? = CommonCoreData.getInstance().getAppContext()
            if (hostContext == null) {
                hostContext = DownloadUtils.unwrapContext(context)
            }
            val startTime = System.currentTimeMillis()
            val downloadConfig = DownloadConfig.load()
            // The lifecycle handler and both service loaders are registered before
            // Downloader.init, which receives the settings from the loaded config.
            Downloader.setDownloadAppLifecycleHandler(AppForegroundChecker)
            Downloader.loadService(DownloadServiceLoader())
            Downloader.loadService(AppDownloadServiceLoader())
            Downloader.init(
                DownloaderBuilder(hostContext)
                    .downloadSetting(DownloadSettingsProvider(downloadConfig))
            )
            AppDownloader.getInstance().setPrivacyPolicyCallback(PrivacyPolicyChecker);
            AppDownloader.setEnableAppInstallDownloadReceiver(downloadConfig.appInstallReceiver)
            // For example, package com.example.game gives the authority
            // com.example.game.osdkcommon.fileprovider.
            val fileProvider = "${hostContext.packageName}.osdkcommon.fileprovider";
            AppDownloader.getInstance().init(hostContext, fileProvider);
            ALogger.w(
                TAG,
                "downloader init, host context is $hostContext, time is ${System.currentTimeMillis() - startTime}, file provider is $fileProvider"
            )
            hasInit.set(true)
        }
    }

    override fun onInit(context: Context) {
        super.onInit(context)
        initIfNeed(context)
    }

    override fun getAppDownloader(context: Context): AppDownloader {
        initIfNeed(context)
        return AppDownloader.getInstance()
    }

    override fun getAppDownloaderTaskBuilder(
        context: Context,
        downloadUrl: String,
        bpeaToken: Any?
    ): AppTaskBuilder {
        initIfNeed(context)
        // A new builder is made on every call; only the setup is shared.
        return AppTaskBuilder(context, downloadUrl, bpeaToken)
    }

    override fun getDownloadInstance(
        context: Context,
        downloadUrl: String,
        savePath: String,
        useCached: Boolean,
        cancelIfCached: Boolean
    ): IDownloadInstance {
        initIfNeed(context)
        // The save path is resolved before building the key, so the cache is keyed on the final
        // directory, not the raw argument.
        val finalSavePath = DownloadUtils.resolveDownloadDir(context, savePath)
        val downloadInfoKey = downloadUrl to finalSavePath
        // With useCached, an existing instance for this key is reused or a new one is made;
        // without it a new instance is always made.
        val downloadInstance = if (useCached) {
            downloadInstanceMap[downloadInfoKey]
                ?: DownloadInstance(context, downloadUrl, finalSavePath)
        } else {
            DownloadInstance(context, downloadUrl, finalSavePath)
        }
        // Runs only without useCached: the instance cached earlier, if any, is cancelled and
        // cleared before the new one replaces it.
        if (!useCached && cancelIfCached) {
            cancelDownloadInstance(downloadInstanceMap[downloadInfoKey])
        }
        // The returned instance always becomes the cached entry, overwriting any earlier one for
        // this key.
        downloadInstanceMap[downloadInfoKey] = downloadInstance
        return downloadInstance
    }

    override fun getDownloader(context: Context): Downloader {
        initIfNeed(context)
        return Downloader.getInstance(context)
    }

    override fun getDownloaderTaskBuilder(context: Context): DownloadTask {
        initIfNeed(context)
        return BaseDownloader.with(context)
    }

    override fun removeDownloadInstance(
        context: Context,
        downloadUrl: String,
        savePath: String,
        cancelIfCached: Boolean
    ) {
        initIfNeed(context)
        // The key is built the same way as in getDownloadInstance, so the same URL and save path
        // reach the same entry.
        val downloadInfoKey = downloadUrl to DownloadUtils.resolveDownloadDir(context, savePath)
        if (cancelIfCached) {
            cancelDownloadInstance(downloadInstanceMap[downloadInfoKey])
        }
        // The entry is removed whether or not it was cancelled; a missing key is a no-op.
        downloadInstanceMap.remove(downloadInfoKey)
    }

    companion object {
        private const val TAG = "BaseDownloadService"
    }
}
