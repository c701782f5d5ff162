/*
 * Checks that a page's call reaches the engine function the game registered and that the engine's
 * answer returns to the page. setUp resets shared state, clears BridgeExtension's two static
 * engine registrations by reflection, starts the SDK afresh on a GameActivity, and opens and loads
 * a page. tearDown clears the registrations again. Each test then has the page call the
 * interceptor with a functionName, with a Unity-style handler, an Unreal-style handler or none
 * registered.
 */
package com.xd.ue;

import android.app.Activity;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.google.gson.JsonObject;
import com.xd.XDGCommonUE;
import com.xd.example.CommonUEJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.WebPage;
import com.xd.sdk.enginebridge.BridgeExtension;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Java → engine: the page function interceptor hands the page's call to the engine function the
 * game registered (BridgeExtension), and the game's answer returns to the page.
 */
@RunWith(ExampleRunner.class)
public class EngineFunctionTest {

    private Activity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        UEJobsSupport.start();
        // The engine registrations live for the process; each test's game makes its own.
        set("unityHandler", null);
        set("ueHandlerPtr", 0L);
        activity = Host.activity(GameActivity.class);
        // freshInit returns the native's result line: success true, an empty message and callback
        // id 1.
        assertEquals("onInitSDKCompleted: true  1", UEJobsSupport.freshInit(activity, "GooglePlay", 1));
        CommonUEJobs.pass();
        XDGCommonUE.openWebPage(activity, CommonUEJobs.pageUrl(""), 9);
        Host.waitFor(() -> WebPage.find(activity) != null, 5_000);
        webView = WebPage.find(activity);
        WebPage.loaded(webView);
    }

    @After
    public void tearDown() throws Exception {
        set("unityHandler", null);
        set("ueHandlerPtr", 0L);
        UEJobsSupport.restore();
    }

    /**
     * Writes a private static field of BridgeExtension; passing null as the target works only
     * because the fields are static.
     */
    private static void set(String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = BridgeExtension.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static String page(String functionName) {
        // The page's request names the engine function and carries a fixed data object with roleId
        // r1.
        return "{\"functionName\":\"" + functionName + "\",\"data\":{\"roleId\":\"r1\"}}";
    }

    private static String answered(JsonObject message) throws Exception {
        // A null message means the page got no answer; otherwise only the responseData string is
        // returned.
        return message == null ? null : message.get("responseData").getAsString();
    }

    @Test
    public void theUnityEngineFunctionAnswersThePage() throws Exception {
        // false registers the Unity-style handler, while the Unreal test below passes true.
        CommonUEJobs.registerEngine(false);

        JsonObject message = WebPage.call(webView, "interceptor", page("getRoleInfo"), "JS_CB_1", 3_000);

        // The host records the engine call with the function name, the page's request and true.
        assertEquals("engineFunction: interceptor " + page("getRoleInfo") + " true", Host.last("engineFunction"));
        assertEquals(CommonUEJobs.engineAnswer("interceptor", page("getRoleInfo")), answered(message));
    }

    @Test
    public void theUnrealGameAnswersThroughInvokeEngineCallbackOnceUnlessTheFunctionIsACallback() throws Exception {
        CommonUEJobs.registerEngine(true);

        JsonObject message = CommonUEJobs.callEngine(webView, page("getRoleInfo"), "JS_CB_1", true);
        assertEquals(CommonUEJobs.engineAnswer("interceptor", page("getRoleInfo")), answered(message));
        String call = Host.last("callUEFunction");
        // The last space-separated word of the recorded call is the callback id the bridge
        // created, and the rest of the line must match the request.
        assertEquals("callUEFunction: 4660 interceptor " + page("getRoleInfo"), call.substring(0, call.lastIndexOf(' ')));
        String callbackId = call.substring(call.lastIndexOf(' ') + 1);
        // A one-shot answer is dropped once delivered: a second one reaches nothing.
        BridgeExtension.invokeEngineCallback(callbackId, "{\"again\":true}");
        // The page still holds the first answer because the second invokeEngineCallback found no
        // callback left.
        assertEquals(CommonUEJobs.engineAnswer("interceptor", page("getRoleInfo")), answered(CommonUEJobs.pageAnswer(webView, "JS_CB_1")));

        // A callback-type function stays registered, so each of the game's answers reaches the page.
        CommonUEJobs.callEngine(webView, page("onPayCallback"), "JS_CB_2", true);
        String payCall = Host.last("callUEFunction");
        BridgeExtension.invokeEngineCallback(payCall.substring(payCall.lastIndexOf(' ') + 1), "{\"paid\":false}");
        assertEquals("{\"paid\":false}", answered(CommonUEJobs.pageAnswer(webView, "JS_CB_2")));
    }

    @Test
    public void withNoEngineFunctionThePageGetsAnError() throws Exception {
        JsonObject message = WebPage.call(webView, "interceptor", page("getRoleInfo"), "JS_CB_1", 3_000);

        // With no handler registered, the bridge answers the page itself with a JSON error of code
        // -1.
        JSONObject answer = new JSONObject(answered(message));
        assertEquals(-1, answer.getInt("code"));
        assertEquals("Engine function handler not available", answer.getString("message"));
        // The Unreal native was never called.
        assertNull(Host.last("callUEFunction"));
    }
}
