/*
 * Runs as a foreground IntentService that, on each start, uploads every file queued in
 * UtilsHandler's uploading table through ConversionClient. Each item leaves that table whatever
 * the outcome. A success is marked status 2 and moved to the processing table, and the polling
 * alarm is set. A failure is marked status 8 and announced by an ordered broadcast that carries a
 * ready-built notification. The start intent carries no data; all work comes from the table, so
 * queue items with addUploadingFile before starting the service.
 */
package com.fenmebex.docconverter.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.HomeActivity;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;

import java.util.ArrayList;

/**
 * Uploads every file in the uploading table. An accepted upload moves to the processing table,
 * where NPPollService's alarm polls it; a failed one gets status 8 and a failure notification.
 */
public class UpService extends IntentService {

    public UpService() {
        // The name labels the worker thread. With intent redelivery on, a process killed during
        // onHandleIntent gets the intent again, and the whole table is read anew.
        super("Document Upload");
        setIntentRedelivery(true);
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, UpService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service stays in the foreground while it lives. From Android O a notification needs
        // a channel, so one is made first; older versions take a bare Notification with id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithChannel();
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UtilsHandler utilsHandler = new UtilsHandler(this);
        ConversionClient client = new ConversionClient(this);
        // The table is read once per intent, so items queued during this loop wait for the next
        // start.
        ArrayList<FileItem> uploads = utilsHandler.getUploadingFiles();
        for (int i = 0; i < uploads.size(); i++) {
            FileItem item = uploads.get(i);
            boolean uploaded = client.uploadFile(item, null);
            // Removed before the outcome is known. A failed item is not retried until tryAgain
            // queues it again.
            utilsHandler.removeUploadingFile(item);
            if (uploaded) {
                // Sets the numeric status 2 and the text status "RUNNING", with the time in
                // milliseconds at which the upload finished.
                item.setStatus(2);
                item.setConversionStartedAt(System.currentTimeMillis());
                item.setStatus("RUNNING");
                utilsHandler.updateFile(item);
                utilsHandler.addProcessingFile(item);
                // Called on every success; the repeated PendingIntent replaces the existing alarm
                // instead of adding a second one.
                startPolling();
            } else {
                // Status 8 is one of the failed statuses the main list shows with a retry icon.
                item.setStatus(8);
                utilsHandler.updateFile(item);
                String message = item.getFileName() + " " + getString(R.string.upload_failed);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists makes no second channel, so this
                    // can run on every failure.
                    nm.createNotificationChannel(new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH));
                }
                Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                        .setSmallIcon(R.drawable.logo_small)
                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.upload_failed))
                        .setContentText(message)
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true)
                        .build();
                // The notification is not posted here. It goes inside an ordered broadcast that
                // only receivers holding the given permission get, with the loop index as request
                // code and the job id for matching.
                Intent failure = new Intent("com.freedocconverter.ACTION_SHOW_NOTIFICATION");
                failure.putExtra("REQUEST_CODE", i);
                failure.putExtra("NOTIFICATION", notification);
                failure.putExtra("TEXT", message);
                failure.putExtra("intent_status", "failed");
                failure.putExtra("progress_job_id", item.getJobId());
                sendOrderedBroadcast(failure, "com.freedocconverter.PRIVATE", null, null, Activity.RESULT_OK, null, null);
            }
        }
    }

    /** Sets NPPollService's repeating alarm going, as StrtpReceiver does. */
    private void startPolling() {
        // Request code 0 and no flags give the same PendingIntent each time, which is what lets a
        // later call replace the alarm.
        PendingIntent alarmIntent = PendingIntent.getService(this, 0, NPPollService.createIntent(this), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Fires about every 15 seconds from now. ELAPSED_REALTIME does not wake a sleeping device,
        // and inexact repeating lets the system shift the times.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 15000L, alarmIntent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundWithChannel() {
        // IMPORTANCE_NONE keeps this ongoing service notification out of sight, and id 2 keeps it
        // apart from the pre-O id 1.
        NotificationChannel channel = new NotificationChannel("com.documentconverter", "Document Converter Channel",
                NotificationManager.IMPORTANCE_NONE);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        startForeground(2, new NotificationCompat.Builder(this, "com.documentconverter")
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo_small)
                .setContentTitle("Uploading documents")
                .setCategory(Notification.CATEGORY_SERVICE)
                .build());
    }
}
