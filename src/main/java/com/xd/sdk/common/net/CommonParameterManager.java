/*
 * Builds the common query parameters and the signed authorization header sent with SDK requests.
 * After the user agrees to the agreement, initAfterAgreementAgreed collects device, app and
 * identifier values once into an ArgumentsLoader held by the singleton. Until then
 * getArgumentsLoader returns null and requests get no common parameters. buildNewRequestUrl merges
 * the loader's map with locale, SDK version, app and region parameters into a request URL.
 * getRequestAuthorizationHeaderString signs method, path, host and port with the current access
 * token.
 */
package com.xd.sdk.common.net;

import android.app.Application;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.net.client.ArgumentsLoader;
import com.xd.sdk.common.net.rest.SignHelper;
import com.xd.sdk.common.tracker.ads.ADsSdkHelper;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.common.utils.GUIDHelper;
import com.xd.sdk.common.utils.OldSdkGuestIDHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.DeviceUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.GoogleAdsIdUtils;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 构建建通用参数
 */
public class CommonParameterManager {

    private static volatile CommonParameterManager sInstance;

    // 参数载入器
    private ArgumentsLoader argumentsLoader;

    /**
     * Chooses did. By default it is the session's guest unique ID. In the CN region a non-empty
     * GUID wins, and when the GUID is empty a non-empty old guest ID replaces the default. For
     * example, in CN with an empty GUID and old guest ID "g1", did is "g1"; outside CN the GUID is
     * ignored for did.
     */
    @NonNull
    private ArgumentsLoader buildCommonParameter() {
        String channel = ADsSdkHelper.getChannelName(LifeUtil.getApp());
        String did = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String guid = GUIDHelper.INSTANCE.getUID();
            if (TextUtils.isEmpty(guid)) {
                /*
                 * guid为空情况下，需要根据旧版逻辑获取did，即传入旧版SDK生成的guest id
                 */
                String uid = OldSdkGuestIDHelper.getOldGuestID();
                if (!TextUtils.isEmpty(uid)) {
                    did = uid;
                }
            } else {
                did = guid;
            }
        }

        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();

