package osdk.com.ss.android.socialbase.downloader.network.throttle;

/**
 * 限速回调
 */
public interface IThrottle {
    /**
     * @param throttleSpeed 限速大小（B/s），0 表示停止限速
     */
    void onDoThrottle(int throttleSpeed);
}
