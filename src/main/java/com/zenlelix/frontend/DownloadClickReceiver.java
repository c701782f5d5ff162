/*
 * Handles a broadcast that names a package in its download-package extra. If that package has a
 * launch intent, the receiver brings its activity to the front in a new task. It then checks
 * whether the download is finished, treating a missing GameActivity as finished. If it is, the
 * receiver leaves the foreground (API 28+, only when the context is a Service), stops
 * DownloadService and calls Clear on GameActivity.
 */
package com.zenlelix.frontend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.epicgames.ue4.GameActivity;

public class DownloadClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String downloadPackage = intent.getStringExtra(DownloadService.DOWNLOAD_PACKAGE);

        // Defaults to true, so with no live GameActivity the service is always stopped below.
        boolean bDownloadFinished = true;
        if(GameActivity.Get() != null)
            bDownloadFinished = GameActivity.Get().isDownloadFinished();
        GameActivity.Log.debug("Java DownloadClickReceiver Click me : " + downloadPackage + " " + bDownloadFinished);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(downloadPackage);
        if(launchIntent != null) {
            GameActivity.Log.debug("Java DownloadClickReceiver Click me : launchIntent");
            // NEW_TASK is needed to start an activity from a non-activity context;
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(launchIntent);
        }
        if(bDownloadFinished) {
            GameActivity.Log.debug("Java DownloadClickReceiver Click me : stopService");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // stopForeground exists only on Service, so any other context skips it and relies
                // on stopService alone.
                if(context instanceof Service)
                {
                    Service service = (Service)context;
                    service.stopForeground(true);
                }
            }
            context.stopService(new Intent(context.getApplicationContext(),
                    DownloadService.class));
            if(GameActivity.Get() !=null)
                GameActivity.Get().Clear();
        }
    }
}
