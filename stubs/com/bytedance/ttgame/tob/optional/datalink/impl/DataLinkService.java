package com.bytedance.ttgame.tob.optional.datalink.impl;

import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ByteDance game SDK's datalink module, which sends the attribution reports to
 * the ad platform. Here each accepted report is recorded, in order, as "active", "register UID" or
 * "login UID LAST_LOGIN_TIME"; a report without a user id is refused.
 */
public final class DataLinkService implements IDataLinkService {

    private static final String TAG = "DataLinkService";

    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private boolean report(String report) {
        reports.add(report);
        ALogger.i(TAG, "report " + report);
        return true;
    }

    @Override
    public boolean onAccountLogin(String gameUserId, long gameUserLastLoginTime) {
        if (TextUtils.isEmpty(gameUserId)) return false;
        return report("login " + gameUserId + " " + gameUserLastLoginTime);
    }

    @Override
    public boolean onAccountRegister(String gameUserId) {
        if (TextUtils.isEmpty(gameUserId)) return false;
        return report("register " + gameUserId);
    }

    @Override
    public boolean onGameActive() {
        return report("active");
    }
}
