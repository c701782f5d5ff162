/*
 * Turns a stream of network readings into a download speed limit that is passed to an IThrottle
 * callback. Each reading enters through inputRttAndNqeInfo: the first call is dropped, then three
 * readings with positive bandwidth are averaged, and doDynamicBalance maps that average speed to a
 * limit. After that, createSampleAndCheck compares each reading with the newest five kept in
 * mSampleBuffer and parks readings that show a shared trend in mCheckSampleBuffer. Once five such
 * readings pile up, startMeasureBandwidth lifts the limit and measuring starts again. stop clears
 * all state and blocks input until start is called.
 */
package osdk.com.ss.android.socialbase.downloader.network.throttle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import osdk.com.ss.android.socialbase.downloader.logger.Logger;

/**
 * 动态限速器
 * 输入：tcpRtt,httpRtt,nqeType,currTotalBandwidth
 * 1、首次输入丢弃，之后先测量3次；
 * 2、按测量的平均带宽计算限速：不低于1MB时取一半，500KB~1MB时减去500KB（不低于50KB），其余取50KB；
 * 3、之后对采样进行检查，网络状况持续变化时重新测量。
 */
public class DynamicThrottle {
    private static final String TAG = "DynamicThrottle";
    public static ChangeQuickRedirect changeQuickRedirect;
    private final int THROTTLE_STOP = 0;//停止限速
    private final int MEASURE_TIMES = 3;//测量次数
    private final int SAMPLE_BUFFER_SIZE = 5;//缓存采样大小
    private final int START_THROTTLE_BANDWIDTH_MIN = 1024 * 500;//触发限速控制的最小带宽
    private final int DOWNLOAD_LOWEST_SPEED = 1024 * 50;//下载的最小速度

    private final int DYNAMIC_BALANCE_DIVISION_THRESHOLD = 1024 * 1024;//动态调整时，设置的分配阈值

    private SampleBuffer mSampleBuffer;//采样buffer
    private SampleBuffer mCheckSampleBuffer;//检查采样buffer

    private volatile IThrottle mThrottleCallback;//限速回调
    private volatile int mThrottleSpeed;//当前的限速大小
    /**
     * Readings still needed before the next average. It is set to -1 after a measurement to mark
     * the checking phase, and startMeasureBandwidth and stop both put it back to 3.
     */
    private volatile int mMeasureTimes;//测量的次数
    /**
     * Cleared by the first input and set nowhere else, so only the first reading after
     * construction is dropped, not the first one after a restart.
     */
    private volatile boolean mIsFirst;//是否是第一次采样
    private volatile boolean mIsStop;//停止

    /**
     * 初始化动态带宽调节
     *
     * @param callback 限速回调
     */
    public DynamicThrottle(IThrottle callback) {
        mSampleBuffer = new SampleBuffer(SAMPLE_BUFFER_SIZE);
        mCheckSampleBuffer = new SampleBuffer(SAMPLE_BUFFER_SIZE);
        mThrottleSpeed = 0;
        mMeasureTimes = MEASURE_TIMES;
        mIsFirst = true;
        mIsStop = false;
        mThrottleCallback = null;
        mThrottleCallback = callback;
    }

    /**
     * 创建采样并做检查
     *
     * @param currSample 当前采样
     */
    private void createSampleAndCheck(Sample currSample) {
        if (PatchProxy.proxy(new Object[]{currSample}, this, changeQuickRedirect, false, "21f9aef9572763784cb84a6912946790") != null) {
            return;
        }
        if (currSample == null) {
            return;
        }
        //当前buffer是满的，且采样相对buffer有变化时，才放入检查buffer
        if (!mSampleBuffer.isFull() || mSampleBuffer.sampleCheckByPercent(currSample, 1.0f, 20, (int) (mThrottleSpeed * 0.05)) <= 0) {
            if (!mCheckSampleBuffer.isEmpty()){
                mSampleBuffer.addWithBuffer(mCheckSampleBuffer);
            }
            mSampleBuffer.add(currSample);
            return;
        }
        // Only flags shared by every parked sample and the new one survive, so a trend must hold
        // across consecutive readings.
        int checkResult = mCheckSampleBuffer.checkResult(currSample);
        if (checkResult <= 0) {
            if (!mCheckSampleBuffer.isEmpty()){
                mSampleBuffer.addWithBuffer(mCheckSampleBuffer);
            }
            mSampleBuffer.add(currSample);
            return;
        }
        mCheckSampleBuffer.add(currSample);
        // checkResult is positive here and carries only these seven flags, so this test comes down
        // to the check buffer being full: five consecutive samples with a common trend.
        if (mCheckSampleBuffer.isFull() && (((checkResult & SampleBuffer.TCP_RTT_INCREASE) > 0)
                || ((checkResult & SampleBuffer.TCP_RTT_DECREASE) > 0)
                || ((checkResult & SampleBuffer.HTTP_RTT_INCREASE) > 0)
                || ((checkResult & SampleBuffer.HTTP_RTT_DECREASE) > 0)
                || ((checkResult & SampleBuffer.NET_BE_GOOD) > 0)
                || ((checkResult & SampleBuffer.NET_BE_BAD) > 0)
                || ((checkResult & SampleBuffer.DOWNLOAD_SPEED_TOO_LOW) > 0))) {
            startMeasureBandwidth();
        }
    }

