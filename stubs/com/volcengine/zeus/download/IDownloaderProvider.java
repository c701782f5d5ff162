package com.volcengine.zeus.download;

/** Stand-in for Zeus's hook by which the host lends it a downloader for plug-in packages. */
public interface IDownloaderProvider {
    IDownloader getDownloader();
}
