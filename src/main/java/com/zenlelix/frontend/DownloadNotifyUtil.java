/*
 * Downloads a list of patch files one after another, shows progress in an Android notification,
 * and passes progress, errors and reconnect requests to native code through GameActivity.
 * StartNotifyProgress loads the session and the JSON resume record, then starts a heartbeat that
 * runs every second on a background HandlerThread. The heartbeat watches the network type, starts
 * or restarts StartDownloading, and runs CheckFileIntegrity when a download callback flags a
 * complete file. Callbacks and heartbeat share mDownloadState and mDownloadInfo: callbacks update
 * sizes and set the verification flag, and the heartbeat consumes it. Init must run before any
 * notification update, and Clear stops the heartbeat and cancels notifications.
 */
package com.zenlelix.frontend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;
import com.zenlelix.frontend.http.AjaxCallBack;
import com.zenlelix.frontend.http.HttpHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single session in its fields, which each StartNotifyProgress call overwrites. One
 * notification slot, chosen by NOTIFICATION_ID, is reused for every downloading, verifying, paused
 * and finished message.
 */
@SuppressLint("NewApi")
public class DownloadNotifyUtil {

    // 下载状态常量
    private final int DownloadState_Downloading = 0;           // 下载状态: 下载中
    private final int DownloadState_Verifying = 1;             // 下载状态: 校验中
    private final int DownloadState_Finished = 2;              // 下载状态: 下载完成
    private final int DownloadState_VerifyFailed = 3;          // 下载状态: 校验失败
    private final int DownloadState_Paused = 4;                // 下载状态: 暂停中

    // 下载心跳周期(毫秒)
    private final long DownloadHeartBeat_Period = 1000;             // 下载心跳周期: 1000毫秒

    // 下载丢失连接重连周期(毫秒)
    private final long DownloadLostReconnection_Period = 5000;      // 下载丢失连接重连周期: 5000毫秒

    // 异常报告错误信息
    private final String Error_Md5 = "Error_Md5";
    /**
     * These codes, with Error_Md5 above, are the only strings passed to nativeReportError here.
     * Error_Md5 follows a failed size or MD5 check. Error_Download_Anomal means the file on disk
     * is longer than its recorded size. Error_Repeat_Download means a progress callback reports
     * more bytes than the record allows. Error_Space_Not_Enough follows a storage-full failure.
     */
    private final String Error_Download_Anomal = "Error_Download_Anomal";
    private final String Error_Repeat_Download = "Error_Repeat_Download";
    private final String Error_Space_Not_Enough = "Error_Space_Not_Enough";

    /**
     * Used only on Android 8.0 and later, where Init creates a low-importance channel with no
     * sound, lights, vibration or badge and binds the builder to it.
     */
    private String notificationChannelId = "etheriaChannelId";
    private String notificationChannelName = "Etheria:Restart";
    // 对象
    private DownloadNotifyUtil mSelf;                               // 对象自己
    private Context mContext = null;                                // 上下文
    private ConnectivityManager mConnectivityManager = null;        // 系统连接服务管理
    private NotificationManager mNotificationManager = null;        // 通知管理
    private Notification mNotification = null;                      // 通知
    /**
     * Updates change title, progress and text on this builder in place, and PublishNotification
     * builds a fresh Notification from its current state. A field that an update does not set
     * keeps its earlier value.
     */
    private NotificationCompat.Builder mCompactBuilder = null;
    /**
     * Set by StartNotifyProgress. OnSuccess(null) is called after the last file passes
     * verification, and onFailure is forwarded on every transfer failure.
     */
    private DownLoadListener mDownLoadListener = null;
    // 线程
    private HandlerThread mHandlerThread = null;            // 下载线程
    private Handler mHandler = null;                        // 线程消息处理
    private Runnable mHeartBeatRunnable = null;             // 线程执行消息

    // 下载使用的所需变量
    private FinalHttp mDownloadFinalHttp = new FinalHttp();         // 下载工具
    private HttpHandler mDownloadHttpHandler = null;                // 下载句柄

    /**
     * Flags shared by the heartbeat runnable and the download callbacks. Only the two volatile
     * fields are guaranteed visible across threads. Each Prepare/IsWaiting pair is a two-step
     * native request: Prepare means it is pending until the app is in the foreground, and
     * IsWaiting means it has been sent.
     */
    private class DownloadSessionState {
        public Boolean bIsFirstConnected = false;                           // 是否是首次连接
        public Boolean bConnectionNeedUpdate = true;                        // 更新网络连接
        public Boolean bPrepareNativeReconnect = false;                     // 准备进行重连
        public Boolean bIsWaitingNativeReconnect = false;                   // 正在等待重连
        public Boolean bPrepareNativeReportException = false;               // 准备进行错误报告
        public Boolean bIsWaitingNativeReportException = false;             // 正在等待报告错误
        public Boolean bIsDownloadAllowMobile = false;                      // 允许使用移动下载
        public Boolean bIsMobileNetwork = false;                            // 当前是否是移动下载
        public Boolean bIsDownLoading = false;                              // 表示是否真的下载中
        public Boolean bPrepareDownloading = false;                          // 准备下载中
        public Boolean bShouldUseResume = true;                            // 是否需要执行断点续传
        /**
         * Handoff from the download callbacks to the heartbeat. A callback stores the file in
         * FileForMd5_V first and then sets this flag, so the heartbeat, which reads the flag
         * first, also sees the file. The heartbeat clears the flag after CheckFileIntegrity
         * returns.
         */
        public volatile Boolean bIsCheckingFileMd5_V = false;               // 正在校验下载文件
        public volatile File FileForMd5_V = null;                           // 下载的文件对象

        /**
         * Full stack-trace text of the last exception stored by RecordException. This is the text
         * nativeReportException receives from Init and from the heartbeat.
         */
        public String LastExceptionMsg = "N/A";
    }

    /**
     * Per-session data. The three string arrays are parallel: entry i of URLArray is saved to
     * DownloadFolder plus entry i of DownloadFileArray. That file name is also the PatchPak key
     * used to look up size, hash and resume offset in PatchesArray.
     */
    private class DownloadSessionInfo {
        public JSONArray PatchesArray = new JSONArray();                // 补丁信息
        public String[] URLArray = new String[]{};                      // 多个下载地址
        public String[] DownloadFileArray = new String[]{};             // 多个下载的文件名
        public String[] DownloadPromptInfoArray = new String[]{};       // 提示信息
        /**
         * Advances only after a file passes CheckFileIntegrity, so a failed check retries the same
         * entry. When it equals URLArray.length, the session is finished.
         */
        public int DownloadIndex = 0;                                   // 已下载文件所在URLArray下标
        public long DownloadSpeed = 0;                                  // 下载速度
        public long DownloadTotalSize = 0;                              // 下载文件总大小
        public long DownloadLastSize = 0;                               // 已下载的大小
        public long DownloadLastTime = 0;                               // 最后下载时间
        public float DownloadCostTime = 0;                              // 总下载耗时
        public String DownloadFolder;                                   // 下载目录
        public String LocalPatchInfoPath;                               // 下载记录文件路径

