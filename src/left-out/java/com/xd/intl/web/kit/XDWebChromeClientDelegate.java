/*
 * Gives do-nothing defaults for web chrome events so a subclass overrides only what it needs.
 * Progress and title changes are ignored. The file chooser hook returns false, meaning not
 * handled, unless a subclass takes it over and returns true.
 */
package com.xd.intl.web.kit;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import l2.m_2;

public abstract class XDWebChromeClientDelegate {

    public void onProgressChanged(@m_2 WebView view, int newProgress) {
    }

    public void onReceivedTitle(@m_2 WebView view, @m_2 String title) {

    }

    /**
     * 返回true表示已处理
     *
     * @param webView           WebView
     * @param filePathCallback   filePathCallback
     * @param fileChooserParams 文件选择参数 fileChooserParams
     */
    public boolean onShowFileChooser(
            @m_2 WebView webView,
            @m_2 ValueCallback<Uri[]> filePathCallback,
            @m_2 WebChromeClient.FileChooserParams fileChooserParams
    ) {
        return false;
    }
}
