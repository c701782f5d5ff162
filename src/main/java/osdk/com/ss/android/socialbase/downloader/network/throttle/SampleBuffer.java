/*
 * Keeps a bounded FIFO of Sample readings and judges trends against it. add appends a sample and,
 * once the queue holds mSize items, first drops the oldest, so the buffer keeps the newest
 * readings; addWithBuffer drains another buffer into this one the same way. sampleCheckByPercent
 * compares one sample with each buffered item, sets bit flags for RTT rises or falls, nqeType
 * changes and speed below the limit, and stores them on that sample. checkResult then intersects
 * those stored flags across the buffer. Every access to the queue locks on mBuffer, so single
 * calls are atomic, but sequences such as isEmpty followed by poll are not.
 */
package osdk.com.ss.android.socialbase.downloader.network.throttle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 采样序列缓存
 */
public class SampleBuffer {
    private static final String TAG = "SampleBuffer";
    public static ChangeQuickRedirect changeQuickRedirect;
    private Queue<Sample> mBuffer;
    /**
     * Capacity. The constructor replaces this default with its argument, or with 5 when the
     * argument is not positive.
     */
    private int mSize = 5;

    //采样检查结果标志
    public static final int TCP_RTT_INCREASE = 0x01;//tcp rtt递增
    public static final int TCP_RTT_DECREASE = 0x02;//tcp rtt递减
    public static final int HTTP_RTT_INCREASE = 0x04;//http rtt递增
    public static final int HTTP_RTT_DECREASE = 0x08;//http rtt递减
    public static final int NET_BE_GOOD = 0x010;//网络变好
    public static final int NET_BE_BAD = 0x020;//网络变坏
    public static final int DOWNLOAD_SPEED_TOO_LOW = 0x040;//下载速度太低了，不能继续

    /**
     * 采样buffer
     *
     * @param size 缓存容量，<=0时取5
     */
    public SampleBuffer(int size) {
        if (size <= 0) {
            size = 5;
        }
        mSize = size;
        mBuffer = new LinkedList<>();
    }