        Application application = LifeUtil.getApp();
        // build请求参数
        builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {

                    /**
                     * 获取广告id
                     */
                    @Override
                    public String getGoogleAdsId() {
                        return GoogleAdsIdUtils.getGoogleAdsIdSync();
                    }

                    @Override
                    public long getTimestamp() {
                        return System.currentTimeMillis();
                    }
                }).channel(channel)
                .appVersionNum(DeviceUtils.getPackageVersionCode(LifeUtil.getApp()))
                .appVersionName(DeviceUtils.getPackageVersion(LifeUtil.getApp()))
                .location(DeviceUtils.getCountry(LifeUtil.getApp()))
                .did(did)
                // 原始未加密的guid
                .setOrigDid(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(LifeUtil.getApp()))
                .resolution(DeviceUtils.getScreenResolution(LifeUtil.getApp()))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(LifeUtil.getApp().getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(LifeUtil.getApp()))
                .setMnn(DeviceUtils.getCarrier(application))
                .setMccNc(DeviceUtils.getMobileNetworkCode(application));

        return builder.build();
    }

    private CommonParameterManager() {
    }

    public static CommonParameterManager getInstance() {
        if (sInstance == null) {
            synchronized (CommonParameterManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonParameterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Joins the encoded path and query, so "/v1/user?id=1" keeps its percent-encoding. A URL with
     * no "?" gives the path alone. A bare "?" gives the path plus "?", because the query is then
     * empty rather than null.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            return path + "?" + query;
        }
        return path;
    }

    public HttpUrl buildNewRequestUrl(Request request, long ts) {
        try {
            HttpUrl.Builder builder = request.url().newBuilder();

            ArgumentsLoader argumentsLoader = getArgumentsLoader();
            if (argumentsLoader != null) {
                // addQueryParameter appends, so a key already in the request URL ends up twice.
                // The keys set below with setQueryParameter replace any existing value instead.
                Map<String, String> commonQueriesMap = argumentsLoader.convertToHeadMap(ts);
                for (Map.Entry<String, String> entry : commonQueriesMap.entrySet()) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            Locale locale;
            // From API 24 the first entry of the user's locale list is used; otherwise the JVM
            // default locale is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = LocaleList.getDefault();
                locale = localeList.get(0);
            } else {
                locale = Locale.getDefault();
            }

            // Language and country are joined with an underscore, e.g. "en_US". A locale without a
            // country gives "en_". The SDK version name and code that follow are fixed literals.
            builder.setQueryParameter("lang", locale.getLanguage() + "_" + locale.getCountry())

                    .setQueryParameter("sdkLang", Res.INSTANCE.getLang())
                    .setQueryParameter("sdkVer", "7.7.3")
                    .setQueryParameter("sdkVerCode", String.valueOf(7070300));

            // The optional values below are added only when non-empty, and region=CN only in the
            // CN region, so other regions send no region parameter.
            XDConfig config = XDConfigManager.getInstance().getXdConfig();
            String appId = config.appId;

            if (!TextUtils.isEmpty(appId)) {
                builder.setQueryParameter("appId", appId);
            }

            String clientId = config.clientId;
            if (!TextUtils.isEmpty(clientId)) {
                builder.setQueryParameter("clientId", clientId);
            }

            String countryOrRegion = EnvHelper.getTargetCountryOrRegion();
            if (!TextUtils.isEmpty(countryOrRegion)) {
                builder.setQueryParameter("countryCode", countryOrRegion);
            }

            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                builder.setQueryParameter("region", "CN");
            }
            String initGamePhase = XDConfigManager.getInstance().getInitGamePhase();
            if (!TextUtils.isEmpty(initGamePhase)) {
                builder.setQueryParameter("gamePhase", initGamePhase);
            }

            return builder.build();
        } catch (Exception e) {
            XDLogger.e("buildNewRequestUrl error: " + e.getMessage());
            return request.url();
        }
    }

    /**
     * Wraps a string URL in a throwaway GET request so the same builder applies. An unparseable
     * URL or any exception returns the input unchanged. Output comes from HttpUrl.uri(), which can
     * re-encode characters compared with the input.
     */
    public String buildNewRequestUrlString(String url, long ts) {
        try {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null) {
                Request request = new Request.Builder().url(httpUrl).build();
                return buildNewRequestUrl(request, ts).uri().toString();
            }
            return url;
        } catch (Exception e) {
            XDLogger.e("buildNewRequestUrlString error: " + e.getMessage());
            return url;
        }
    }

    /**
     * 获取请求参数
     * 需要在同意协议后调用 {@link #initAfterAgreementAgreed()} 方法生成
     *
     * @return ArgumentsLoader
     */
    public ArgumentsLoader getArgumentsLoader() {
        // Only warns. Callers get null before initAfterAgreementAgreed has run and must check for
        // it, as buildNewRequestUrl does.
        if (argumentsLoader == null) {
            XDLogger.w("argumentsLoader is null, please call initAfterAgreedAgreement() method first.");
        }
        return argumentsLoader;
    }

    /**
     * 签名生成
     *
     * @param url String
     * @param method String
     * @param ts long
     * @return String
     */
    public String getRequestAuthorizationHeaderString(String url, String method, long ts) {
        try {
            // Returns "" when no access token is set, the URL cannot be parsed, or signing throws
            // IllegalArgumentException; other exceptions propagate. The port passed is HttpUrl's
            // effective port, so an https URL without one signs with 443.
            if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {

                XDAccessToken accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
                if (accessToken != null) {
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    if (httpUrl != null) {
                        Log.d("HttpEventListener", httpUrl.host() + "," + httpUrl.port());
                        return SignHelper.createToken(method, requestPath(httpUrl), httpUrl.host(),
                                httpUrl.port(), accessToken.getKid(), accessToken.getMacKey(), ts);
                    }
                }
            }

        } catch (IllegalArgumentException ex) {
            XDLogger.e(ex.getMessage());
        }

        return "";
    }

    public void initAfterAgreementAgreed() {
        // Builds only once. Later calls keep the first loader, so values read at that time, such
        // as did, are not refreshed.
        if (this.argumentsLoader == null) {
            this.argumentsLoader = buildCommonParameter();
        }
    }

}
