/*
 * Shows the notifications carried by ordered broadcasts. When AppConfig has no status listener, it
 * posts the packed Notification. When one exists, on versions below O it passes the TEXT extra to
 * onStatusMessage with a failed flag; on O and later it does nothing.
 */
package com.fenmebex.docconverter.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenmebex.docconverter.AppConfig;

public class NtfcReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An earlier receiver in the ordered broadcast can change the result code, and anything
        // other than RESULT_OK cancels the handling here.
        if (getResultCode() != Activity.RESULT_OK)
            return;

        if ((AppConfig.getInstance() == null) || (AppConfig.getInstance().getStatusListener() == null)) {
            NotificationManager mgr=
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Fixed id 234 means each notification posted here replaces the one before it, so only
            // the latest failure or connection notice stays visible.
            mgr.notify(234, intent
                    .getParcelableExtra("NOTIFICATION"));
        }else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String data = intent.getStringExtra("TEXT");
                // Broadcasts with no TEXT extra, such as the network notice, are dropped in this
                // branch.
                if (data != null) {

                    String status = intent.getStringExtra("intent_status");
                    if (AppConfig.getInstance().getStatusListener() != null) {
                        // A null status gets the same handling as any non-"failed" value, with the
                        // flag false.
                        if (status != null && status.equals("failed")) {
                            AppConfig.getInstance().getStatusListener().onStatusMessage(data, true);
                        } else {
                            AppConfig.getInstance().getStatusListener().onStatusMessage(data, false);
                        }
                    }

                }
            }


        }
    }
}