        // 用于多个补丁使用的总值和
        public boolean bUseAllSizeForProgress = true;                   // 使用全部的大小计算进度
        /**
         * Bytes of files already verified in this session. CheckFileIntegrity adds to it only when
         * another file follows; the current file's bytes stay in DownloadLastSize until the file
         * passes.
         */
        public long DownloadLastSize_All = 0;                           // 已经完成的补丁大小之和(多个补丁使用)
        /**
         * Sum of PakFileSize over every name in DownloadFileArray, computed once in
         * StartNotifyProgress. It is the denominator of the combined progress bar.
         */
        public long DownloadTotalSize_All = 0;                          // 下载文件总大小(多个补丁使用)

        /**
         * With three URLs this returns true for indexes 0, 1 and 2 and false at 3. Almost every
         * branch in the class checks it before indexing the arrays.
         */
        public Boolean IsDownloadNotFinished() {
            return DownloadIndex < URLArray.length;
        }

    }

    /**
     * StartNotifyProgress resets most fields of these objects instead of replacing them.
     * ReadDownloadedRecord replaces PatchesArray only when the record parses.
     */
    private DownloadSessionState mDownloadState = new DownloadSessionState();
    private DownloadSessionInfo mDownloadInfo = new DownloadSessionInfo();

    public interface DownLoadListener {
        void OnSuccess(File file);

        void onFailure(Throwable throwable, int errorNo, String strMsg);
    }

    /**
     * Every notification is posted under this id, so each publish replaces the previous one. When
     * the context is a Service, it is also the foreground-service notification id.
     */
    private int NOTIFICATION_ID;

    /**
     * mSelf is this same instance. The heartbeat synchronizes on it, which is the same lock that
     * Clear and StartNotifyProgress take with synchronized(this).
     */
    public DownloadNotifyUtil(int notifyId) {
        this.NOTIFICATION_ID = notifyId;
        this.mSelf = this;
    }

    /**
     * 检查文件完整性和md5
     *
     * @param file 目标文件
     */
    private void CheckFileIntegrity(File file) {
        // Runs on the heartbeat thread after a callback flags a file as complete. A file passes
        // only if DownloadLastSize, the recorded PakFileSize and the on-disk length all agree and
        // the computed hash equals PatchHash. A pass records the size and advances DownloadIndex.
        // A failure deletes the file, zeroes its resume offset and reports Error_Md5.
        // bIsDownLoading is cleared first, so the stall timeout cannot restart the transfer while
        // hashing runs.
        mDownloadState.bIsDownLoading = false;
        mCompactBuilder.setContentTitle(mDownloadInfo.DownloadPromptInfoArray[1])
                .setProgress(0, 0, true);
        mCompactBuilder.setContentText("");
        PublishNotification();
        // 验证文件大小
        long DesiredFileSize = GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
        long ActualFileSize = file.length();
        // Example: record size 1000, DownloadLastSize 1000 and file length 998 give false. The MD5
        // step is then skipped and the failure branch below runs.
        Boolean FileSizeOK = (mDownloadInfo.DownloadLastSize == DesiredFileSize && mDownloadInfo.DownloadLastSize == ActualFileSize);
        Boolean FileMD5OK = FileSizeOK;
        if (!FileSizeOK) {
            GameActivity.Log.warn("Java CheckFileIntegrity: Size Error," +
                    " mDownloadInfo.DownloadLastSize: " + mDownloadInfo.DownloadLastSize +
                    ", DesiredFileSize: " + DesiredFileSize +
                    ", ActualFileSize: " + ActualFileSize);
        }
        // 验证MD5
        if (FileSizeOK) {
            String TargetMD5 = GetPatchInfoMD5(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
            // The hash is computed over DownloadFolder plus the file name, the same path the
            // transfer writes to. The target hash comes from the record's PatchHash.
            String CurrentMD5 = DownloadMD5Util.GetFileMD5(mDownloadInfo.DownloadFolder + mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
            GameActivity.Log.debug("Java CheckFileIntegrity  TargetMD5: " + TargetMD5);
            GameActivity.Log.debug("Java CheckFileIntegrity CurrentMD5: " + CurrentMD5);
            FileMD5OK = TargetMD5.equals(CurrentMD5);
            if (!FileMD5OK) {
                GameActivity.Log.warn("Java CheckFileIntegrity MD5 failed");
            }
        }
        // 清理
        if (FileMD5OK) {
            // Writing the final size as DownloadedSize marks this pak as complete in the record,
            // provided its entry has a positive PatchVersion.
            mDownloadState.bShouldUseResume = true;
            WriteDownloadedRecord(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex], mDownloadInfo.DownloadLastSize);
            GameActivity.Log.debug("Java CheckFileIntegrity success");
            {
                // Sends zero sizes and speed with the verified file's name. After the last file, a
                // second call sends an empty name instead.
                GameActivity.Get().nativeUpdateDownloadProcess(0, 0, 0, mDownloadInfo.DownloadCostTime, mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
            }
            mDownloadInfo.DownloadIndex++;
            GameActivity.Log.debug("Java CheckFileIntegrity Download file finished: " +
                    (mDownloadInfo.DownloadIndex) + " <= " + (mDownloadInfo.URLArray.length));
            // All files are done. The bar is filled using DownloadTotalSize as both maximum and
            // value, and the listener gets OnSuccess(null). isDownloadFinished now returns true,
            // so the heartbeat stops re-posting itself after this tick.
            if (!mDownloadInfo.IsDownloadNotFinished()) {
                mCompactBuilder.setContentTitle(mDownloadInfo.DownloadPromptInfoArray[2])
                        .setProgress((int) mDownloadInfo.DownloadTotalSize, (int) mDownloadInfo.DownloadTotalSize, false);
                mCompactBuilder.setContentText("100%");
                PublishNotification();
                GameActivity.Log.debug("Java CheckFileIntegrity Download all files finished!");
                mDownLoadListener.OnSuccess(null);
                {
                    GameActivity.Get().nativeUpdateDownloadProcess(0, 0, 0, mDownloadInfo.DownloadCostTime, "");
                }
            } else {
                // The combined bar starts the next file from this base. For example, 70 MB
                // verified plus 0 bytes of the next file.
                mDownloadInfo.DownloadLastSize_All += mDownloadInfo.DownloadLastSize;
            }
        } else {
            GameActivity.Log.warn("Java CheckFileIntegrity failed");
            // This flag only reaches StartDownloading as the logged isContinue value. The transfer
            // always resumes from the record's offset, which the write below sets to zero.
            mDownloadState.bShouldUseResume = false;
            file.delete();
            // 续传记录重置
            mDownloadInfo.DownloadLastSize = 0;
            WriteDownloadedRecord(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex], mDownloadInfo.DownloadLastSize);

            mCompactBuilder.setContentTitle(mDownloadInfo.DownloadPromptInfoArray[3])
                    .setProgress(0, 0, false);
            mCompactBuilder.setContentText("");
            PublishNotification();
            // Drops the transfer and the FinalHttp instance, and reloads DownloadTotalSize for the
            // same index, which did not advance.
            ResetDownloadHttp(true);
            GameActivity.Get().nativeReportError(Error_Md5);
        }


        // Runs after both outcomes. After a pass it prepares the next file; after a failure it
        // restarts the same file from zero. The start itself happens later in the same heartbeat
        // tick, if the network is connected.
        if (mDownloadInfo.IsDownloadNotFinished() == true) {
            mDownloadInfo.DownloadLastSize = 0;
            mDownloadInfo.DownloadTotalSize = GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);

            // 当前文件校验完毕，进行下一个文件下载
            mDownloadState.bPrepareDownloading = true;
        }
    }

