/*
 * Robolectric tests that drive the SDK's download service against the test host's server. Before
 * each test, the game SDK is started and IBaseDownloadService is fetched. Listener callbacks are
 * recorded as strings in events, so the assertions can check their order. The download helper
 * waits through Host.waitFor until a done or failed entry appears, then returns the id that start
 * gave.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.download.IBaseDownloadService;
import com.bytedance.ttgame.tob.common.host.base.api.download.instance.IDownloadInstance;
import com.xd.example.Host;
import com.xd.standin.ByteDanceRoutes;
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import osdk.com.ss.android.socialbase.downloader.constants.DownloadStatus;
import osdk.com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import osdk.com.ss.android.socialbase.downloader.exception.BaseException;
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDownloadServiceTest {

    private Activity activity;
    private IBaseDownloadService service;
    /**
     * The wait lambdas read this list while callbacks add to it, hence the synchronized wrapper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startTheGameSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DYGBSDKHelper.INSTANCE.onCreate(activity.getApplicationContext());
        DYGBSDKHelper.INSTANCE.init(activity, "test", result -> events.add("init " + result));
        Host.waitFor(() -> !events.isEmpty(), 2000);
        // The init entry is cleared so that it does not shift the indexes the tests assert on,
        // such as events.get(0) being "start".
        events.clear();
        service = GBCommonSDK.getService(IBaseDownloadService.class);
    }

    private String url(String name, int size) {
        // The same name and size are used to build the expected bytes at the check, so the URL
        // fixes the body the test compares against.
        return Host.server().baseUrl() + "/osdk/download/" + name + "?size=" + size;
    }

    private int download(IDownloadInstance instance) {
        int id = instance.start(instance.getBaseAppTaskBuilder().mainThreadListener(new AbsDownloadListener() {
            @Override
            public void onStart(DownloadInfo entity) {
                events.add("start");
            }

            @Override
            public void onProgress(DownloadInfo entity) {
                events.add("progress " + entity.getCurBytes() + "/" + entity.getTotalBytes());
            }

            @Override
            public void onSuccessed(DownloadInfo entity) {
                events.add("done");
            }

            @Override
            public void onFailed(DownloadInfo entity, BaseException e) {
                events.add("failed " + e.getErrorMessage());
            }
        }));
        // The wait ends at the first terminal entry, done or failed. A failure then shows up as a
        // mismatch in the assertions.
        Host.waitFor(() -> events.contains("done") || events.stream().anyMatch(e -> e.startsWith("failed")), 10_000);
        return id;
    }

    @Test
    public void aFileDownloadsFromTheServerWithStartProgressAndDone() throws Exception {
        IDownloadInstance instance = service.getDownloadInstance(activity, url("res.bin", 200_000), "", true, true);
        int id = download(instance);

        assertEquals("start", events.get(0));
        // The entry just before done must be a full progress report, 200000 of 200000, with the
        // total already known.
        assertEquals("progress 200000/200000", events.get(events.size() - 2));
        assertEquals("done", events.get(events.size() - 1));
        assertEquals(instance.getDownloadId(), id);
        assertEquals(DownloadStatus.SUCCESSED, instance.getStatus());
        File file = new File(instance.getSavePath(), "res.bin");
        // For this call, the save folder ends in osdk_download/default.
        assertTrue(instance.getSavePath().endsWith("osdk_download/default"));
        assertArrayEquals(ByteDanceRoutes.content("res.bin", 200_000), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCachedInstanceIsReusedAndAReplacedOneIsCancelledAndCleared() {
        String url = url("cached.bin", 1000);
        IDownloadInstance first = service.getDownloadInstance(activity, url, "", true, true);
        // Asking again with the same URL and the same flags returns the cached instance itself.
        assertSame(first, service.getDownloadInstance(activity, url, "", true, true));
        download(first);
        File file = new File(first.getSavePath(), "cached.bin");
        assertTrue(file.exists());

        // Changing the fourth argument to false yields a new instance. The checks that follow
        // require it to have no DownloadInfo and the earlier file to be gone.
        IDownloadInstance second = service.getDownloadInstance(activity, url, "", false, true);
        assertNotSame(first, second);
        assertNull(second.getDownloadInfo());
        assertFalse(file.exists());
        // The replacement is now the cached instance, so a request with true as the fourth
        // argument again returns it rather than building another.
        assertSame(second, service.getDownloadInstance(activity, url, "", true, true));
    }
}
