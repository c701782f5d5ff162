package jaldalix.common.host;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The report config of a kind that registers none: no report URL of its own, batches of 50,
 * an empty header, sent records removed, 3 retries from 15 seconds, sent every 30 seconds.
 */
public class DefaultReportConfig implements ReportConfig {
    @Override
    public List<String> reportUrl(String appId) {
        return new ArrayList<>();
    }

    @Override
    public int reportCount() {
        return 50;
    }

    @Override
    public JSONObject reportJsonHeaderInfo() {
        return new JSONObject();
    }

    @Override
    public boolean getRemoveSwitch() {
        return true;
    }

    @Override
    public int reportFailRepeatCount() {
        return 3;
    }

    @Override
    public int reportFailRepeatBaseTime() {
        return 15;
    }

    @Override
    public int reportInterval() {
        return 30;
    }
}
