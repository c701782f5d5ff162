/*
 * Tells the downloader whether the app is in the foreground by inverting the host lifecycle
 * manager's background flag on each call.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.download

import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadAppLifecycleHandler

public object AppForegroundChecker : IDownloadAppLifecycleHandler {
    override fun checkAppForeground(): Boolean = !AppLifecycleManager.getInstance().isBackground()
}
