/*
 * Controls one download, identified by its URL and save path, through the downloader singletons.
 * The task record is never cached: downloadInfo and downloadId go through getDownloadInfo() and
 * getDownloadId(), which look the task up again by URL and path on each access. Most controls act
 * on that record's id and do nothing when no record exists. nextStatus, restart and resume instead
 * resubmit the builder remembered by start(), so they only do something without a record after
 * start() has been called once.
 */
package jaldalix.common.host

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.base.api.download.instance.IDownloadInstance
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import androidx.core.content.FileProvider
import java.io.File
import osdk.com.ss.android.socialbase.appdownloader.AppDownloader
import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider
import osdk.com.ss.android.socialbase.downloader.depend.INotificationClickCallback
import osdk.com.ss.android.socialbase.downloader.downloader.Downloader
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo
import osdk.com.ss.android.socialbase.downloader.notification.DownloadNotificationManager

internal class DownloadInstance(
        private val context: Context,
        private val downloadUrl: String,
        private val savePath: String
) : IDownloadInstance {

    companion object {

        private const val TAG = "DownloadInstance"

        /**
         * Created on first use and shared by all instances; the delayed notification cancels in
         * pause() run on the main thread.
         */
        private val MAIN_HANDLER: Lazy<Handler> = lazy {
            Handler(Looper.getMainLooper())
        }

        private val mainHandler by MAIN_HANDLER
    }

    /**
     * Set by each start() and never cleared, so the fallbacks resubmit the most recent builder.
     */
    private var pendingTaskBuilder: AppTaskBuilder? = null

    // Re-submits the builder last passed to start(), if there is one.
    private fun startPendingTask() {
        pendingTaskBuilder?.let {
            start(it)
        }
    }

    override fun getContext(): Context {
        return context
    }

    override fun getDownloadUrl(): String {
        return downloadUrl
    }

    override fun getSavePath(): String {
        return savePath
    }

    override fun canResume(): Boolean {
        // Returns false when no task record exists yet.
        return downloadInfo?.let {
            Downloader.getInstance(context).canResume(it.id)
        } ?: false
    }

    override fun cancel(deleteTargetFile: Boolean) {
        downloadInfo?.let {
            Downloader.getInstance(context).cancel(it.id, deleteTargetFile)
        }
    }

    override fun clearDownloadData(deleteTargetFile: Boolean) {
        downloadInfo?.let {
            Downloader.getInstance(context).clearDownloadData(it.id, deleteTargetFile)
        }
    }

    override fun getBaseAppTaskBuilder(): AppTaskBuilder {
        // Returns a builder with a 1200 ms progress interval, 5 retries and 2 backup-URL retries;
        // the caller still has to pass it to start().
        return AppTaskBuilder(context, getDownloadUrl()).apply {
            minProgressTimeMsInterval(DownloadConstants.MIN_PROGRESS_INTERVAL_MS)
            retryCount(DownloadConstants.RETRY_COUNT)
            backUpUrlRetryCount(DownloadConstants.BACKUP_URL_RETRY_COUNT)

            fileUriProvider(object : IDownloadFileUriProvider {
                override fun getUriForFile(authority: String, usePath: String): Uri {
                    return if (Build.VERSION.SDK_INT < 24) {
                        Uri.parse("file://$usePath")
                    } else {
                        FileProvider.getUriForFile(this@DownloadInstance.context, authority, File(usePath))
                    }
                }

            })

            notificationClickCallback(object : INotificationClickCallback {
                override fun onClickWhenSuccess(downloadInfo: DownloadInfo?): Boolean {
                    return false
                }

                override fun onClickWhenUnSuccess(downloadInfo: DownloadInfo?): Boolean {
                    try {
                        val context = this@DownloadInstance.context
                        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                        // With no activity on top, the app is relaunched in a new task; without a
                        // launch intent there is nothing to start, so false is returned.
                        if (ActivityLifecycleManager.getInstance().getTopActivity() == null) {
                            if (launchIntent == null) {
                                return false
                            }
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(launchIntent)
                        } else if (launchIntent != null) {
                            // With an activity on top, the launch intent gets the launcher
                            // category, no explicit package and RESET_TASK_IF_NEEDED, so it
                            // behaves like a tap on the launcher icon.
                            if (!launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                            }
                            launchIntent.setPackage(null)
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(launchIntent)
                        }
                        // True is also returned when an activity is on top but no launch intent
                        // exists, even though nothing is started.
                        return true
                    } catch (e: Throwable) {
                        ALogger.w(TAG, "onClickWhenUnSuccess, start activity error", e)
                        return false
                    }
                }

                override fun onClickWhenInstalled(downloadInfo: DownloadInfo?): Boolean {
                    return false
                }

            })
        }
    }

    override fun getDownloadId(): Int {
        // The id comes from the URL and save path, so it matches tasks submitted through start(),
        // which forces this save path.
        return Downloader.getInstance(context).getDownloadId(downloadUrl, savePath)
    }

    override fun getDownloadInfo(): DownloadInfo? {
        return Downloader.getInstance(context).getDownloadInfo(downloadUrl, savePath)
    }

    override fun getStatus(): Int {
        return Downloader.getInstance(context).getStatus(downloadId)
    }

    override fun nextStatus() {
        // The local copy means the record is looked up only once, and it lets the null check
        // smart-cast.
        val downloadInfo = downloadInfo
        if (downloadInfo != null) {
            // AppDownloader picks the action from the current status; with no record, the
            // remembered builder is resubmitted.
            AppDownloader.getInstance().handleStatusClick(context, downloadInfo.id, downloadInfo.status)
        } else {
            startPendingTask()
        }
    }

    override fun pause(cancelNotification: Boolean) {
        pause(cancelNotification, false)
    }

    override fun restart() {
        val downloadInfo = downloadInfo
        if (downloadInfo != null) {
            Downloader.getInstance(context).restart(downloadInfo.id)
        } else {
            startPendingTask()
        }
    }

    override fun resume() {
        val downloadInfo = downloadInfo
        // Resumes only a record that the downloader reports as resumable; otherwise the task is
        // resubmitted from the remembered builder.
        if (downloadInfo != null && canResume()) {
            Downloader.getInstance(context).resume(downloadInfo.id)
        } else {
            startPendingTask()
        }
    }

    override fun start(appTaskBuilder: AppTaskBuilder): Int {
        // A URL mismatch is only logged, and the task is still submitted with the builder's URL.
        if (appTaskBuilder.url != downloadUrl) {
            ALogger.w(TAG, "app task builder url error, url in init is " +
                    "$downloadUrl but in builder is ${appTaskBuilder.url}")
        }
        // Forcing this instance's save path keeps the task findable through the URL-and-path
        // lookups.
        appTaskBuilder.savePath(savePath)

        // Copy the cloud-configured task settings into the builder.
        val downloadSettings = DownloadConfig.load().appTaskBuilderSettings
        // Each non-null top-level key of the configured JSON is copied into the builder's settings
        // and replaces any existing value; for example "{"a":1}" sets a to 1.
        val json = DownloadUtils.parseJson(downloadSettings)
        val iterator = json.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (key != null) {
                appTaskBuilder.downloadSetting.put(key, json.opt(key))
            }
        }

        // The builder is stored before submission so later fallbacks can resubmit it; the result
        // of addDownloadTask is returned unchanged.
        pendingTaskBuilder = appTaskBuilder
        return AppDownloader.getInstance().addDownloadTask(appTaskBuilder)
    }

    override fun startInstall(): Boolean {
        // Returns false when no task record exists.
        return downloadInfo?.let {
            AppDownloader.getInstance().startInstall(context, it.id)
        } ?: false
    }

    override fun pause(cancelNotification: Boolean, immediate: Boolean) {
        // Does nothing when no record exists; otherwise it pauses, then cancels the notification
        // now or after 2000 ms on the main thread.
        downloadInfo?.let {
            Downloader.getInstance(context).pause(it.id)
            if (cancelNotification) {
                if (immediate) {
                    DownloadNotificationManager.getInstance().cancel(it.id)
                } else {
                    mainHandler.postDelayed({
                        DownloadNotificationManager.getInstance().cancel(it.id)
                    }, DownloadConstants.CANCEL_NOTIFICATION_DELAY_MS)
                }
            }
        }
    }
}
