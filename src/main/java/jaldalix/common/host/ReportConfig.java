package jaldalix.common.host;

import org.json.JSONObject;

import java.util.List;

/**
 * How one kind of report is sent: where, in batches of how many, with which JSON header, whether
 * sent records are removed, how failures are retried (base time in seconds) and how often it is
 * sent (seconds).
 */
public interface ReportConfig {
    List<String> reportUrl(String appId);

    int reportCount();

    JSONObject reportJsonHeaderInfo();

    boolean getRemoveSwitch();

    int reportFailRepeatCount();

    int reportFailRepeatBaseTime();

    int reportInterval();
}