    /**
     * 动态均衡
     *
     * @param sample 测量得到的平均采样
     */
    private void doDynamicBalance(Sample sample) {
        if (PatchProxy.proxy(new Object[]{sample}, this, changeQuickRedirect, false, "8ca53fc8f794342573e3a7380ba43f3c") != null) {
            return;
        }
        if (sample == null) {
            return;
        }
        if (Logger.debug()) {
            Logger.globalDebug(TAG, "doDynamicBalance", "avgSpeed" + sample.currSpeed + ",avgTcpRtt=" + sample.tcpRtt + ",avgHttpRtt=" + sample.httpRtt + ",avgNqeType=" + sample.nqeType + ",checkResult=" + sample.checkResult);
        }
        // Worked limits: an average of 2,000,000 B/s is at least 1,048,576, so it is halved to
        // 1,000,000. An average of 716,800 gives 716,800 - 512,000 = 204,800. An average of
        // 540,000 would give 28,000, which is not above 51,200, so the limit stays at 51,200, as
        // it does for anything under 512,000.
        int throttleSpeed = DOWNLOAD_LOWEST_SPEED;
        if (sample.currSpeed >= START_THROTTLE_BANDWIDTH_MIN) {
            //超过阈值，按比例分配
            if (sample.currSpeed >= DYNAMIC_BALANCE_DIVISION_THRESHOLD) {
                throttleSpeed = sample.currSpeed / 2;
            } else {
                //未超过阈值时，减去触发限速的最小带宽，且不低于最小下载速度
                if (sample.currSpeed - START_THROTTLE_BANDWIDTH_MIN > DOWNLOAD_LOWEST_SPEED) {
                    throttleSpeed = sample.currSpeed - START_THROTTLE_BANDWIDTH_MIN;
                }
            }
        }
        // The limit is stored even while stopped, but the callback only hears of it while running.
        mThrottleSpeed = throttleSpeed;
        if (!mIsStop && mThrottleCallback != null) {
            mThrottleCallback.onDoThrottle(throttleSpeed);
        }
    }

    /**
     * 开始测量带宽
     */
    private void startMeasureBandwidth() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "3796087e9599c461225e658ee190516f") != null) {
            return;
        }
        // The limit is set to 0 before re-measuring, so the following three readings are taken
        // under THROTTLE_STOP. mThrottleSpeed is reset only when a callback exists.
        if (mThrottleCallback != null) {
            mThrottleSpeed = THROTTLE_STOP;
            mThrottleCallback.onDoThrottle(THROTTLE_STOP);
        }
        // Going back to 3 routes the next inputs through the measuring path of inputRttAndNqeInfo
        // instead of createSampleAndCheck.
        mMeasureTimes = MEASURE_TIMES;
        mSampleBuffer.clearBuffer();
        mCheckSampleBuffer.clearBuffer();
    }

    /**
     * 获取是否停止
     *
     * @return true=停止
     */
    public boolean getIsStop() {
        return mIsStop;
    }

    /**
     * 输入网络和带宽信息，进行采样
     *
     * @param tcpRtt        tcp rtt
     * @param httpRtt       http rtt
     * @param nqeType       网络质量
     * @param currBandwidth 当前带宽（B/s）
     */
    public void inputRttAndNqeInfo(final int tcpRtt, final int httpRtt, final int nqeType, final int currBandwidth) {
        if (PatchProxy.proxy(new Object[]{new Integer(tcpRtt), new Integer(httpRtt), new Integer(nqeType), new Integer(currBandwidth)}, this, changeQuickRedirect, false, "d72e46d98a4d2da9c581d5bd8ef6bbd1") != null) {
            return;
        }
        // While stopped, every reading is ignored, including the first, so mIsFirst stays set
        // until input arrives after start.
        if (mIsStop) {
            return;
        }
        if (mIsFirst) {//第一次采样数据丢弃
            mIsFirst = false;
            return;
        }
        if (currBandwidth <= 0) {
            return;
        }
        // Each sample is built with the limit in force when it was taken, alongside the readings.
        Sample currSample = new Sample(tcpRtt, httpRtt, nqeType, currBandwidth, mThrottleSpeed);
        if (mMeasureTimes <= 0) {
            createSampleAndCheck(currSample);
            return;
        }
        mSampleBuffer.add(currSample);
        mMeasureTimes--;
        if (mMeasureTimes <= 0) {
            Sample avgSample = mSampleBuffer.getAverageSample();
            mMeasureTimes = -1;//进入后，需要靠采样来调整
            doDynamicBalance(avgSample);
            // Emptying both buffers makes checking start from scratch; until five new readings
            // arrive, createSampleAndCheck simply adds them.
            mSampleBuffer.clearBuffer();
            mCheckSampleBuffer.clearBuffer();
        }
    }

    /**
     * 开始限速
     */
    public void start() {
        // Only the stop flag is cleared. stop already reset the limit, the counter and the
        // buffers, so input resumes with a fresh three-reading measurement.
        if (!mIsStop) {
            return;
        }
        mIsStop = false;
    }

    /**
     * 停止限速
     */
    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "60c10ea8a09511eef1a4904a978d0192") != null) {
            return;
        }
        if (mIsStop) {
            return;
        }
        mIsStop = true;
        // The callback is told to lift the limit only when a limit is actually set.
        if (mThrottleCallback != null && mThrottleSpeed != THROTTLE_STOP) {
            mThrottleCallback.onDoThrottle(THROTTLE_STOP);
        }
        mThrottleSpeed = THROTTLE_STOP;
        mMeasureTimes = MEASURE_TIMES;
        mSampleBuffer.clearBuffer();
        mCheckSampleBuffer.clearBuffer();
    }
}
