package osdk.com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/** Stand-in for the socialbase downloader's global settings source. */
public interface IDownloadSettings {
    JSONObject get();
}
