/*
 * Tests the game SDK's app-log hooks through the services that GBCommonSDK hands out after
 * onCreate, which setUp runs before every test. Event tests pass a JSON object to the event
 * handler and read the same object afterwards, so they see only what the handler changes in place.
 * Encoding tests set the compression flag and InitConfig on the AppLog delegate, then call
 * AppLogEncryptUtils.encodeRequest.
 */
package jaldalix.optional.applog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.bytedance.applog.InitConfig;
import com.bytedance.applog.event.EventBasicData;
import com.bytedance.applog.event.IEventHandler;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    private HostService.AppLogBaseInit appLog;

    @Before
    public void startTheGameSdk() {
        GBCommonSDK.onCreate(RuntimeEnvironment.getApplication());
        appLog = GBCommonSDK.getService(HostService.class).getAppLogDelegate();
    }

    private JSONObject receive(String params) throws Exception {
        // The service registered for IAppLogEventHandler is cast to IEventHandler, so one object
        // serves both interfaces.
        IEventHandler handler = (IEventHandler) GBCommonSDK.getService(IAppLogEventHandler.class);
        JSONObject json = new JSONObject(params);
        handler.onReceive(0, "test_event", json, new EventBasicData("s", 0));
        // Returns the object passed in, so callers read the keys the handler added, replaced or
        // removed.
        return json;
    }

    @Test
    public void everyEventGetsTheLaunchIdAndAFreshEventId() throws Exception {
        JSONObject first = receive("{\"level\":3}");
        JSONObject second = receive("{}");
        Object launchId = GBCommonSDK.getService(ICoreDataService.class).getLaunchId();
        assertEquals(launchId, first.get("launch_id"));
        assertEquals(launchId, second.get("launch_id"));
        // The launch id is shared, but each event gets its own event_id.
        assertNotEquals(first.getString("event_id"), second.getString("event_id"));
        assertEquals(3, first.getInt("level"));
    }

    @Test
    public void addedParamsReplaceOnlyWhenAskedAndRemovedKeysAreStripped() throws Exception {
        IAppLogEventHandler handler = GBCommonSDK.getService(IAppLogEventHandler.class);
        // false keeps an event's own value for the key; true overwrites it.
        handler.addParamsInfo("kept", "added", false);
        handler.addParamsInfo("replaced", "added", true);
        handler.addParamsInfo("secret", "added", true);
        // Removing a key strips it from events even though it was added with replace set.
        handler.removeParams("secret");

        JSONObject event = receive("{\"kept\":\"own\",\"replaced\":\"own\"}");
        assertEquals("own", event.getString("kept"));
        assertEquals("added", event.getString("replaced"));
        assertFalse(event.has("secret"));
        // An added param with replace off still fills in a key the event lacks.
        assertEquals("added", receive("{}").getString("kept"));
    }

    @Test
    public void aRequestIsGzippedThenEncryptedByTheHostsEncryptor() throws Exception {
        // A one-slot array lets the encryptor lambda record its input, since a lambda cannot
        // assign a local variable.
        byte[][] seen = new byte[1][];
        byte[] encrypted = {1, 2, 3};
        InitConfig config = new InitConfig("1", "test");
        config.setEncryptor((data, size) -> {
            seen[0] = data;
            return encrypted;
        });
        appLog.setEncryptAndCompress(true);
        appLog.setInitConfig(config);

        // assertSame: encodeRequest returns the encryptor's array itself.
        assertSame(encrypted, AppLogEncryptUtils.encodeRequest("{\"event\":\"x\"}"));
        // The encryptor received gzip data that unpacks to the UTF-8 request text.
        byte[] plain = new GZIPInputStream(new ByteArrayInputStream(seen[0])).readAllBytes();
        assertEquals("{\"event\":\"x\"}", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void withoutAHostEncryptorTheBuiltInOneEncryptsAndWithoutCompressionTheTextGoesAsItIs() {
        appLog.setInitConfig(null);
        appLog.setEncryptAndCompress(true);
        byte[] out = AppLogEncryptUtils.encodeRequest("hello");
        // 0x1f 0x8b are the gzip header bytes; with no host encryptor the output does not start
        // with them.
        assertFalse(out[0] == (byte) 0x1f && out[1] == (byte) 0x8b);

        appLog.setEncryptAndCompress(false);
        // With compression off the result is the plain UTF-8 bytes.
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), AppLogEncryptUtils.encodeRequest("hello"));
    }
}
