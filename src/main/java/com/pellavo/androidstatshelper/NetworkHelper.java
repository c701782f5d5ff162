/*
 * Samples the app's total sent and received network bytes for its uid through TrafficStats. Only
 * the directions enabled in BaseHelper's features are sampled, and the getters return the latest
 * cached values.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

public class NetworkHelper extends BaseHelper
{
    private final String TAG = "[Info] NetworkHelper";
    private long networkSend;
    private long networkRecv;

    // Android specific
    private int uid;

    public NetworkHelper(Context context)
    {
        // The uid is captured once, so every run() reads the counters for this app's uid.
        uid = android.os.Process.myUid();
    }

    public void Clear()
    {
        // Resets the cached values; they stay 0 until the next run() samples them again.
        networkSend = 0;
        networkRecv = 0;
    }

    public long GetNetworkRecvBytes_()
    {
        return networkRecv;
    }

    public long GetNetworkSendBytes_()
    {
        return networkSend;
    }

    // Samples the enabled traffic counters of this app's uid.
    @Override
    public void run()
    {
        try
        {
            if (CheckFeatureEnable(Enum_FeatureNetwork.SEND))
            {
                // TrafficStats gives cumulative totals for the uid, not a per-run delta, or -1
                // when the counters are unsupported.
                networkSend = TrafficStats.getUidTxBytes(uid);
            }
            if (CheckFeatureEnable(Enum_FeatureNetwork.RECEIVED))
            {
                networkRecv = TrafficStats.getUidRxBytes(uid);
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Exception occurred when fetching network stats.");
            e.printStackTrace();
        }

    }
}
