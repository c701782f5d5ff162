/*
 * Tests DynamicThrottle by feeding samples of TCP RTT and speed through inputRttAndNqeInfo and
 * recording each limit it passes to its listener, in order; 0 means the limit is lifted. The
 * throttle drops a measurement's first sample, skips a sample whose speed is 0, and sets the limit
 * once it has three samples. For example, a speed of 2,097,152 gives a limit of 1,048,576.
 */
package osdk.com.ss.android.socialbase.downloader.network.throttle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicThrottleTest {

    private final List<Integer> limits = new ArrayList<>();
    private final DynamicThrottle throttle = new DynamicThrottle(limits::add);

    private void samples(int count, int tcpRtt, int speed) {
        for (int i = 0; i < count; i++) throttle.inputRttAndNqeInfo(tcpRtt, 80, 3, speed);
    }

    @Test
    public void theFirstSampleIsDroppedAndThreeMeasuredOnesSetTheLimit() {
        throttle.inputRttAndNqeInfo(50, 80, 3, 10_000_000);
        samples(2, 50, 2_097_152);
        throttle.inputRttAndNqeInfo(50, 80, 3, 0);
        assertEquals(Arrays.asList(), limits);
        samples(1, 50, 2_097_152);
        assertEquals(Arrays.asList(1_048_576), limits);
    }

    @Test
    public void theLimitFollowsTheMeasuredBandwidth() {
        // Pairs of {measured speed, expected limit}. A fresh throttle gets four samples; it drops
        // the first and sets the limit from the other three.
        int[][] cases = {{819_200, 307_200}, {540_672, 51_200}, {400_000, 51_200}};
        for (int[] c : cases) {
            List<Integer> seen = new ArrayList<>();
            DynamicThrottle t = new DynamicThrottle(seen::add);
            for (int i = 0; i < 4; i++) t.inputRttAndNqeInfo(50, 80, 3, c[0]);
            assertEquals(Arrays.asList(c[1]), seen);
        }
    }

    @Test
    public void fiveAgreeingDeviationsStartANewMeasurementAndStopLiftsTheLimit() {
        samples(4, 50, 2_097_152);
        samples(5, 50, 2_097_152);
        samples(4, 200, 2_097_152);
        // Four samples at an RTT of 200 that differ from the earlier 50 do not yet change the
        // limit.
        assertEquals(Arrays.asList(1_048_576), limits);
        samples(1, 200, 2_097_152);
        // The fifth differing sample lifts the limit (0) and starts a new measurement.
        assertEquals(Arrays.asList(1_048_576, 0), limits);

        samples(3, 200, 2_097_152);
        assertEquals(Arrays.asList(1_048_576, 0, 1_048_576), limits);
        throttle.stop();
        throttle.stop();
        // Calling stop twice adds only one 0.
        assertEquals(Arrays.asList(1_048_576, 0, 1_048_576, 0), limits);
    }

    @Test
    public void aNewMeasurementAveragesOnlyItsOwnSamples() {
        samples(4, 50, 2_097_152);
        samples(5, 50, 2_097_152);
        samples(5, 200, 2_097_152);
        samples(3, 200, 4_194_304);
        // The new limit is half of 4,194,304, so none of the 2,097,152 samples were averaged into
        // it.
        assertEquals(Arrays.asList(1_048_576, 0, 2_097_152), limits);
    }
}
