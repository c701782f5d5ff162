package com.xd.example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric's WebView shadow that also keeps each WebView that loads a page, and counts its
 * destroy calls, so the host can reach a page the program keeps to itself (a preloaded one).
 */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

    /** The WebViews that loaded a page, oldest first. */
    public static final List<WebView> loaded = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    private WebView realView;

    private int destroyCount;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (!loaded.contains(realView)) loaded.add(realView);
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void destroy() {
        destroyCount++;
        super.destroy();
    }

    public int getDestroyCount() {
        return destroyCount;
    }
}
