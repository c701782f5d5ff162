/*
 * Download service contract with lifecycle support. It exposes the underlying AppDownloader and
 * Downloader, task builders for both, and download instances requested and removed by URL.
 */
package com.bytedance.ttgame.tob.common.host.base.api.download

import android.content.Context

import com.bytedance.ttgame.tob.common.host.base.api.download.instance.IDownloadInstance
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService

import osdk.com.ss.android.socialbase.appdownloader.AppDownloader
import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder
import osdk.com.ss.android.socialbase.downloader.downloader.Downloader
import osdk.com.ss.android.socialbase.downloader.model.DownloadTask

/**
 * 提供下载服务, 可以执行下载任务
 */
interface IBaseDownloadService : ILifecycleService {

    fun getAppDownloader(context: Context): AppDownloader

    fun getDownloader(context: Context): Downloader

    /**
     * bpeaToken is untyped (Any?) and defaults to null, so most callers can omit it.
     */
    fun getAppDownloaderTaskBuilder(
        context: Context,
        downloadUrl: String,
        bpeaToken: Any? = null
    ): AppTaskBuilder

    /**
     * Despite the builder-style name, this returns a DownloadTask directly.
     */
    fun getDownloaderTaskBuilder(
        context: Context
    ): DownloadTask

    /**
     * With defaults, the call needs only context and downloadUrl: savePath is "", and both
     * useCached and cancelIfCached are true.
     */
    fun getDownloadInstance(
        context: Context,
        downloadUrl: String,
        savePath: String = "",
        useCached: Boolean = true,
        cancelIfCached: Boolean = true
    ): IDownloadInstance

    /**
     * Shares downloadUrl, savePath and cancelIfCached, with the same defaults, with
     * getDownloadInstance. It has no useCached flag.
     */
    fun removeDownloadInstance(
        context: Context,
        downloadUrl: String,
        savePath: String = "",
        cancelIfCached: Boolean = true
    )
}
