/*
 * Builds the list of bridge functions registered by default. Each call creates fresh instances of
 * the class-based functions, while the four UiWebFunction entries are singletons shared by every
 * list returned.
 */
package com.xd.sdk.web.function

import com.xd.sdk.web.bridge.IWebFunction

internal object WebFunctionHolder {

    val defaultHandler: List<IWebFunction> get() {
        // The list is built as a mutable list but returned as a read-only List, and entries appear
        // in the order they are added.
        return mutableListOf<IWebFunction>().apply {
            add(GetStorageWebFunction())
            add(PutStorageWebFunction())
            add(ToastFunction())
            add(UiWebFunction.ClosePageWebFunction)
            add(LogWebFunction())
            add(TrackWebFunction())
            add(HttpRequestWebFunction())
            add(OpenPageWebFunction())
            add(LoadingWebFunction())
            add(ClipboardWebFunction())
            add(DeviceInfoWebFunction())
            add(UiWebFunction.CloseButtonWebFunction)
            add(UiWebFunction.NavigationWebFunction)
            add(UiWebFunction.BackgroundColorWebFunction)
            add(GetScreenInfoWebFunction())
            add(GameMessageWebFunction())
            add(GetUserInfoWebFunction())
            add(ThirdLoginWebFunction())
            add(ThirdBindWebFunction())
            add(UserStatusFunction())
        }
    }
}
