/*
 * Holds, as a singleton, the default set of IWebFunction handlers. Each getDefaultHandler call
 * builds new instances of most functions. The UI functions for closing the page, the close button,
 * navigation and background colour are shared INSTANCE singletons, so every returned list holds
 * those same objects.
 */
package com.xd.intl.web.function;

import com.xd.intl.web.bridge.IWebFunction;

import java.util.List;

import kotlin.collections.u_2;

import l2.l_2;

public final class WebFunctionHolder {
    @l_2
    public static final WebFunctionHolder INSTANCE = new WebFunctionHolder();

    private WebFunctionHolder() {
    }

    @l_2
    public final List<IWebFunction> getDefaultHandler() {
        return u_2.P(new IWebFunction[]{new GetStorageWebFunction(), new PutStorageWebFunction(), new ToastFunction(), UiWebFunction.ClosePageWebFunction.INSTANCE, new LogWebFunction(), new TrackWebFunction(), new HttpRequestWebFunction(), new OpenPageWebFunction(), new LoadingWebFunction(), new ClipboardWebFunction(), new DeviceInfoWebFunction(), UiWebFunction.CloseButtonWebFunction.INSTANCE, UiWebFunction.NavigationWebFunction.INSTANCE, UiWebFunction.BackgroundColorWebFunction.INSTANCE, new GetScreenInfoWebFunction(), new GameMessageWebFunction(), new GetUserInfoWebFunction()});
    }
}
