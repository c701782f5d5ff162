package osdk.com.ss.android.socialbase.appdownloader.depend;

/** Stand-in for the socialbase app downloader's privacy gate: no download starts without consent. */
public interface IPrivacyPolicyCallback {
    boolean isUserAgreePrivacyPolicy();
}
