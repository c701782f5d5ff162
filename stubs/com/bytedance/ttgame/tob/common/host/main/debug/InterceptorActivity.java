package com.bytedance.ttgame.tob.common.host.main.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ByteDance game SDK's debug-mode page: it shows the failed request's path,
 * status, log id, code and message that DebugModeInterceptor sends.
 */
public class InterceptorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        Bundle extras = getIntent().getExtras();
        StringBuilder sb = new StringBuilder();
        for (String key : new String[]{"path", "status_code", "code", "msg", "logid"}) {
            Object value = extras == null ? null : extras.get(key);
            if (value != null) sb.append(key).append(": ").append(value).append('\n');
        }
        text.setText(sb.toString());
        setContentView(text);
    }
}
