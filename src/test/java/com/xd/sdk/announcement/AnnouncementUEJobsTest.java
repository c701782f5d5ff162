/*
 * Calls XDGAnnouncementUE.openPage and requestUnread against Host.server() and checks what reaches
 * the server and which callback string comes back. openPage waits for the announcement fragment,
 * and loadedUrl parses its WebView's last URL with OkHttp's HttpUrl so that single query
 * parameters can be read. requestUnread waits for either the success or the fail callback, returns
 * it and clears Host.results, so a second call in the same test reads only its own answer. The
 * tests show that extra is parsed as JSON, that its numbers come back as doubles and that extra is
 * dropped when it is not a JSON object.
 */
package com.xd.sdk.announcement;

import android.app.Activity;
import android.app.Fragment;

import com.xd.XDGAnnouncementUE;
import com.xd.example.AnnouncementJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.sdk.common.R;
import com.xd.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The announcement jobs of the Unreal bridge XDGAnnouncementUE, against the stand-in host. */
@RunWith(ExampleRunner.class)
public class AnnouncementUEJobsTest {

    private Activity activity;

    /**
     * The activity starts before the clear, so any callbacks recorded while it starts are dropped.
     */
    @Before
    public void start() {
        activity = AnnouncementJobs.start();
        Host.results.clear();
    }

    /**
     * Server code "s2", channel "taptap" and callback id 7 are fixed here; the 7 comes back in
     * onPageAction when the page closes.
     */
    private Fragment openPage(String extra) {
        XDGAnnouncementUE.openPage(activity, "s2", "taptap", extra, 7);
        Host.waitFor(() -> AnnouncementJobs.page(activity) != null, 5_000);
        return AnnouncementJobs.page(activity);
    }

    private static HttpUrl loadedUrl(Fragment page) {
        return HttpUrl.parse(shadowOf(AnnouncementJobs.webView(page.getView())).getLastLoadedUrl());
    }

    /**
     * Returns the success callback if there is one, otherwise the fail callback, or null if
     * neither came within 10 s.
     */
    private String requestUnread(String serverCode, String extra, int callbackId) {
        XDGAnnouncementUE.requestUnread(activity, serverCode, "taptap", extra, callbackId);
        Host.waitFor(() -> Host.last("onUnreadSuccess") != null || Host.last("onUnreadFail") != null, 10_000);
        String result = Host.last("onUnreadSuccess") != null ? Host.last("onUnreadSuccess") : Host.last("onUnreadFail");
        Host.results.clear();
        return result;
    }

    @Test
    public void openPageShowsTheAnnouncementPageWithTheCommonQueryAndClosingAnswersActionZero() {
        Fragment page = openPage("{\"level\":3}");
        assertNotNull(page);
        HttpUrl url = loadedUrl(page);
        assertEquals(HttpUrl.parse(Host.server().baseUrl()).port(), url.port());
        assertEquals("/", url.encodedPath());
        assertEquals("s2", url.queryParameter("serverCode"));
        assertEquals("taptap", url.queryParameter("channel"));
        // The integer 3 comes back as 3.0, so extra goes through a parse that turns its numbers
        // into doubles before it is put in the URL.
        assertEquals("{\"level\":3.0}", url.queryParameter("extra"));
        assertEquals("1001", url.queryParameter("appId"));
        assertFalse(url.queryParameter("did").isEmpty());

        page.getView().findViewById(R.id.iv_close).performClick();
        Host.waitFor(() -> AnnouncementJobs.page(activity) == null, 5_000);
        // Closing reports action 0, no payload and the callback id 7 given to openPage.
        assertEquals("onPageAction: 0 null 7", Host.last("onPageAction"));
        assertNull(AnnouncementJobs.page(activity));
    }

    @Test
    public void requestUnreadAnswersWhatTheHostSaysForTheServerCode() {
        // The server says true for s1 and false for s3, and each answer ends with its own callback
        // id.
        assertEquals("onUnreadSuccess: true 1", requestUnread("s1", "{\"level\":3}", 1));
        StandInServer.Request request = Host.server().lastRequest("/api/announcement/v1/unread");
        assertEquals("{\"serverCode\":\"s1\",\"channel\":\"taptap\",\"extra\":{\"level\":3.0}}", request.body);
        assertEquals("1001", request.param("appId"));

        assertEquals("onUnreadSuccess: false 2", requestUnread("s3", "{}", 2));
    }

    @Test
    public void aServerErrorAnswersOnUnreadFailWithTheHostsCodeAndMessage() {
        // An empty server code makes the server answer with 40000, and only the start of the
        // string and the trailing callback id are checked.
        String result = requestUnread("", "{}", 3);
        assertTrue(result, result.startsWith("onUnreadFail: XDError(code=40000, msg=serverCode is required,"));
        assertTrue(result, result.endsWith(" 3"));
    }

    @Test
    public void extraThatIsNotJsonIsLeftOutOfThePageAndTheRequest() {
        // Malformed JSON leaves the parameter out altogether, so queryParameter returns null
        // rather than an empty string.
        assertNull(loadedUrl(openPage("{not json")).queryParameter("extra"));

        // A JSON array parses but is not an object, so the request goes out with extra:null and
        // still succeeds.
        assertEquals("onUnreadSuccess: true 4", requestUnread("s2", "[1,2]", 4));
        assertEquals("{\"serverCode\":\"s2\",\"channel\":\"taptap\",\"extra\":null}",
                Host.server().lastRequest("/api/announcement/v1/unread").body);
    }
}
