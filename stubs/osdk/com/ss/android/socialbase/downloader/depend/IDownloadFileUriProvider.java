package osdk.com.ss.android.socialbase.downloader.depend;

import android.net.Uri;

/** Stand-in for the socialbase downloader's hook that turns a downloaded file into a content Uri. */
public interface IDownloadFileUriProvider {
    Uri getUriForFile(String authority, String path);
}