    /**
     * 添加一条采样
     *
     * @param sample 采样项
     */
    public void add(Sample sample) {
        if (PatchProxy.proxy(new Object[]{sample}, this, changeQuickRedirect, false, "549e45c81e2f40052708642deae1450f") != null) {
            return;
        }
        if (sample == null) {
            return;
        }
        try {
            synchronized (mBuffer) {
                // Evicting before adding keeps the size at most mSize.
                if (mBuffer.size() >= mSize) {
                    //队列满时，移除首项
                    mBuffer.poll();
                }
                mBuffer.add(sample);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 从buffer添加采样
     * @param sampleBuffer 采样buffer
     */
    public void addWithBuffer(SampleBuffer sampleBuffer) {
        if (PatchProxy.proxy(new Object[]{sampleBuffer}, this, changeQuickRedirect, false, "4b53e6e1e60fb8bd45141da7c6c5efc4") != null) {
            return;
        }
        // Drains the source completely, so it ends up empty. If the source holds more than this
        // buffer's capacity, the earliest drained samples are evicted again. poll returns null for
        // an empty source, and such results are skipped.
        while (!sampleBuffer.isEmpty()) {
            Sample sample = sampleBuffer.poll();
            if (sample != null) {
                add(sample);
            }
        }
    }

    /**
     * 判定输入采样和序列buffer是否满足指标
     *
     * @param checkItem 待检查的采样数据
     * @return 检查结果。>0说明存在向对应方向的变动
     */
    public int checkResult(Sample checkItem) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{checkItem}, this, changeQuickRedirect, false, "8505ecd37334db0622b2d8f08f35251c");
        if (result != null) {
            return (Integer) result.result;
        }
        synchronized (mBuffer) {
            // Starting with the low twelve bits set lets the first AND keep that sample's flags. A
            // flag survives only if every buffered sample and checkItem carry it: for example,
            // 0x05, 0x01 and a new 0x03 give 0x01. With an empty buffer, the result is checkItem's
            // own flags.
            int mask = 0x0FFF;
            for (Sample sample : mBuffer) {
                mask = (mask & sample.checkResult);
            }
            return (mask & checkItem.checkResult);
        }
    }

    /**
     * 清空buffer
     */
    public void clearBuffer() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "3a44ca8b1a810df82cd2dcfe82b7d491") != null) {
            return;
        }
        synchronized (mBuffer) {
            mBuffer.clear();
        }
    }

    /**
     * 求序列算术平均数
     *
     * @return 平均采样，网络质量取最后一项的值
     */
    public Sample getAverageSample() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1b00f975e574691cc644bd393f695854");
        if (result != null) {
            return (Sample) result.result;
        }
        int totalTcpRtt = 0;//tcp rtt总和
        int totalHttpRtt = 0;//http rtt总和
        int totalCurrSpeed = 0;//当前下载总和
        int nqeType = 0;
        int count = 0;
        Sample avgSample = new Sample(0, 0, 0, 0, 0);
        synchronized (mBuffer) {
            // nqeType ends as the last item in queue order, which is the newest reading.
            for (Sample sampleItem : mBuffer) {
                count++;
                totalTcpRtt += sampleItem.tcpRtt;
                totalHttpRtt += sampleItem.httpRtt;
                totalCurrSpeed += sampleItem.currSpeed;
                nqeType = sampleItem.nqeType;
            }
        }
        // Integer division truncates: speeds of 600,000, 700,000 and 800,001 sum to 2,100,001 and
        // average 700,000. An empty buffer uses divisor 1 and yields zeros.
        avgSample.tcpRtt = totalTcpRtt / (count > 0 ? count : 1);
        avgSample.httpRtt = totalHttpRtt / (count > 0 ? count : 1);
        avgSample.currSpeed = totalCurrSpeed / (count > 0 ? count : 1);
        avgSample.nqeType = nqeType;
        return avgSample;
    }

    /**
     * 返回缓存项目是否为空
     *
     * @return 缓存项目是否为空
     */
    public boolean isEmpty() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "5ab08d07773f66b1e5db21c820906ecb");
        if (result != null) {
            return (Boolean) result.result;
        }
        synchronized (mBuffer) {
            return mBuffer.isEmpty();
        }
    }

    /**
     * 返回缓存项是否为满
     *
     * @return true=满，进行检查；false=未满时，继续缓存
     */
    public boolean isFull() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e97118c9aba7028a1c14122827deef3c");
        if (result != null) {
            return (Boolean) result.result;
        }
        synchronized (mBuffer) {
            // Uses >= to match add, which never lets the size exceed mSize.
            return mBuffer.size() >= mSize;
        }
    }

    /**
     * 弹出队首采样
     *
     * @return 队首采样，为空时返回null
     */
    public Sample poll() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d46b1633f807ee43adad6192cac29878");
        if (result != null) {
            return (Sample) result.result;
        }
        try {
            synchronized (mBuffer) {
                if (!mBuffer.isEmpty()) {
                    return mBuffer.poll();//只有不空时，才把首项移除
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 按百分比进行采样检查
     * @param checkItem 待检查项
     * @param percent 百分比（0-1）
     * @param rttTolerance 网络RTT容错（ms）
     * @param speedTolerance 速度容错
     *
     * @return 检查结果，>0说明存在向对应方向的变动
     */
    public int sampleCheckByPercent(final Sample checkItem, final float percent, final int rttTolerance, final int speedTolerance) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{checkItem, new Float(percent), new Integer(rttTolerance), new Integer(speedTolerance)}, this, changeQuickRedirect, false, "5e5d457f77bef7f62e8323ce2a7a3ce2");
        if (result != null) {
            return (Integer) result.result;
        }
        int checkResult = 0;
        int tcpRttIncreaseItems = 0;
        int tcpRttDecreaseItems = 0;
        int httpRttIncreaseItems = 0;
        int httpRttDecreaseItems = 0;
        int nqeTypeIncreaseItems = 0;
        int nqeTypeDecreaseItems = 0;
        int speedTooLowItems = 0;
        int minItems = 0;
        synchronized (mBuffer) {
            // percent sets how many buffered items must agree: 1.0 over five items needs all five,
            // while 0.5 needs ceil(2.5) = 3. With an empty buffer minItems is 0, every count
            // passes, and all seven flags are set.
            minItems = (int) Math.ceil(percent * mBuffer.size());
            for (Sample sampleItem : mBuffer) {
                // A change counts only beyond rttTolerance. With a tolerance of 20, a new tcpRtt
                // of 130 against 100 is an increase, while 115 is neither. The if/else keeps one
                // item from counting both ways.
                if (checkItem.tcpRtt > sampleItem.tcpRtt + rttTolerance) {
                    tcpRttIncreaseItems += 1;
                } else if (checkItem.tcpRtt + rttTolerance < sampleItem.tcpRtt) {
                    tcpRttDecreaseItems += 1;
                }
                if (checkItem.httpRtt > sampleItem.httpRtt + rttTolerance) {
                    httpRttIncreaseItems += 1;
                } else if (checkItem.httpRtt + rttTolerance < sampleItem.httpRtt) {
                    httpRttDecreaseItems += 1;
                }
                // nqeType has no tolerance: any higher value counts toward NET_BE_GOOD and any
                // lower value toward NET_BE_BAD.
                if (checkItem.nqeType > sampleItem.nqeType) {
                    nqeTypeIncreaseItems += 1;
                } else if (checkItem.nqeType < sampleItem.nqeType) {
                    nqeTypeDecreaseItems += 1;
                }
                // This test reads only checkItem, comparing its speed with its own recorded limit,
                // so it counts either every buffered item or none. For example, a speed of 900,000
                // plus a tolerance of 50,000 under a 1,000,000 limit counts.
                if (checkItem.currSpeed + speedTolerance < checkItem.currThrottleSpeed){
                    speedTooLowItems += 1;
                }
            }
        }

        // A flag is set when at least minItems items moved in that direction; with percent 1.0 and
        // a non-empty buffer, both flags of one pair cannot be set together.
        if (tcpRttIncreaseItems >= minItems) {
            checkResult = (checkResult | TCP_RTT_INCREASE);
        }
        if (tcpRttDecreaseItems >= minItems) {
            checkResult = (checkResult | TCP_RTT_DECREASE);
        }
        if (httpRttIncreaseItems >= minItems) {
            checkResult = (checkResult | HTTP_RTT_INCREASE);
        }
        if (httpRttDecreaseItems >= minItems) {
            checkResult = (checkResult | HTTP_RTT_DECREASE);
        }
        if (nqeTypeIncreaseItems >= minItems) {
            checkResult = (checkResult | NET_BE_GOOD);
        }
        if (nqeTypeDecreaseItems >= minItems) {
            checkResult = (checkResult | NET_BE_BAD);
        }
        if (speedTooLowItems >= minItems){
            checkResult = (checkResult | DOWNLOAD_SPEED_TOO_LOW);
        }
        // Storing the flags on checkItem lets checkResult intersect them with those of other
        // samples later.
        checkItem.checkResult = checkResult;
        return checkResult;
    }
}
