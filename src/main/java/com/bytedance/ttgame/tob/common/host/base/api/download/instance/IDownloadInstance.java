package com.bytedance.ttgame.tob.common.host.base.api.download.instance;

import android.content.Context;

import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder;
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * One download, fixed to a URL and a save folder: start it with a task builder, then follow and
 * steer it. The no-argument cancel() and clearDownloadData() also delete the downloaded file.
 */
public interface IDownloadInstance {

    Context getContext();

    String getDownloadUrl();

    String getSavePath();

    boolean canResume();

    void cancel(boolean deleteTargetFile);

    default void cancel() {
        cancel(true);
    }

    void clearDownloadData(boolean deleteTargetFile);

    default void clearDownloadData() {
        clearDownloadData(true);
    }

    /** A builder for this URL with the default retry, progress and install settings. */
    AppTaskBuilder getBaseAppTaskBuilder();

    int getDownloadId();

    DownloadInfo getDownloadInfo();

    int getStatus();

    /** Acts as a tap on the task's status, or starts the last builder again when there is no task. */
    void nextStatus();

    void pause(boolean cancelNotification);

    void pause(boolean cancelNotification, boolean immediate);

    void restart();

    void resume();

    /** Returns the task's id. */
    int start(AppTaskBuilder appTaskBuilder);

    boolean startInstall();
}
