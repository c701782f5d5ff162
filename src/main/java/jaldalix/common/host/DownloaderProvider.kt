/*
 * Connects the plugin framework's download requests to the host SDK's download service.
 * getDownloader returns an adapter whose downloader call builds a task through
 * IBaseDownloadService, copies every request parameter into it, then starts it with download().
 * The host downloader reports progress on a sub-thread listener, and the adapter turns those
 * callbacks into IZeusDownloadListener calls. The host's interception check is answered by the
 * framework's interceptor.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.download.IBaseDownloadService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.volcengine.zeus.download.IDownloader
import com.volcengine.zeus.download.IDownloaderProvider
import com.volcengine.zeus.download.IZeusDownloadInterceptor
import com.volcengine.zeus.download.IZeusDownloadListener
import osdk.com.ss.android.socialbase.downloader.depend.AbsDownloadListener
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadInterceptor
import osdk.com.ss.android.socialbase.downloader.exception.BaseException
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo

/**
 * @Description 下载器调用
 */
class DownloaderProvider(private val context: Context) : IDownloaderProvider {

    /**
     * Each call creates a new anonymous adapter that keeps no state except the provider's context.
     */
    override fun getDownloader(): IDownloader {
            val downloader = object : IDownloader {
            override fun downloader(
                context: Context?,
                url: String?,
                name: String?,
                onlyWifi: Boolean,
                savePath: String?,
                retryCount: Int,
                mimeType: String?,
                backUpUrls: MutableList<String>?,
                listener: IZeusDownloadListener?,
                interceptor: IZeusDownloadInterceptor?
            ) {
                // Uses the provider's own context when the caller passes null.
                ServiceManager.getService(IBaseDownloadService::class.java)
                    .getDownloaderTaskBuilder(context ?: this@DownloaderProvider.context)
                    .url(url)
                    .name(name)
                    .onlyWifi(onlyWifi)
                    .savePath(savePath)
                    .retryCount(retryCount)
                    .mimeType(mimeType)
                    .backUpUrls(backUpUrls)
                    .subThreadListener(object: AbsDownloadListener(){
                        override fun onStart(entity: DownloadInfo?) {
                            super.onStart(entity)
                            listener?.onStart()
                        }

                        override fun onProgress(entity: DownloadInfo?) {
                            super.onProgress(entity)
                            // A null entity reports 0 for both byte counts, so a listener can see
                            // a total of 0 and must not divide by it.
                            listener?.onProgress(
                                entity?.curBytes ?: 0,
                                entity?.totalBytes ?: 0
                            )
                        }

                        override fun onSuccessed(entity: DownloadInfo?) {
                            super.onSuccessed(entity)
                            // Missing info is reported as an empty path and name and a download
                            // time of 0, so the success callback still fires.
                            listener?.onSuccess(
                                entity?.savePath ?: "",
                                entity?.name ?: "",
                                entity?.downloadTime ?: 0
                            )
                        }

                        override fun onFailed(entity: DownloadInfo?, e: BaseException?) {
                            super.onFailed(entity, e)
                            // With no exception, a new Throwable with code -1 and message unknown
                            // is passed, so onFailed always gets a non-null throwable.
                            listener?.onFailed(
                                e ?: Throwable("unknown error"),
                                e?.errorCode ?: -1,
                                e?.errorMessage ?: "unknown"
                            )
                        }
                    })
                    .interceptor(object : IDownloadInterceptor {
                        override fun intercepte(): Boolean {
                            // If there is no framework interceptor, the download is never
                            // intercepted.
                            return interceptor?.intercept() ?: false
                        }
                    })
                    .download()
            }
        }
        return downloader

    }
}
