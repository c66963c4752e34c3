/*
 * Downloads every queued conversion result as a foreground service, then reconciles each outcome
 * with the stored file records and announces it. For each intent, onHandleIntent reads the pending
 * downloads and the stored records from UtilsHandler and downloads each item through
 * ConversionClient. It then either drops the pending entry or marks the matching record with
 * status 4 (plus path, size and date) or status 9, and sends a permission-guarded ordered
 * broadcast carrying a notification. The worker thread and onTaskRemoved share currentIndex and
 * fileItems, so the item being downloaded when the task is removed is marked status 9 before the
 * service stops.
 */
package com.fenmebex.docconverter.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.HomeActivity;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.data.FileItemManager;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class DlService extends IntentService {

    /**
     * Reset for each item; when true, the pending entry is only removed, with no record update and
     * no notification.
     */
    private boolean shouldRemove;
    /**
     * Position of the matched record in finishedFilesList, passed on as the broadcast request
     * code.
     */
    private int listIndex;
    /**
     * Volatile because onTaskRemoved reads it on another thread while onHandleIntent runs; -1
     * means no download is in flight.
     */
    private volatile int currentIndex = -1;
    /**
     * Snapshot of pending downloads for the current intent; onTaskRemoved indexes into it through
     * currentIndex.
     */
    private ArrayList<FileItem> fileItems;

    public DlService() {
        super("Document Converter");
        // With redelivery on, an intent whose processing was cut short by the process dying is
        // delivered again, so the pending list is read afresh.
        setIntentRedelivery(true);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, DlService.class);
    }

    /**
     * Same payload as broadcastNotification plus intent_status "failed". Only receivers holding
     * the given permission get it, in priority order, starting from RESULT_OK.
     */
    void broadcastFailure(FileItem fileItem, int requestCode, Notification notification, String message) {

        Intent intent = new Intent("com.freedocconverter.ACTION_SHOW_NOTIFICATION");
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("NOTIFICATION", notification);
        intent.putExtra("TEXT", message);
        intent.putExtra("intent_status", "failed");
        intent.putExtra("progress_job_id", fileItem.getJobId());

        sendOrderedBroadcast(intent,
                "com.freedocconverter.PRIVATE", null, null,
                Activity.RESULT_OK, null, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From O on, a foreground notification needs a channel; older versions get an empty
        // notification with id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           startForegroundWithChannel();
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UtilsHandler utilsHandler = new UtilsHandler(DlService.this);
        ConversionClient conversionClient = new ConversionClient(DlService.this);
        fileItems = utilsHandler.getDownloadingFiles();
        // Read once before the loop; its objects are mutated below and written back one at a time
        // through updateFile.
        ArrayList<FileItem> finishedFilesList = utilsHandler.getFiles();
        boolean success;
        if (fileItems.size() > 0) {
            for (int i = 0; i < fileItems.size(); i++) {
                shouldRemove = false;
                FileItemManager.getInstance(this).onSortChanged(0);
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    // Below M, permissions are granted at install, so the check runs only on newer
                    // versions and proceeds unless the permission is denied.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                        // Set only around the download, so onTaskRemoved acts on this item and no
                        // other.
                        currentIndex = i;
                        success = conversionClient.downloadFile(fileItems.get(i));
                        if (!success) {
                            // Removes the file named after the item from the app directory, so a
                            // failed download leaves no partial file behind.
                            deleteDownloadedFile(fileItems.get(i));
                        }

                        currentIndex = -1;
                        ArrayList<FileItem> files;
                        boolean foundFile = false;
                        shouldRemove = false;
                        // Re-read after the download so the decision reflects the records as they
                        // stand now; for example, a job id absent from this list leaves foundFile
                        // false and drops the item.
                        files = utilsHandler.getFiles();
                        // The item is dropped when its job has status 9 or is no longer listed
                        for (int j = 0; j < files.size(); j++) {
                            if(fileItems.get(i).getJobId().equals(files.get(j).getJobId())){
                                if(files.get(j).getStatus()==9)
                                    shouldRemove=true;
                                foundFile = true;
                            }
                        }

                        if (!foundFile) {
                            shouldRemove = true;
                        }
                    } else {
                        // onHandleIntent runs on a worker thread, so the Toast is posted to the
                        // main looper.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DlService.this, getString(R.string.permission_denied_download), Toast.LENGTH_LONG).show();
                            }
                        });
                        // success is false here while shouldRemove stays false, so the item falls
                        // through to being marked status 9 with a failure notification.
                        success = false;
                    }
                } else {
                    success = false;
                }

                if (shouldRemove) {
                    utilsHandler.removeDownloadingFile(fileItems.get(i));
                } else {
                    // Every stored record with this job id is updated and notified; with no match,
                    // neither the pending entry is removed nor a notification sent.
                    for (int j = 0; j < finishedFilesList.size(); j++) {
                        if (finishedFilesList.get(j).getJobId().equals(fileItems.get(i).getJobId())) {
                            if (success) {
                                finishedFilesList.get(j).setStatus(4);
                                finishedFilesList.get(j).setPath(fileItems.get(i).getPath());
                                finishedFilesList.get(j).setSize(fileItems.get(i).getSize());
                                finishedFilesList.get(j).setDate(fileItems.get(i).getDate());
                            } else {
                                finishedFilesList.get(j).setStatus(9);
                            }

                            listIndex = j;
                            utilsHandler.updateFile(finishedFilesList.get(j));
                            // The pending entry is cleared only after the record update is
                            // written.
                            utilsHandler.removeDownloadingFile(fileItems.get(i));
                            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Created before the builder below references the channel id; on O
                                // and later, creating an existing channel id again does not reset
                                // its importance or other behaviour.
                                NotificationChannel channel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                                channel.setDescription("This is my channel");
                                channel.enableLights(true);
                                channel.setLightColor(Color.RED);
                                channel.enableVibration(true);
                                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                channel.setShowBadge(false);
                                nm.createNotificationChannel(channel);

                            }

                            if (!success) {
                                String message = fileItems.get(i).getFileName() + " " + getString(R.string.failed_to_download);
                                // The failure notification opens HomeActivity with no extras; the
                                // request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                                // slot.
                                Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                                        .setTicker(getString(R.string.app_name) + " " + getString(R.string.download_failed))
                                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                                        .setSmallIcon(R.drawable.logo_small)
                                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.download_failed))
                                        .setContentText(message)
                                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                        .setAutoCancel(true)
                                        .build();
                                broadcastFailure(fileItems.get(i), listIndex, notification, message);
                            } else {
                                // The extra lets HomeActivity tell a tap on the success
                                // notification apart from a plain launch.
                                Intent intent1 = new Intent(this, HomeActivity.class);
                                intent1.putExtra("SUCCESSFUL_NOTIFICATION", true);
                                String message = fileItems.get(i).getFileName() + " " + getString(R.string.is_ready);
                                Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                                        .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_complete_l))
                                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                                        .setSmallIcon(R.drawable.logo_small)
                                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.conversion_complete_l))
                                        .setContentText(message)
                                        .setContentIntent(PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT))
                                        .setAutoCancel(true)
                                        .build();
                                broadcastNotification(fileItems.get(i), listIndex, notification, message);
                            }


                            // Runs once per matched record, after its notification is broadcast.
                            utilsHandler.setFileInProcess(false);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // try/finally makes stopSelf run even if the record update throws.
        try {
            if (currentIndex != -1) {
                UtilsHandler utilsHandler = new UtilsHandler(DlService.this);
                // The in-flight item is marked status 9 and removed from the pending list, the
                // same state a failed download gets.
                fileItems.get(currentIndex).setStatus(9);
                utilsHandler.updateFile(fileItems.get(currentIndex));
                utilsHandler.removeDownloadingFile(fileItems.get(currentIndex));
                utilsHandler.setFileInProcess(false);
            }
        } finally {
            stopSelf();
        }


    }

    /**
     * Nothing happens when the app directory is null or the file is absent; the result of delete
     * is not checked.
     */
    private void deleteDownloadedFile(FileItem fileItem) {
        File appDirectory = ConversionClient.getAppDirectory(getApplicationContext());
        if (appDirectory != null) {
            File file = new File(appDirectory, fileItem.getFileName());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Same as broadcastFailure but without intent_status, which is how receivers can tell success
     * apart.
     */
    void broadcastNotification(FileItem fileItem,int requestCode, Notification notification, String message) {

        Intent intent = new Intent("com.freedocconverter.ACTION_SHOW_NOTIFICATION");
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("NOTIFICATION", notification);
        intent.putExtra("TEXT", message);
        intent.putExtra("progress_job_id", fileItem.getJobId());

        sendOrderedBroadcast(intent,
                "com.freedocconverter.PRIVATE", null, null,
                Activity.RESULT_OK, null, null);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundWithChannel() {
        // The channel uses IMPORTANCE_NONE, so the ongoing service notification stays quiet; it is
        // distinct from the "my_channel_01" result channel.
        String channel = "com.documentconverter";
        String channelName = "Document Converter Channel";

        NotificationChannel chan = new NotificationChannel(channel,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo_small)
                .setContentTitle("Downloading finished")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Id 2 keeps this foreground notification separate from the id 1 used below O.
        startForeground(2, notification);
    }
}
