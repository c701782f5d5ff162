package com.xd.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.xd.sdk.account.utils.TapComplianceHelper;
import com.xd.sdk.account.utils.ThirdPartyTokenManager;
import com.xd.sdk.account.utils.UserManager;
import com.xd.sdk.account.v2.model.BindModel;
import com.xd.sdk.account.v2.model.LoginModel;
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardActivity;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.XDGBindResultCallback;
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.entities.RoleInfo;
import com.xd.sdk.common.entities.RoleInfoKt;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.support.ui.XDSupportDialogFragment;
import com.xd.sdk.web.WebRequest;
import com.xd.sdk.web.bean.WebParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account module's core: sign-in, bind and sign-out, the current user, the user status
 * callback, and the account pages (dashboard, user centre, customer service, account deletion).
 * The ISC service XDAccount creates and initialises it when XDCommonCore starts the module.
 */
public final class XDAccountCore implements IAccountFeatures {

    public static final XDAccountCore instance = new XDAccountCore();

    private XDGUserStatusChangeCallback userStatusCallback;

    private XDAccountCore() {
    }

    public static XDAccountCore getInstance() {
        return instance;
    }

    /**
     * Registers the CN anti-addiction callback, through which a CN login learns its compliance
     * result, and keeps the third-party tokens of a saved user fresh.
     */
    public void init() {
        TapComplianceHelper.INSTANCE.registerCallback();
        ThirdPartyTokenManager.INSTANCE.updateThirdPlatformToken();
    }

    public XDGUserStatusChangeCallback getUserStatusCallback() {
        return userStatusCallback;
    }

    @Override
    public void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        userStatusCallback = callback;
    }

    @Override
    public void loginByType(Activity activity, LoginEntryType loginEntryType, Callback<XDGUser> callback) {
        // The entry the login runs through; the login model gives it to the user it saves.
        CloudLogHelper.setTempLoginType(loginEntryType.getName());
        new LoginModel(callback).loginByType(activity, loginEntryType);
    }

    @Override
    public void bindByType(Activity activity, LoginEntryType loginEntryType, XDGBindResultCallback callback) {
        new BindModel(callback).bindByType(activity, loginEntryType);
    }

    @Override
    public XDGUser getCurrentUser() {
        return GlobalUserStore.getCurrentXDUser();
    }

    @Override
    public void logout(Activity activity) {
        UserManager.Companion.logout(activity, "USER_LOGOUT", true);
    }

    /**
     * The account-deletion page, in the SDK's web page. It signs in through the web bridge
     * (getAccessToken) and reports the account's new status through registerUserStatusListener.
     */
    @Override
    public void accountCancellation(Activity activity) {
        String url = HostManager.getReplacedHost(ApiEndpoint.LOGOUT.getByRegionType());
        XDLogger.i("open account deletion page: " + url);
        WebRequest.INSTANCE.openWebPage(WebParams.Companion.newBuilder().activity(activity).url(url).build(), null);
    }

    /**
     * The support page for path, asked for with the role and the game's params as one JSON object;
     * a signed-in user gets the user's page, anyone else the anonymous one.
     */
    @Override
    public void openCustomerService(Activity activity, RoleInfo roleInfo, String path, Map<String, ? extends Object> params) {
        Map<String, Object> userParams = new LinkedHashMap<>(RoleInfoKt.toQueryParameterMap(roleInfo));
        if (params != null) {
            userParams.putAll(params);
        }
        boolean isLogin = GlobalUserStore.getCurrentXDUser() != null;
        XDSupportDialogFragment.Companion.newInstance(isLogin, path, GsonUtils.obj2Json(userParams))
                .show(activity.getFragmentManager(), XDSupportDialogFragment.TAG);
    }

    /**
     * The user centre is the personal-centre page of the user dashboard, opened without a role.
     */
    @Override
    public void openUserCenter(Activity activity) {
        UserDashboardActivity.Companion.launchActivity(activity, null);
    }

    @Override
    public void openUserDashboard(Context context, RoleInfo roleInfo) {
        UserDashboardActivity.Companion.launchActivity(context, roleInfo);
    }
}