    /**
     * 将文件大小格式化
     *
     * @param Size 文件大小
     */
    private String ConvertToValueString(Long Size) {
        // Uses strict greater-than and powers of 1024, with two decimals. 1024 prints as 1024B,
        // 1536 as 1.50KB, and 5242880 as 5.00MB. String.format uses the default locale, so the
        // decimal separator can vary.
        String ValueStr = "";
        if (Size > 1024 * 1024 * 1024) {
            ValueStr = String.format("%.2f", ((Double) Size.doubleValue()) / 1024 / 1024 / 1024) + "GB";
        } else if (Size > 1024 * 1024) {
            ValueStr = String.format("%.2f", ((Double) Size.doubleValue()) / 1024 / 1024) + "MB";
        } else if (Size > 1024) {
            ValueStr = String.format("%.2f", ((Double) Size.doubleValue()) / 1024) + "KB";
        } else {
            ValueStr = Size + "B";
        }
        return ValueStr;
    }

    /**
     * 获取补丁当前进度记录信息
     */
    private long GetPatchInfoDownloadedSize(String PakName) {
        // Linear scan of PatchesArray by PatchPak; the first match wins. Returns 0 when nothing
        // matches or when an entry scanned before the match lacks a field or has the wrong type;
        // RecordException keeps that exception's text. The two lookups below use the same scan.
        try {
            GameActivity.Log.debug("Java GetPatchInfoDownloadedSize: " + mDownloadInfo.PatchesArray.length() + " " + PakName);

            for (int PatchCounter = 0; PatchCounter < mDownloadInfo.PatchesArray.length(); ++PatchCounter) {
                JSONObject JsonObjectArray = mDownloadInfo.PatchesArray.getJSONObject(PatchCounter);
                String JsonPatchPak = JsonObjectArray.getString("PatchPak");
                if (PakName.equals(JsonPatchPak)) {
                    return JsonObjectArray.getLong("DownloadedSize");
                }
            }
        } catch (JSONException e) {
            RecordException(e);
        }
        return 0;
    }

    /**
     * 获取补丁总大小信息
     */
    private long GetPatchInfoFileSize(String PakName) {
        // A 0 result for an unknown pak becomes the expected size in StartDownloading, onLoading,
        // ResetDownloadHttp and CheckFileIntegrity.
        try {
            GameActivity.Log.debug("Java GetPatchInfoFileSize: " + mDownloadInfo.PatchesArray.length() + " " + PakName);

            for (int PatchCounter = 0; PatchCounter < mDownloadInfo.PatchesArray.length(); ++PatchCounter) {
                JSONObject JsonObjectArray = mDownloadInfo.PatchesArray.getJSONObject(PatchCounter);
                String JsonPatchPak = JsonObjectArray.getString("PatchPak");
                if (PakName.equals(JsonPatchPak)) {
                    return JsonObjectArray.getLong("PakFileSize");
                }
            }
        } catch (JSONException e) {
            RecordException(e);
        }
        return 0;
    }

    /**
     * 获取补丁MD5信息
     */
    private String GetPatchInfoMD5(String PakName) {
        // The result is the target in CheckFileIntegrity's hash comparison.
        try {
            GameActivity.Log.debug("Java GetPatchInfoMD5: " + mDownloadInfo.PatchesArray.length() + " " + PakName);

            for (int PatchCounter = 0; PatchCounter < mDownloadInfo.PatchesArray.length(); ++PatchCounter) {
                JSONObject JsonObjectArray = mDownloadInfo.PatchesArray.getJSONObject(PatchCounter);
                String JsonPatchPak = JsonObjectArray.getString("PatchPak");
                if (PakName.equals(JsonPatchPak)) {
                    return JsonObjectArray.getString("PatchHash");
                }
            }
        } catch (JSONException e) {
            RecordException(e);
        }
        return "";
    }

