/*
 * Gives empty defaults for page start, finish and error events, and returns false from
 * shouldOverrideUrlLoading, so subclasses override only the hooks they need.
 */
package com.xd.intl.web.kit;

import android.graphics.Bitmap;
import android.webkit.WebView;

import l2.m_2;

/**
 *  WebViewClient收拢
 *
 */
abstract public class XDWebViewClientDelegate {

    public void onPageStarted(@m_2 WebView view, @m_2 String url, @m_2 Bitmap favicon) {}

    public void onPageFinished(@m_2 WebView view, @m_2 String url) {}

    public void onReceivedError(@m_2 WebView view, int errorCode, @m_2 String description, @m_2 String failingUrl) {}

    public boolean shouldOverrideUrlLoading(@m_2 WebView view, @m_2 String url) {return false;}

}
