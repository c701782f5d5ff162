/*
 * Checks the license module through its public calls, the engine bridge and a wrapper entry point,
 * collecting results in Host.results by key. The bridge path registers the license service, then
 * sends JSON commands that name a service, a method, string-encoded args and a callback id. Other
 * tests cover a DLC callback set before SDK init, a billing connection to an installed but
 * unsigned client, and the stored local license dates.
 */
package com.taptap.sdk.license;

import android.app.Activity;

import com.taptap.sdk.license.billingservice.CNIabService;
import com.taptap.sdk.license.billingservice.IBillingCallback;
import com.taptap.sdk.license.utils.LicenseSettings;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.StandInTapTapClient;
import com.xd.example.TapTapJobs;
import com.xd.sdk.enginebridge.Bridge;
import com.taptap.sdk.license.internal.enginebridge.BridgeLicenseService;
import com.taptap.sdk.license.internal.enginebridge.BridgeLicenseServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The license module's rules, and its Unity handler through the engine bridge. */
@RunWith(ExampleRunner.class)
public class TapLicenseRulesTest {

    @Before
    public void clear() {
        // Results live in a shared static list, so each test starts with it empty.
        Host.results.clear();
    }

    @Test
    public void bridgeQueryDLCAnswersThroughTheRegisteredEngineCallback() {
        Activity activity = TapTapJobs.start(true);
        Bridge bridge = Bridge.getInstance();
        bridge.init(activity);
        bridge.register(BridgeLicenseService.class, new BridgeLicenseServiceImpl());
        // Both handlers write under the "bridge" key, so Host.last reads whichever answered most
        // recently, which is expected to be the query.
        bridge.registerHandler(command("registerDLCCallback", "{}", "dlc"), r -> Host.result("bridge", r));
        bridge.registerHandler(command("queryDLC", "{\"skuIds\":[\"sku1\"]}", "q"), r -> Host.result("bridge", r));
        // Lets queued work and the query answer run for up to a second.
        TapTapJobs.settle(activity, 1000);
        String last = Host.last("bridge");
        assertTrue(last, last.contains("queryCode") && last.contains("sku1"));
    }

    @Test
    public void aDlcCallbackRegisteredBeforeTheSdkInitIsNotKept() throws Exception {
        // Forces the SDK's static initialized flag to false, so the registration below happens as
        // it would before init.
        java.lang.reflect.Field initialized = com.taptap.sdk.core.TapTapSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        List<String> early = new ArrayList<>();
        TapTapLicense.registerDLCCallback(new TapTapDLCCallback() {
            @Override public void onQueryResult(int code, java.util.HashMap<String, Integer> items) { early.add("query"); }
            @Override public void onPurchaseResult(String skuId, int status) { early.add("purchase"); }
        });
        Activity activity = TapTapJobs.start(true);
        // The wrapper registers its own callback with id 9, and the query result must carry that
        // id at its end.
        com.xd.XDGTapSDKWrapperUE_CN.registerDLCCallback(9);
        com.xd.XDGTapSDKWrapperUE_CN.queryDLC(activity, "[\"sku1\"]");
        TapTapJobs.settle(activity, 1000);
        assertTrue(String.valueOf(Host.last("onDLCQueryResult")).endsWith(" 9"));
        // The callback registered before init received neither a query result nor a purchase
        // result.
        assertEquals(List.of(), early);
    }

    @Test
    public void anUnsignedClientIsInstalledButItsBillingServiceIsRefused() {
        StandInTapTapClient.install();
        Activity activity = Host.activity(Activity.class);
        CNIabService service = new CNIabService(activity);
        List<Boolean> connected = new ArrayList<>();
        service.connect(new IBillingCallback() {
            @Override public void onConnected(boolean success) { connected.add(success); }
            @Override public void onSendRequestFailed(Throwable cause) { }
            @Override public void onCheckLicenseResult(boolean isLicensed) { connected.add(isLicensed); }
            @Override public void onBillingLocalException(String message) { }
        });
        assertTrue(service.getHasInstalled());
        // Only one callback fires, onConnected with false, and no license result follows it.
        assertEquals(List.of(false), connected);
    }

    @Test
    public void theLocalLicenseNeedsTwoOnlineLicensesFiveDaysApart() {
        LicenseSettings.INSTANCE.init(Host.activity(Activity.class));
        // Both dates are saved at the same moment, so there is no five-day gap between two online
        // licenses.
        LicenseSettings.INSTANCE.saveLicensedDate();
        LicenseSettings.INSTANCE.saveLicenseAfterFiveDays();
        assertFalse(LicenseSettings.INSTANCE.getLicensed());
        assertEquals(0L, LicenseSettings.INSTANCE.getLicenseAfterFiveDays());
    }

    /**
     * args goes through JSONObject.quote, so it travels as a JSON string rather than a nested
     * object; for example, {} arrives as the quoted text "{}".
     */
    private static String command(String method, String args, String id) {
        return "{\"service\":\"TapLicenseService\",\"method\":\"" + method + "\",\"args\":" + org.json.JSONObject.quote(args)
                + ",\"callback\":true,\"callbackId\":\"" + id + "\",\"onceTime\":false}";
    }
}