    /**
     * 续传记录读取
     */
    private void ReadDownloadedRecord() {
        // Loads the record written by WriteDownloadedRecord and replaces PatchesArray with its
        // DownloadingPatches array. If the file is missing or unreadable, or its text is not a
        // JSON object with that array, the method only logs and PatchesArray keeps its value.
        try {
            GameActivity.Log.debug("Java ReadDownloadedRecord: " + mDownloadInfo.LocalPatchInfoPath);
            FileInputStream fin = new FileInputStream(mDownloadInfo.LocalPatchInfoPath);
            String line, st = "";
            try {
                InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
                BufferedReader buff_rd = new BufferedReader(isr);
                while ((line = buff_rd.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no separator.
                    // JSON does not need whitespace between tokens.
                    st += line;
                }
            } finally {
                fin.close();
            }
            GameActivity.Log.debug("Java ReadDownloadedRecord Str: " + st);
            JSONObject JsonObject = new JSONObject(st);
            mDownloadInfo.PatchesArray = JsonObject.getJSONArray("DownloadingPatches");
            GameActivity.Log.debug("Java mDownloadInfo.PatchesArray: " + mDownloadInfo.PatchesArray.toString());
        } catch (IOException e) {
            GameActivity.Log.debug("ReadDownloadedRecord IOException: " + e.toString());
        } catch (JSONException e) {
            GameActivity.Log.debug("ReadDownloadedRecord JSONException: " + e.toString());
        }
    }

    /**
     * 下载断连重连处理
     *
     * @param ResetSize true 则需要重新读取记录，否则可以继续
     */
    private void ResetDownloadHttp(boolean ResetSize) {
        // Cancels any transfer and swaps in a new FinalHttp instance. With ResetSize true, the
        // byte counters restart at zero and the total is reloaded for the current index. With
        // false, as used for pause and stall, DownloadLastSize is kept and the progress display
        // stays where it was.
        GameActivity.Log.debug("Java ResetDownloadHttp");
        StopDownloadHttp();
        mDownloadFinalHttp = new FinalHttp();
        if (ResetSize) {
            mDownloadInfo.DownloadLastSize = 0;
            mDownloadInfo.DownloadTotalSize = 0;
            if (mDownloadInfo.IsDownloadNotFinished() == true) {
                mDownloadInfo.DownloadTotalSize = GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
            }
        }
    }

    /**
     * 下载暂停处理
     */
    private void SetDownloadPaused() {
        // Stops the transfer without resetting the byte counters. It clears both download flags,
        // so neither the stall timeout nor a queued start fires. Setting bConnectionNeedUpdate
        // lets a later connected heartbeat resume through the update branch. While files remain,
        // prompt 4 is shown with current bytes and zero speed, and native code receives the same
        // numbers.
        GameActivity.Log.debug("Java SetDownloadPaused");
        ResetDownloadHttp(false);
        mDownloadState.bIsDownLoading = false;
        mDownloadState.bPrepareDownloading = false;
        mDownloadState.bConnectionNeedUpdate = true;
        mDownloadInfo.DownloadSpeed = 0;
        if (mDownloadInfo.IsDownloadNotFinished() == true) {
            UpdateNotificationToCurrentProcess(mDownloadInfo.DownloadPromptInfoArray[4]);
            // 已下载大小和总大小都为0时记录日志
            if (mDownloadInfo.DownloadLastSize <= 0 && mDownloadInfo.DownloadTotalSize <= 0) {
                GameActivity.Log.debug("Java SetDownloadPaused: " + mDownloadInfo.DownloadLastSize + " " + mDownloadInfo.DownloadTotalSize);
            }
            {
                GameActivity.Get().nativeUpdateDownloadProcess(mDownloadInfo.DownloadLastSize, mDownloadInfo.DownloadTotalSize, 0, mDownloadInfo.DownloadCostTime, mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
            }
        }
    }

    /**
     * 请求让native层进行重连
     *
     * @return 命令是否成功发出
     */
    private Boolean ShouldTryRequestForegroundNativeReconnect() {
        // Two-step request gate. If a request is already awaited, it does nothing. In the
        // foreground it marks the request as sent and returns true, so the caller calls
        // nativeReconnect. In the background it only marks the request as pending; the heartbeat
        // retries on each tick while still on mobile.
        GameActivity.Log.debug("Java ShouldTryRequestForegroundNativeReconnect");
        if (mDownloadState.bIsWaitingNativeReconnect == false) {
            if (DownloadNetWorkUtil.isBackground(mContext) == false) {
                mDownloadState.bPrepareNativeReconnect = false;
                mDownloadState.bIsWaitingNativeReconnect = true;
                GameActivity.Log.debug("Java nativeReconnect launch on foreground");
                return true;
            }
            mDownloadState.bPrepareNativeReconnect = true;
            GameActivity.Log.debug("Java nativeReconnect called on background");
        } else {
            GameActivity.Log.debug("Java nativeReconnect already waiting on native reconnect");
        }
        return false;
    }

    /**
     * 请求让native层进行错误报告
     *
     * @return 命令是否成功发出
     */
    private Boolean ShouldTryRequestForegroundNativeReportException() {
        // Same gate for exception reports: pending in the background, retried on each connected
        // tick, and sent with LastExceptionMsg once in the foreground.
        GameActivity.Log.debug("Java ShouldTryRequestForegroundNativeReportException");
        if (mDownloadState.bIsWaitingNativeReportException == false) {
            if (DownloadNetWorkUtil.isBackground(mContext) == false) {
                mDownloadState.bPrepareNativeReportException = false;
                mDownloadState.bIsWaitingNativeReportException = true;
                GameActivity.Log.debug("Java nativeReportError launch on foreground");
                return true;
            }
            mDownloadState.bPrepareNativeReportException = true;
            GameActivity.Log.debug("Java nativeReportError called on background");
        } else {
            GameActivity.Log.debug("Java nativeReportError already waiting on native ReportError");
        }
        return false;
    }

    /**
     * 停止下载
     */
    private void StopDownloadHttp() {
        // Zeroes the speed, cancels the handler and drops the reference; with no transfer it only
        // logs. StartDownloading returns early while the field is set, so leaving it null here
        // matters.
        GameActivity.Log.debug("Java StopDownloadHttp");
        mDownloadInfo.DownloadSpeed = 0;
        if (mDownloadHttpHandler != null) {
            mDownloadHttpHandler.cancel(true);
            mDownloadHttpHandler.stop();
            if (mDownloadHttpHandler != null) {
                GameActivity.Log.debug("Java StopDownloadHttp : mDownloadHttpHandler canceled: " + mDownloadHttpHandler.isCancelled());
            } else {
                GameActivity.Log.debug("Java StopDownloadHttp : mDownloadHttpHandler canceled: " + true);
            }
            mDownloadHttpHandler = null;
        } else {
            GameActivity.Log.debug("Java StopDownloadHttp : mDownloadHttpHandler is null");
        }
    }


    /**
     * 通知栏进度刷新
     *
     * @param TitleStr title显示文字
     */
    private void UpdateNotificationToCurrentProcess(String TitleStr) {
        // The percent is computed as a double and truncated onto a 0–100 bar. Combined example: 70
        // MB verified plus 30 MB of the current file, over 200 MB, gives 50. Single-file example:
        // 30 MB of 120 MB gives 25. The text shows bytes done, the total, and the last measured
        // speed per second.
        if (mDownloadInfo.bUseAllSizeForProgress) {
            double tempDownloadProcess = (double) (mDownloadInfo.DownloadLastSize + mDownloadInfo.DownloadLastSize_All) / mDownloadInfo.DownloadTotalSize_All * 100;
            mCompactBuilder.setProgress(100, (int) tempDownloadProcess, false);
            mCompactBuilder.setContentTitle(TitleStr);
            mCompactBuilder.setContentText(ConvertToValueString(mDownloadInfo.DownloadLastSize + mDownloadInfo.DownloadLastSize_All) + "/" + ConvertToValueString(mDownloadInfo.DownloadTotalSize_All) + "(" + ConvertToValueString(mDownloadInfo.DownloadSpeed) + "/S)");
        } else {
            double tempDownloadProcess = (double) mDownloadInfo.DownloadLastSize / mDownloadInfo.DownloadTotalSize * 100;
            mCompactBuilder.setProgress(100, (int) tempDownloadProcess, false);
            mCompactBuilder.setContentTitle(TitleStr);
            mCompactBuilder.setContentText(ConvertToValueString(mDownloadInfo.DownloadLastSize) + "/" + ConvertToValueString(mDownloadInfo.DownloadTotalSize) + "(" + ConvertToValueString(mDownloadInfo.DownloadSpeed) + "/S)");
        }
        PublishNotification();
    }

    /**
     * 续传记录写入
     *
     * @param PakName    文件名
     * @param DownloadedSize 进度
     */
    private void WriteDownloadedRecord(String PakName, long DownloadedSize) {
        // Updates DownloadedSize on the matching PatchesArray entry in memory, then rewrites the
        // whole record with that entry's PatchVersion as PatchedVersion. If no entry matches,
        // nothing changes. If the matching entry's PatchVersion is zero or negative, memory
        // changes but the file is not written.
        try {
            GameActivity.Log.debug("Java WriteDownloadedRecord: " + PakName);
            Integer PatchVersion = -1;

            for (int PatchCounter = 0; PatchCounter < mDownloadInfo.PatchesArray.length(); ++PatchCounter) {
                JSONObject JsonObjectArray = mDownloadInfo.PatchesArray.getJSONObject(PatchCounter);
                String JsonPatchPak = JsonObjectArray.getString("PatchPak");
                if (PakName.equals(JsonPatchPak)) {
                    PatchVersion = JsonObjectArray.getInt("PatchVersion");
                    long JsonPakFileSize = JsonObjectArray.getLong("PakFileSize");
                    JsonObjectArray.put("DownloadedSize", DownloadedSize);
                    GameActivity.Log.debug("Java DownloadedSize: " + DownloadedSize + " <= " + JsonPakFileSize);
                    break;
                }
            }
            if (PatchVersion > 0) {
                JSONObject JsonObject = new JSONObject();
                JsonObject.put("PatchedVersion", PatchVersion);
                JsonObject.put("DownloadingPatches", mDownloadInfo.PatchesArray);
                String JsonString = JsonObject.toString();
                FileOutputStream fout = new FileOutputStream(mDownloadInfo.LocalPatchInfoPath);
                try {
                    OutputStreamWriter osw = new OutputStreamWriter(fout);
                    BufferedWriter bw = new BufferedWriter(osw);
                    bw.write(JsonString);
                    // Closing the BufferedWriter flushes the text to the file. The outer finally
                    // then closes the stream again, which has no further effect.
                    bw.close();
                } finally {
                    fout.close();
                }
            }
        } catch (IOException e) {
            RecordException(e);
        } catch (JSONException e) {
            RecordException(e);
        }
    }

    /**
     * 释放资源
     */
    public void Clear() {
        // Stops the heartbeat first. Removing the pending post and nulling mHandler under the
        // runnable's lock means a tick already running finds mHandler null and does not re-post.
        // Then the transfer is paused and all of this app's notifications are cancelled. Session
        // data is left in place.
        GameActivity.Log.debug("Java Clear DownloadNotifyUtil");
        synchronized (this) {
            if (mHandler != null) {
                GameActivity.Log.debug("Java Clear DownloadNotifyUtil: destroy mHandler");
                mHandler.removeCallbacks(mHeartBeatRunnable);
                mHandler = null;
            }
            if (mHandlerThread != null) {
                GameActivity.Log.debug("Java Clear DownloadNotifyUtil: destroy mHandlerThread");
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        }

        SetDownloadPaused();
        mNotificationManager.cancelAll();
    }

    /**
     * 初始化
     *
     * @param context     上下文
     * @param packageName 点击通知时启动的应用包名
     * @param TickerText  下滑显示的文字标题
     * @param contentInfo 通知栏标题
     * @param contentText 通知栏标题内容
     * @param playSound   收起通知栏时声音是否提示
     * @param Vibrate     是否有震动:需要VIBRATE权限
     * @param Lights      是收起通知栏时是否有灯光提示
     * @return 是否初始化成功
     */
    public boolean Init(Context context, String packageName, String TickerText, String contentInfo, String contentText, boolean playSound, boolean Vibrate, boolean Lights) {
        // Must run before any method that touches the notification, because the builder and the
        // NotificationManager are created here. Sets up services, channel, defaults and the tap
        // action, then posts the first notification. Any exception is stored, reported to native
        // code and turned into a false return. defaults starts at 1 when playSound is true, and
        // the vibrate and lights bits are OR-ed in.
        int defaults = (playSound == true ? 1 : 0);
        try {
            mContext = context;
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mCompactBuilder = new NotificationCompat.Builder(context);

            // On Android 7.0 and later, if notifications are disabled, the POST_NOTIFICATIONS
            // permission is requested from the game activity. The result is not awaited, so setup
            // continues and the first notification may not appear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !mNotificationManager.areNotificationsEnabled()) {
                ActivityCompat.requestPermissions(
                        GameActivity.Get(),
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        1  // 请求码可以是任意整数
                );
            }

            // Looks up the drawable named icon in the app package. getIdentifier returns 0 when it
            // is absent; that is logged and the value is still passed to setSmallIcon.
            int id = GameActivity.Get().getApplicationContext().getResources().getIdentifier("icon", "drawable", GameActivity.Get().getApplicationContext().getPackageName());
            if (id <= 0) { GameActivity.Log.error("Java setSmallIcon failed: " + id); }
            try { mCompactBuilder.setSmallIcon(id); }
            catch (IllegalArgumentException e) { e.printStackTrace(); }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        notificationChannelId,notificationChannelName,
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null,null);
                mNotificationManager.createNotificationChannel(notificationChannel);

                mCompactBuilder.setChannelId(notificationChannelId);
            }
            mCompactBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mCompactBuilder.setTicker(TickerText);
            mCompactBuilder.setContentTitle(contentInfo);
            mCompactBuilder.setContentText(contentText);
            mCompactBuilder.setWhen(System.currentTimeMillis());
            mCompactBuilder.setAutoCancel(true);
            // Priority and defaults apply on devices before Android 8.0. From 8.0, the channel's
            // low importance and its disabled sound, lights and vibration govern instead.
            mCompactBuilder.setPriority(Notification.PRIORITY_MAX);

            if (Vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (Lights) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            mCompactBuilder.setDefaults(defaults);
            mCompactBuilder.setSound(null);

            PendingIntent pendingIntent = null;
            // From Android 12, a tap opens the package's launch activity directly, brought to the
            // front if it is already running; with no launch intent, no tap action is set. Before
            // 12, a tap sends a notification_clicked broadcast to DownloadClickReceiver with the
            // package in download_package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Intent notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if (notificationIntent != null) {
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else {
                Intent notifyIntent = new Intent(mContext, DownloadClickReceiver.class);
                notifyIntent.setAction("notification_clicked");
                notifyIntent.putExtra("download_package", packageName);
                // A request code taken from uptime gives each Init call its own broadcast
                // PendingIntent instead of updating a shared one.
                int requestCode = (int) SystemClock.uptimeMillis();
                pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (pendingIntent != null) {
                mCompactBuilder.setContentIntent(pendingIntent);
            }
            PublishNotification();
        } catch (Exception e) {
            // Records first, so the native report below carries this exception's text.
            RecordException(e);
            GameActivity.Get().nativeReportException(mDownloadState.LastExceptionMsg);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the notification from the builder and posts it under NOTIFICATION_ID, replacing the
     * previous one. When the context is a Service on Android 9.0 or later, it also promotes that
     * service to the foreground with the same notification. From API 34, where a type is required,
     * the data sync type is passed.
     */
    public void PublishNotification() {
        mNotification = mCompactBuilder.build();
        // Sets auto-cancel again on the built object, matching setAutoCancel(true), so tapping
        // dismisses the notification.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mContext instanceof Service) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    ((Service) mContext).startForeground(NOTIFICATION_ID, mNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }
                else {
                    ((Service) mContext).startForeground(NOTIFICATION_ID, mNotification);
                }
            }
        }
    }

    /**
     * 记录异常信息
     *
     * @param e 异常信息
     */
    public void RecordException(Exception e) {
        // Stores the stack trace for a later nativeReportException call and prints it; nothing is
        // sent to native code here. ReportException below prints the same text but sends it right
        // away instead of storing it.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String ExceptStr = sw.toString();
        System.out.println(ExceptStr);
        mDownloadState.LastExceptionMsg = ExceptStr;
    }

    /**
     * 上报异常信息
     *
     * @param e 异常信息
     */
    public void ReportException(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String ExceptStr = sw.toString();
        System.out.println(ExceptStr);

        GameActivity.Get().nativeReportException(ExceptStr);
    }

    /**
     * 针对单个补丁方法准备
     *
     * @param URL          下载地址
     * @param file         下载地址目标文件
     * @param isContinue   判断是继续下载还是重新下载(仅用于日志)
     */
    public void StartDownloading(String URL, final String file, Boolean isContinue) {
        // Starts one file's transfer. It resets speed, cost time and the stall timer, shows prompt
        // 0, and cancels any earlier handler. It then asks FinalHttp for a resumed download from
        // the record's DownloadedSize up to PakFileSize. The three callbacks drive progress,
        // failure recovery and the handoff to verification.
        GameActivity.Log.debug("Java StartDownloading: " + URL + ", isResume: " + isContinue);

        mDownloadState.bIsDownLoading = true;
        mDownloadState.bIsCheckingFileMd5_V = false;
        mDownloadInfo.DownloadLastTime = new java.util.Date().getTime();
        mDownloadInfo.DownloadSpeed = 0;
        // Cost time is counted per start and accumulates in onLoading. A restart after a stall or
        // failure begins again from zero.
        mDownloadInfo.DownloadCostTime = 0;
        UpdateNotificationToCurrentProcess(mDownloadInfo.DownloadPromptInfoArray[0]);
        GameActivity.Log.debug("Java StartDownloading: invoke StopDownloadHttp");
        StopDownloadHttp();
        {
            if (mDownloadInfo.IsDownloadNotFinished() == false) {
                GameActivity.Log.debug("Java StartDownloading: early return on download finished");
                return;
            }
            if (mDownloadHttpHandler != null) {
                GameActivity.Log.debug("Java StartDownloading: early return on existing mDownloadHttpHandler");
                return;
            }
            // The expected size and the resume offset both come from the record. With no matching
            // entry, both are 0.
            long ContentLength = GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
            long DownloadedSize = GetPatchInfoDownloadedSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);

            // 始终以断点续传方式下载
            mDownloadHttpHandler = mDownloadFinalHttp.download(URL, file, true, ContentLength, DownloadedSize, new AjaxCallBack<File>() {
                // Runs on any transfer failure. It keeps bIsDownLoading true and refreshes
                // DownloadLastTime, so without further progress the heartbeat's stall check
                // restarts the transfer roughly five to six seconds later. First it checks the
                // partial file against the record to decide whether to discard it, hand it to
                // verification, or leave it for the restart.
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    GameActivity.Log.warn("Java Download onFailure: " + strMsg);
                    super.onFailure(t, errorNo, strMsg);
                    mDownloadState.bIsDownLoading = true;
                    mDownloadInfo.DownloadLastTime = new java.util.Date().getTime();

                    if (mDownloadInfo.IsDownloadNotFinished() == true) {
                        File DownloadedFile = new File(mDownloadInfo.DownloadFolder + mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
                        if (DownloadedFile.exists() && DownloadedFile.isFile()) {
                            // 续传记录检查
                            long DownloadedSize = GetPatchInfoDownloadedSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
                            long DesiredFileSize = GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
                            long ActualFileSize = DownloadedFile.length();
                            // Three cases for the current file. Longer than PakFileSize: it is
                            // deleted, its offset zeroed and Error_Download_Anomal reported.
                            // Recorded offset at or above the size: verification is flagged.
                            // Otherwise the restart resumes from the smaller offset. Example: size
                            // 1000, length 1000, offset 1000 takes the second branch.
                            if (ActualFileSize > DesiredFileSize) {
                                // 超过文件大小，下载异常
                                GameActivity.Log.warn("Java Download onFailure: actual file size " + ActualFileSize + " > Desired file size " + DesiredFileSize);
                                DownloadedFile.delete();
                                // 续传记录重置
                                mDownloadInfo.DownloadLastSize = 0;
                                WriteDownloadedRecord(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex], mDownloadInfo.DownloadLastSize);
                                GameActivity.Get().nativeReportError(Error_Download_Anomal);
                            }
                            else if (DownloadedSize >= DesiredFileSize) {
                                // 自动开启校验
                                GameActivity.Log.debug("Java Download onFailure: download finished check");
                                // CheckFileIntegrity compares DownloadLastSize with the record and
                                // the file length, so setting it to the expected size lets the
                                // size test pass.
                                mDownloadInfo.DownloadLastSize = DesiredFileSize;
                                mDownloadInfo.DownloadTotalSize = mDownloadInfo.DownloadLastSize;
                                // 开始Md5校验
                                mDownloadState.FileForMd5_V = DownloadedFile;
                                mDownloadState.bIsCheckingFileMd5_V = true;
                            }
                            else if (DownloadedSize < DesiredFileSize) {
                                GameActivity.Log.debug("Java Download onFailure: download on going, DownloadedSize: " + DownloadedSize + ", FileSize " + DesiredFileSize);
                            }
                        }
                    }
                    // The listener hears about every failure, including the storage case handled
                    // next.
                    mDownLoadListener.onFailure(t, errorNo, strMsg);
                    // The storage-full case is matched by this exact message on an IOException.
                    // SetDownloadPaused sets bConnectionNeedUpdate back to true, so both flags are
                    // cleared afterwards. Then the stall timer cannot restart the transfer and the
                    // network branch does not resume it.
                    if (t instanceof IOException && "zenlelix: storage space is full".equals(strMsg)) {
                        GameActivity.Log.warn("Java storage space is full");
                        SetDownloadPaused();
                        mDownloadState.bIsDownLoading = false;
                        mDownloadState.bConnectionNeedUpdate = false;
                        {
                            GameActivity.Get().nativeReportStorage();
                        }
                        GameActivity.Get().nativeReportError(Error_Space_Not_Enough);
                    }
                }

                // Progress callback with the expected count and the bytes written so far. It does
                // nothing when count is 0. If current drops below the last seen value, or all
                // files are already done, the transfer is stopped instead of recorded.
                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    if (count > 0) {
                        mDownloadState.bIsDownLoading = true;
                        if (current < mDownloadInfo.DownloadLastSize || mDownloadInfo.IsDownloadNotFinished() == false) {
                            StopDownloadHttp();
                            return;
                        }

                        {
                            long CurrentTime = new java.util.Date().getTime();
                            // Speed is the bytes since the last callback, scaled to per second.
                            // Example: 500,000 bytes over 2,000 ms gives 250,000, shown as
                            // 244.14KB/S. A zero interval yields 0 instead of dividing by zero.
                            // Cost time grows by the interval in seconds, so 2,000 ms adds 2.0.
                            mDownloadInfo.DownloadCostTime += (CurrentTime - mDownloadInfo.DownloadLastTime) * 0.001;
                            mDownloadInfo.DownloadSpeed = CurrentTime - mDownloadInfo.DownloadLastTime > 0 ? (current - mDownloadInfo.DownloadLastSize) * 1000 / (CurrentTime - mDownloadInfo.DownloadLastTime) : 0;
                            mDownloadInfo.DownloadLastTime = CurrentTime;
                            mDownloadInfo.DownloadLastSize = current;
                            mDownloadInfo.DownloadTotalSize = count;
                            if (mDownloadInfo.IsDownloadNotFinished() == true) {
                                // The callback's count is replaced by the record's PakFileSize, so
                                // the displayed and reported total comes from the record. A
                                // current value above it is clamped to it and reported as
                                // Error_Repeat_Download.
                                mDownloadInfo.DownloadTotalSize = GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
                                if (mDownloadInfo.DownloadLastSize > mDownloadInfo.DownloadTotalSize) {
                                    GameActivity.Log.debug("Java onLoading: " + mDownloadInfo.DownloadLastSize + " > " + mDownloadInfo.DownloadTotalSize);
                                    mDownloadInfo.DownloadLastSize = mDownloadInfo.DownloadTotalSize;
                                    GameActivity.Get().nativeReportError(Error_Repeat_Download);
                                }

                                UpdateNotificationToCurrentProcess(mDownloadInfo.DownloadPromptInfoArray[0]);
                                if (mDownloadInfo.DownloadLastSize <= 0 && mDownloadInfo.DownloadTotalSize <= 0) {
                                    GameActivity.Log.debug("Java StartDownloading onLoading: " + mDownloadInfo.DownloadLastSize + " " + mDownloadInfo.DownloadTotalSize + " " + mDownloadInfo.DownloadSpeed);
                                }
                                {
                                    GameActivity.Get().nativeUpdateDownloadProcess(mDownloadInfo.DownloadLastSize, mDownloadInfo.DownloadTotalSize, (int) mDownloadInfo.DownloadSpeed, mDownloadInfo.DownloadCostTime, mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex]);
                                }
                                // Persists the resume offset on every progress callback, so a
                                // restart or a new session continues from the last reported byte.
                                WriteDownloadedRecord(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex], mDownloadInfo.DownloadLastSize);
                            }
                        }
                    }
                }

                // Flags verification only when DownloadLastSize, as set by onLoading, has reached
                // the record's size. Otherwise nothing happens here; bIsDownLoading is still true,
                // so the stall check restarts the transfer.
                @Override
                public void onSuccess(File downloadedFile) {
                    GameActivity.Log.debug("Java Download onSuccess: " + downloadedFile);
                    super.onSuccess(downloadedFile);
                    if (mDownloadInfo.IsDownloadNotFinished() == true && mDownloadInfo.DownloadLastSize >= GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex])) {
                        // 开始Md5校验
                        mDownloadState.FileForMd5_V = downloadedFile;
                        mDownloadState.bIsCheckingFileMd5_V = true;
                    }
                }
            });
            if (mDownloadHttpHandler == null) {
                GameActivity.Log.warn("Java StartDownload : mDownloadHttpHandler fails to create");
            }
        }
    }


    /**
     * 针对多个补丁方法的准备下载方法，单个补丁由上述方法下载
     *
     * @param PatchInfoPath    记录补丁信息
     * @param DownloadURL      下载地址
     * @param DownloadFolder   下载到本地地址
     * @param DownloadFile     下载文件
     * @param promptInfo       提示信息
     * @param mDownLoadListener 下载监听器
     */
    public void StartNotifyProgress(String PatchInfoPath, String DownloadURL, String DownloadFolder, String DownloadFile, String promptInfo, DownLoadListener mDownLoadListener) {

        // Starts a session. The URL and file lists are space-separated and must have the same
        // nonzero length. The prompt list is split on the pipe character and needs at least five
        // entries, because indexes 0 to 4 are read for downloading, verifying, finished, verify
        // failed and paused. The method resets counters, loads the record, sums the expected
        // sizes, and starts the heartbeat.
        GameActivity.Log.debug("DownloadNotifyUtil PatchInfoPath: " + PatchInfoPath);
        GameActivity.Log.debug("DownloadNotifyUtil DownloadURL: " + DownloadURL);
        GameActivity.Log.debug("DownloadNotifyUtil mDownloadInfo.DownloadFolder: " + DownloadFolder);
        GameActivity.Log.debug("DownloadNotifyUtil DownloadFile: " + DownloadFile);
        GameActivity.Log.debug("DownloadNotifyUtil download_promptinfo: " + promptInfo);

        this.mDownLoadListener = mDownLoadListener;
        mDownloadInfo.DownloadIndex = 0;
        mDownloadInfo.DownloadFolder = DownloadFolder;
        mDownloadInfo.LocalPatchInfoPath = PatchInfoPath;
        mDownloadInfo.URLArray = DownloadURL.split(" ");
        mDownloadInfo.DownloadFileArray = DownloadFile.split(" ");
        mDownloadInfo.DownloadPromptInfoArray = promptInfo.split("\\|");
        mDownloadInfo.DownloadLastSize = 0;
        mDownloadInfo.DownloadTotalSize = 0;
        mDownloadInfo.DownloadSpeed = 0;
        mDownloadInfo.DownloadLastSize_All = 0;
        mDownloadInfo.DownloadTotalSize_All = 0;
        mDownloadState.bIsFirstConnected = true;
        mDownloadState.bConnectionNeedUpdate = true;
        mDownloadState.bPrepareNativeReconnect = false;
        mDownloadState.bIsWaitingNativeReconnect = false;
        mDownloadState.bPrepareNativeReportException = false;
        mDownloadState.bIsWaitingNativeReportException = false;
        mDownloadState.bIsDownloadAllowMobile = false;
        mDownloadState.bIsMobileNetwork = false;
        mDownloadState.bIsDownLoading = false;
        mDownloadState.bIsCheckingFileMd5_V = false;
        mDownloadState.FileForMd5_V = null;
        // Cancels any transfer left from an earlier session and zeroes the byte counters.
        ResetDownloadHttp(true);
        if (mDownloadInfo.URLArray.length > 0 && mDownloadInfo.URLArray.length == mDownloadInfo.DownloadFileArray.length) {
            // 获取补丁记录信息
            if (mDownloadInfo.IsDownloadNotFinished() == true) {
                ReadDownloadedRecord();
            } else {
                return;
            }

            // Example: paks of 120 MB and 80 MB give a combined total of 200 MB. A pak missing
            // from the record adds 0.
            if (mDownloadInfo.bUseAllSizeForProgress == true) {
                // 用于以多个相关文件，同步计算进度
                for (int FileCounter = 0; FileCounter < mDownloadInfo.DownloadFileArray.length; ++FileCounter) {
                    mDownloadInfo.DownloadTotalSize_All += GetPatchInfoFileSize(mDownloadInfo.DownloadFileArray[FileCounter]);
                }
            }

            // Built on the first session and reused afterwards. Each tick first finishes a pending
            // verification. If the network is connected, it then handles type changes, pending
            // native requests, the connection update, the stall timeout and any queued start, in
            // that order. It re-posts itself one second later until all files are done.
            if (mHeartBeatRunnable == null) {
                mHeartBeatRunnable = new Runnable() {
                    public void run() {
                        try {
                            // Hashing runs on the heartbeat thread, so it delays the next tick
                            // until it ends. The flag is cleared only after the check returns, so
                            // a check that throws is retried on the next tick.
                            if (mDownloadState.bIsCheckingFileMd5_V) {
                                CheckFileIntegrity(mDownloadState.FileForMd5_V);
                                mDownloadState.bIsCheckingFileMd5_V = false;
                            }
                            // After a completed check the flag is false, so network handling still
                            // runs in the same tick.
                            if (!mDownloadState.bIsCheckingFileMd5_V) {
                                boolean isNetworkConnected = DownloadNetWorkUtil.isNetworkConnected(mConnectivityManager);
                                GameActivity.Log.debug("Java Tick checking network state, isNetworkConnected: " + isNetworkConnected + ", mDownloadState.bIsDownLoading: " + mDownloadState.bIsDownLoading + ", mDownloadState.bIsWaitingNativeReconnect: " + mDownloadState.bIsWaitingNativeReconnect + ", mDownloadState.bIsWaitingNativeReportException: " + mDownloadState.bIsWaitingNativeReportException);

                                if (isNetworkConnected) {
                                    // 判断当前是否为移动网络
                                    Boolean isMobile = DownloadNetWorkUtil.isMobile(mConnectivityManager, true);
                                    // The first connected tick sets mobile permission: if the
                                    // first network seen is mobile, the first start may use it.
                                    // When the update branch schedules a start, permission is
                                    // reset to false. A later change of network that lands on
                                    // mobile then pauses and asks native code to reconnect.
                                    if (mDownloadState.bIsFirstConnected) {
                                        mDownloadState.bIsDownloadAllowMobile = isMobile;
                                        mDownloadState.bIsFirstConnected = false;
                                    }
                                    if (mDownloadState.bIsMobileNetwork != isMobile) {
                                        GameActivity.Log.debug("Java Tick detect network type changed, isMobile: " + isMobile);
                                        mDownloadState.bConnectionNeedUpdate = true;
                                    }
                                    // 准备native重连时若已切回wifi则取消重连
                                    if (mDownloadState.bPrepareNativeReconnect) {
                                        // While a reconnect request is pending from the
                                        // background, returning to Wi-Fi cancels it and queues a
                                        // resume. Staying on mobile pauses again and retries the
                                        // request, which goes through once the app is in the
                                        // foreground.
                                        if (!isMobile) {
                                            GameActivity.Log.debug("Java nativeReconnect canceled due to wifi turn on in background");
                                            mDownloadState.bPrepareNativeReconnect = false;
                                            mDownloadState.bConnectionNeedUpdate = true;

                                        } else {
                                            GameActivity.Log.debug("Java Pause downloading on mDownloadState.bPrepareNativeReconnect");
                                            SetDownloadPaused();
                                            if (ShouldTryRequestForegroundNativeReconnect()) {
                                                GameActivity.Get().nativeReconnect();
                                            }
                                        }
                                    }
                                    // 需要异常回报
                                    if (mDownloadState.bPrepareNativeReportException) {
                                        // A pending exception report pauses the download on every
                                        // tick until it can be sent. While a report is pending or
                                        // awaited, the update branch below stays blocked, so no
                                        // new start is queued from there.
                                        GameActivity.Log.debug("Java Pause downloading on mDownloadState.bPrepareNativeReportException");
                                        SetDownloadPaused();
                                        if (ShouldTryRequestForegroundNativeReportException()) {
                                            GameActivity.Get().nativeReportException(mDownloadState.LastExceptionMsg);
                                        }
                                    }
                                    // Stored after the checks above, so the next tick compares
                                    // against this tick's type.
                                    mDownloadState.bIsMobileNetwork = isMobile;
                                    // 需要更新连接，且既没有等待也没有准备native重连或异常报告请求
                                    if (mDownloadState.bConnectionNeedUpdate
                                            && !mDownloadState.bIsWaitingNativeReconnect
                                            && !mDownloadState.bPrepareNativeReconnect
                                            && !mDownloadState.bIsWaitingNativeReportException
                                            && !mDownloadState.bPrepareNativeReportException) {
                                        // Entered only when the connection changed and no native
                                        // request is pending or awaited. On mobile without
                                        // permission, it pauses and requests a reconnect;
                                        // otherwise the current file is queued with resume on.
                                        if (mDownloadState.bIsDownloadAllowMobile == false && mDownloadState.bIsMobileNetwork == true) {
                                            // 不允许使用移动下载，请求native重启
                                            GameActivity.Log.debug("Java Pause downloading on switching to mobile");
                                            SetDownloadPaused();
                                            if (ShouldTryRequestForegroundNativeReconnect()) {

                                                GameActivity.Get().nativeReconnect();
                                            }
                                        } else {
                                            // 切换WiFi或允许移动下载后重新开始下载任务
                                            if (mDownloadInfo.IsDownloadNotFinished()) {
                                                GameActivity.Log.debug("Java Resume downloading on switching to wifi or allow mobile");
                                                mDownloadState.bPrepareDownloading = true;
                                                mDownloadState.bShouldUseResume = true;
                                            }
                                            // 重置允许使用移动下载
                                            mDownloadState.bIsDownloadAllowMobile = false;
                                        }
                                        // 已经处理变更
                                        mDownloadState.bConnectionNeedUpdate = false;
                                    }
                                    // 下载超时则重新开始下载
                                    if (mDownloadState.bIsDownLoading && mDownloadInfo.IsDownloadNotFinished()) {
                                        long CurrentTime = new java.util.Date().getTime();
                                        // DownloadLastTime moves at each start and on each
                                        // progress or failure callback. With 1000 ms ticks and a
                                        // 5000 ms limit, a transfer that has been silent for just
                                        // over five seconds is reset, keeping DownloadLastSize,
                                        // and restarted in this same tick.
                                        if (CurrentTime - mDownloadInfo.DownloadLastTime > DownloadLostReconnection_Period) {
                                            GameActivity.Log.debug("Java mDownloadState.bPrepareDownloading on timeout");
                                            ResetDownloadHttp(false);
                                            mDownloadState.bPrepareDownloading = true;
                                            mDownloadState.bShouldUseResume = true;
                                        }
                                    }
                                    // 准备下载
                                    if (mDownloadState.bPrepareDownloading) {
                                        // Cleared before the call, so one tick starts at most one
                                        // transfer, even when several branches above set the flag.
                                        mDownloadState.bPrepareDownloading = false;
                                        GameActivity.Log.debug("Java StartDownloading : current index " + mDownloadInfo.DownloadIndex + ", total index " + mDownloadInfo.URLArray.length);
                                        if (mDownloadInfo.IsDownloadNotFinished() == true) {
                                            StartDownloading(mDownloadInfo.URLArray[mDownloadInfo.DownloadIndex], mDownloadInfo.DownloadFolder + mDownloadInfo.DownloadFileArray[mDownloadInfo.DownloadIndex], mDownloadState.bShouldUseResume);
                                        }
                                    }
                                } else {
                                    // A lost connection pauses without any native request. The
                                    // pause sets bConnectionNeedUpdate, so the next connected tick
                                    // resumes through the update branch.
                                    GameActivity.Log.warn("Java Pause by disconnected");
                                    SetDownloadPaused();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the tick is stored, the download is paused and a
                            // report is requested. The tick still goes on to the re-post below.
                            RecordException(e);
                            SetDownloadPaused();
                            if (ShouldTryRequestForegroundNativeReportException()) {
                                GameActivity.Get().nativeReportException(mDownloadState.LastExceptionMsg);
                            }
                        }
                        // Re-posting under the lock, and only while mHandler is non-null, is what
                        // lets Clear end the loop.
                        if (!isDownloadFinished()) {
                            synchronized (mSelf) {
                                if (mHandler != null) {
                                    mHandler.postDelayed(mHeartBeatRunnable, DownloadHeartBeat_Period);
                                }
                            }
                        }
                    }
                };
            }
            // 创建线程来处理输出
            synchronized (this) {
                // Each session gets a new background-priority thread and Handler. The first tick
                // is posted immediately rather than after one period.
                mHandlerThread = new HandlerThread("DownloadUtilThread", Process.THREAD_PRIORITY_BACKGROUND);

                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
                mHandler.post(mHeartBeatRunnable);
            }
        } else {
            GameActivity.Log.error("Java StartNotifyProgress Error: URLArray invalid " + mDownloadInfo.URLArray.length + " " + mDownloadInfo.DownloadFileArray.length);
        }
    }

    /**
     * Returns true once DownloadIndex reaches URLArray.length. Before any session, URLArray is
     * empty, so this also returns true then.
     */
    public boolean isDownloadFinished() {
        if (mDownloadInfo.URLArray != null) {
            boolean Retval = !mDownloadInfo.IsDownloadNotFinished();
            GameActivity.Log.debug("Java isDownloadFinished: " + Retval);
            return Retval;
        } else {
            GameActivity.Log.debug("Java isDownloadFinished: URLArray null, return true");
            return true;
        }
    }

}
