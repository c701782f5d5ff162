/*
 * Holds one throttle measurement in mutable public fields. The constructor fills five of them and
 * leaves checkResult at its default of 0.
 */
package osdk.com.ss.android.socialbase.downloader.network.throttle;

/**
 * 采样：一次网络与带宽测量，以及测量时的限速和检查结果
 */
public class Sample {
    public int tcpRtt;
    public int httpRtt;
    public int nqeType;
    public int currSpeed;//当前带宽（B/s）
    public int currThrottleSpeed;//采样时的限速
    public int checkResult;//SampleBuffer 的检查结果标志

    public Sample(int tcpRtt, int httpRtt, int nqeType, int currSpeed, int currThrottleSpeed) {
        this.tcpRtt = tcpRtt;
        this.httpRtt = httpRtt;
        this.nqeType = nqeType;
        this.currSpeed = currSpeed;
        this.currThrottleSpeed = currThrottleSpeed;
    }
}
