package jaldalix.common.host;

/**
 * The APM settings used until the server sends its own; MonitorSettingsParser merges the server's
 * modules into a copy of them. Every section that it writes to is present; monitoring is off, and
 * no log type or event service is allowed, until the server's settings turn them on.
 */
public final class DefaultSettings {
    private DefaultSettings() {
    }

    public static final String json = "{\"ret\":{"
            + "\"performance_modules\":{"
            + "\"smooth\":{\"enable_upload\":0,\"block_enable_upload\":0,\"serious_block_enable_upload\":0,"
            + "\"drop_enable_upload\":0,\"block_threshold\":2500,\"serious_block_threshold\":4000},"
            + "\"start_trace\":{\"enable_upload\":0,\"update_as_first_launch\":1},"
            + "\"page_load_trace\":{\"enable_upload\":0},"
            + "\"memory\":{\"enable_upload\":0,\"enable_widget_memory\":0,\"rate_memory_occupied\":100},"
            + "\"battery\":{\"enable_upload\":0,\"sample_interval\":5,\"background_enable\":0}},"
            + "\"general\":{\"slardar_api_settings\":{"
            + "\"fetch_setting\":{\"fetch_setting_interval\":3600},"
            + "\"report_setting\":{\"uploading_interval\":60,\"uploading_interval_background\":60,"
            + "\"apm6_uploading_interval\":60}}},"
            + "\"custom_event_settings\":{\"allow_log_type\":{},\"allow_service_name\":{}},"
            + "\"network_image_modules\":{\"network\":{\"enable_net_monitor\":0,\"enable_success_net_sample\":0,"
            + "\"enable_net_monitor_with_net_disable\":0,\"filter_info\":\"\"}}"
            + "}}";
}
