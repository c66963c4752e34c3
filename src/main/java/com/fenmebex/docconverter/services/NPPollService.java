/*
 * Polls the conversion service for every job that is still marked as processing and moves each job
 * to its next state. Each run loads the processing list from UtilsHandler, has
 * ConversionClient.checkStatuses fill in statuses, and compares every job with the full file list.
 * A job is then dropped as cancelled, failed after a timeout or a FAILED status, or handed to
 * DlService for download when FULL or TRIAL. Failure and network notifications are not posted
 * here; they travel inside ordered broadcasts whose extras (NOTIFICATION, TEXT, intent_status) are
 * the ones NtfcReceiver reads. With no processing jobs left, the run cancels the repeating alarm
 * that StrtpReceiver sets up.
 */
package com.fenmebex.docconverter.services;

import android.Manifest;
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
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.HomeActivity;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.AppUtils;

import java.util.ArrayList;

/**
 * Runs as an IntentService, so onHandleIntent executes on one worker thread, one intent at a time,
 * and the service stops itself once the queue is empty.
 */
public class NPPollService extends IntentService {
    public NPPollService() {
        super("ConversionApp");
        // With redelivery on, an intent whose onHandleIntent was cut short by the process dying is
        // delivered again, so an interrupted poll is retried rather than lost.
        setIntentRedelivery(true);
    }

    /**
     * Builds the explicit intent used both to start this service and to match the alarm's
     * PendingIntent. The cancel step in onHandleIntent finds the alarm only because it rebuilds
     * the same intent with request code 0.
     */
    public static Intent createIntent(Context ctxt) {
        return new Intent(ctxt, NPPollService.class);
    }

    /**
     * Enters the foreground as soon as the service is created, before any intent is handled, so
     * the polling can run while the app is in the background.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            // Below Android O no channel exists, so an empty Notification is used with id 1, while
            // the O path in startForegroundNotification uses id 2.
            Notification notification = new Notification();
            startForeground(1, notification);
        }
    }

    /**
     * Handles one poll. With a network connection and pending jobs it walks the jobs. With a
     * connection and no jobs it cancels the alarm. Without a connection but with pending jobs it
     * shows the connection notification at most once, as long as the stored flag stays set.
     */
    @Override
    protected void onHandleIntent(Intent i) {
        UtilsHandler utilsHandler = new UtilsHandler(this);
        ConversionClient client = new ConversionClient(this);

        ArrayList<FileItem> fileList = utilsHandler.getProcessingFiles();
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            if (fileList.size() > 0) {
                // Jobs are handled only when the count returned by checkStatuses equals the list
                // size. Any other count skips every job until the next alarm fires.
                int counter = client.checkStatuses(fileList);
                if (fileList.size() == counter) {
                    for (int cntr = 0; cntr < fileList.size(); cntr++) {
                        // The full file list is read again on each pass, so a change that an
                        // earlier pass stored through updateFile is seen by later passes.
                        ArrayList<FileItem> allFileList = utilsHandler.getFiles();
                        boolean isContain = false;
                        boolean isCancel = false;
                        // The scan has no early exit. If several files share the job id, any one
                        // of them with status 7 marks the job as cancelled.
                        for (int i1 = 0; i1 < allFileList.size(); i1++) {
                            if (fileList.get(cntr).getJobId().equals(allFileList.get(i1).getJobId())) {
                                isContain = true;
                                if (allFileList.get(i1).getStatus() == 7) {
                                    isCancel = true;
                                }
                            }
                        }
                        // A processing job with no matching file in the full list is treated like
                        // a cancelled one and is only removed from the processing list. No
                        // notification is sent for it.
                        if (!isContain) {
                            isCancel = true;
                        }
                        if (isCancel) {
                            utilsHandler.removeProcessingFile(fileList.get(cntr));
                        } else {
                            // Only RUNNING, FULL, TRIAL and FAILED are acted on. A job with any
                            // other status stays in the processing list and is checked again on
                            // the next run.
                            if (fileList.get(cntr).getConversionStatus().equals("RUNNING")) {
                                long time = System.currentTimeMillis();
                                long duration = time - fileList.get(cntr).getStartTime();

                                // give up on jobs that have been running for about three hours
                                long minutes = (duration / 1000) / 60;
                                // The timeout applies only when isEnabled is true; otherwise a
                                // RUNNING job is never failed here. Integer division truncates, so
                                // 10,740,000 ms gives 10,740 s and then 179 minutes, which fails
                                // the job. One millisecond less gives 178 minutes, and the job
                                // keeps running.
                                if (utilsHandler.isEnabled() && minutes >= 179) {
                                    String message = fileList.get(cntr).getFileName() + " " + getString(R.string.failed_to_convert);
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // On O and later a notification must name an existing
                                        // channel, so "my_channel_01" is created before the
                                        // builder refers to it. Creating a channel whose id
                                        // already exists does not add a second one.
                                        NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                                        notificationChannel.setDescription("This is my channel");
                                        notificationChannel.enableLights(true);
                                        notificationChannel.setLightColor(Color.RED);
                                        notificationChannel.enableVibration(true);
                                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                        notificationChannel.setShowBadge(false);
                                        notificationManager.createNotificationChannel(notificationChannel);
                                    }
                                    // The channel id passed to the builder takes effect only on O
                                    // and later; older versions use the defaults and ticker set
                                    // here instead.
                                    NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                                            .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                            .setSmallIcon(R.drawable.logo_small)
                                            .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                            .setContentText(message)
                                            .setContentIntent(
                                                    PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)
                                            )
                                            .setAutoCancel(true);
                                    Notification notification = notifyBuilder.build();
                                    // The loop index is sent as the broadcast's REQUEST_CODE, so
                                    // two failures in one run carry different codes. Codes from
                                    // separate runs can repeat.
                                    sendFailedNotification(fileList.get(cntr), cntr, notification, message);
                                    // Status 5 is stored through updateFile after the job leaves
                                    // the processing list. Clearing the in-process flag comes last
                                    // in each failure path.
                                    fileList.get(cntr).setStatus(5);
                                    utilsHandler.removeProcessingFile(fileList.get(cntr));
                                    utilsHandler.updateFile(fileList.get(cntr));
                                    utilsHandler.setFileInProcess(false);

                                }

                            } else if (fileList.get(cntr).getConversionStatus().equals("FULL") || fileList.get(cntr).getConversionStatus().equals("TRIAL")) {
                                // The storage permission is checked at runtime only from Android
                                // M. Earlier versions grant it at install time, which is why the
                                // else branch below skips the check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    if (ContextCompat.checkSelfPermission
                                            (NPPollService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                                        // The output name is the source name cut at its last '.',
                                        // followed by the extension from
                                        // ConversionClient.getFileExtension. For example,
                                        // "report.v2.docx" gives "report.v2" before the extension
                                        // is appended. A source name without a '.' is kept whole.
                                        String fileName = AppUtils.generateUniqueFileName(fileList.get(cntr).getFileName().replaceFirst("\\.[^.]*$", "") + ConversionClient.getFileExtension(fileList.get(cntr)),
                                                fileList.get(cntr), this);
                                        // A null name from generateUniqueFileName is treated as
                                        // storage being unavailable. The job is failed with the
                                        // storage_not_available title instead of being queued for
                                        // download.
                                        if (fileName != null) {
                                            fileList.get(cntr).setConvertedFileName(fileName);
                                            // The result URL becomes the download URL, and
                                            // DlService picks the job up from the downloading list
                                            // added below.
                                            fileList.get(cntr).setDownloadUrl(fileList.get(cntr).getResultUrl());
                                            fileList.get(cntr).setStatus(3);
                                            long time2 = System.currentTimeMillis();
                                            // The lookup passes the job id into findFileItemByName
                                            // against the freshly read file list. The converted
                                            // time is set only when a match is found.
                                            FileItem currentItem = AppUtils.findFileItemByName(fileList.get(cntr).getJobId(), utilsHandler.getFiles());
                                            if (currentItem != null) {
                                                fileList.get(cntr).setConvertedTime(time2);
                                            }
                                            // The order matters: the updated record is saved
                                            // first, then the job moves from the processing list
                                            // to the downloading list. Only after that is the UI
                                            // told to refresh and the download service started.
                                            utilsHandler.updateFile(fileList.get(cntr));
                                            utilsHandler.removeProcessingFile(fileList.get(cntr));
                                            utilsHandler.addDownloadingFile(fileList.get(cntr));

                                            Intent intentAction = new Intent("com.freedocconverter.ACTION_REFRESH_UI");
                                            intentAction.putExtra("progress_job_id", currentItem.getJobId());
                                            // Sent with a permission, so only receivers holding
                                            // "com.freedocconverter.PRIVATE" get the refresh, and
                                            // the job id lets them pick out which entry changed.
                                            sendBroadcast(intentAction, "com.freedocconverter.PRIVATE");
                                            AppUtils appUtils = new AppUtils();
                                            // Started for every job that becomes ready. How
                                            // repeated starts are merged depends on DlService.
                                            appUtils.startServiceCompat(this, DlService.createIntent(this));

                                        } else {
                                            // onHandleIntent runs on a worker thread, so the toast
                                            // is posted to the main looper, the thread that Toast
                                            // expects.
                                            new Handler(getMainLooper()).post(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(NPPollService.this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            // Builds the same failure notification as the timeout
                                            // path, except that its title reads
                                            // storage_not_available.
                                            String message = fileList.get(cntr).getFileName() + " " + getString(R.string.failed_to_convert);
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                                                notificationChannel.setDescription("This is my channel");
                                                notificationChannel.enableLights(true);
                                                notificationChannel.setLightColor(Color.RED);
                                                notificationChannel.enableVibration(true);
                                                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                                notificationChannel.setShowBadge(false);
                                                notificationManager.createNotificationChannel(notificationChannel);
                                            }
                                            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                                                    .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                                    .setSmallIcon(R.drawable.logo_small)
                                                    .setContentTitle(getString(R.string.storage_not_available))
                                                    .setContentText(message)
                                                    .setContentIntent(
                                                            PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)
                                                    )
                                                    .setAutoCancel(true);
                                            Notification notification = notifyBuilder.build();
                                            sendFailedNotification(fileList.get(cntr), cntr, notification, message);
                                            fileList.get(cntr).setStatus(5);
                                            utilsHandler.removeProcessingFile(fileList.get(cntr));
                                            utilsHandler.updateFile(fileList.get(cntr));
                                            utilsHandler.setFileInProcess(false);

                                        }

                                    } else {
                                        // The permission is missing, so no output name is
                                        // generated. The job is failed with the general
                                        // conversion_failed title, and the permission_denied toast
                                        // is shown.
                                        new Handler(getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(NPPollService.this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        String message = fileList.get(cntr).getFileName() + " " + getString(R.string.failed_to_convert);
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                                            notificationChannel.setDescription("This is my channel");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.setLightColor(Color.RED);
                                            notificationChannel.enableVibration(true);
                                            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                            notificationChannel.setShowBadge(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }
                                        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                                                .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                                .setSmallIcon(R.drawable.logo_small)
                                                .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                                .setContentText(message)
                                                .setContentIntent(
                                                        PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)
                                                )
                                                .setAutoCancel(true);
                                        Notification notification = notifyBuilder.build();
                                        sendFailedNotification(fileList.get(cntr), cntr, notification, message);
                                        fileList.get(cntr).setStatus(5);
                                        utilsHandler.removeProcessingFile(fileList.get(cntr));
                                        utilsHandler.updateFile(fileList.get(cntr));
                                        utilsHandler.setFileInProcess(false);

                                    }


                                } else {
                                    // Below M there is no runtime check, and naming follows the
                                    // same rule as the M branch: the source name is cut at its
                                    // last '.' and the converter's extension is appended.
                                    String fileName = AppUtils.generateUniqueFileName(fileList.get(cntr).getFileName().replaceFirst("\\.[^.]*$", "") + ConversionClient.getFileExtension(fileList.get(cntr)),
                                            fileList.get(cntr), this);
                                    if (fileName != null) {
                                        fileList.get(cntr).setConvertedFileName(fileName);
                                        fileList.get(cntr).setDownloadUrl(fileList.get(cntr).getResultUrl());
                                        fileList.get(cntr).setStatus(3);
                                        long time2 = System.currentTimeMillis();

                                        // As in the M branch, the converted time is stamped only
                                        // when the job id is found in the stored files.
                                        FileItem currentItem = AppUtils.findFileItemByName(fileList.get(cntr).getJobId(), utilsHandler.getFiles());

                                        if (currentItem != null) {
                                            fileList.get(cntr).setConvertedTime(time2);
                                        }

                                        utilsHandler.updateFile(fileList.get(cntr));
                                        utilsHandler.removeProcessingFile(fileList.get(cntr));
                                        utilsHandler.addDownloadingFile(fileList.get(cntr));
                                        Intent intentAction = new Intent("com.freedocconverter.ACTION_REFRESH_UI");
                                        intentAction.putExtra("progress_job_id", currentItem.getJobId());

                                        sendBroadcast(intentAction, "com.freedocconverter.PRIVATE");

                                        AppUtils appUtils = new AppUtils();
                                        appUtils.startServiceCompat(this, DlService.createIntent(this));
                                    } else {
                                        // A null name here likewise means the output file could
                                        // not be placed. The job fails with the
                                        // storage_not_available title and the permission_denied
                                        // toast.
                                        new Handler(getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(NPPollService.this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        String message = fileList.get(cntr).getFileName() + " " + getString(R.string.failed_to_convert);
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                                            notificationChannel.setDescription("This is my channel");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.setLightColor(Color.RED);
                                            notificationChannel.enableVibration(true);
                                            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                            notificationChannel.setShowBadge(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }
                                        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                                                .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                                .setSmallIcon(R.drawable.logo_small)
                                                .setContentTitle(getString(R.string.storage_not_available))
                                                .setContentText(message)
                                                .setContentIntent(
                                                        PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)
                                                )
                                                .setAutoCancel(true);
                                        Notification notification = notifyBuilder.build();
                                        sendFailedNotification(fileList.get(cntr), cntr, notification, message);
                                        fileList.get(cntr).setStatus(5);
                                        utilsHandler.removeProcessingFile(fileList.get(cntr));
                                        utilsHandler.updateFile(fileList.get(cntr));
                                        utilsHandler.setFileInProcess(false);

                                    }
                                }
                            } else if (fileList.get(cntr).getConversionStatus().equals("FAILED")) {
                                String message = fileList.get(cntr).getFileName() + " " + getString(R.string.failed_to_convert);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                                    notificationChannel.setDescription("This is my channel");
                                    notificationChannel.enableLights(true);
                                    notificationChannel.setLightColor(Color.RED);
                                    notificationChannel.enableVibration(true);
                                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                    notificationChannel.setShowBadge(false);
                                    notificationManager.createNotificationChannel(notificationChannel);

                                }
                                NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                                        .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                        .setSmallIcon(R.drawable.logo_small)
                                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                        .setContentText(message)
                                        .setContentIntent(
                                                PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)
                                        )
                                        .setAutoCancel(true);
                                Notification notification = notifyBuilder.build();
                                // As in every failure path, the index cntr goes out as
                                // REQUEST_CODE, and the job id travels as progress_job_id so a
                                // receiver can match the entry.
                                sendFailedNotification(fileList.get(cntr), cntr, notification, message);
                                fileList.get(cntr).setStatus(5);
                                utilsHandler.removeProcessingFile(fileList.get(cntr));
                                utilsHandler.updateFile(fileList.get(cntr));
                                utilsHandler.setFileInProcess(false);
                            }
                        }
                    }

                }

            } else {
                // nothing left to poll: stop the repeating alarm
                PendingIntent pi = PendingIntent.getService(this, 0,
                        createIntent(this), 0);

                AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);

                mgr.cancel(pi);
                pi.cancel();
            }

        } else if (fileList.size() > 0) {
            // The stored flag keeps the connection notice from firing on every alarm while the
            // device stays offline.
            if (!utilsHandler.isNetworkNotificationShown()) {
                Intent intent = new Intent(this, HomeActivity.class);
                // The extra tells HomeActivity that it was opened from the connection notice
                // rather than launched normally.
                intent.putExtra("NETWORK_NOTIFICATION", true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("This is my channel");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationChannel.setShowBadge(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // Fixed id 11 travels as REQUEST_CODE in the network broadcast. It differs from
                // the loop indexes only while fewer than 12 jobs are pending.
                int notifId = 11;
                NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                        .setTicker(getString(R.string.connection_required))
                        .setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS)
                        .setSmallIcon(R.drawable.logo_small)
                        .setContentTitle(getString(R.string.connection_required))
                        .setContentText(getString(R.string.network_connection_dialog_text))
                        .setContentIntent(PendingIntent.getActivity(this, 0,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true);
                Notification notification = notifyBuilder.build();

                sendNetworkNotification(notifId, notification);
                // The flag is set only after the broadcast is sent, so later offline runs skip
                // this block until the flag is cleared.
                utilsHandler.setNetworkNotificationShown(true);
            }
        }
    }


    /**
     * Creates the low-importance channel and posts the ongoing status notification that
     * startForeground needs on O and later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        String NOTIFICATION_CHANNEL_ID = "com.documentconverter";
        String channelName = "Document Converter Channel";
        // IMPORTANCE_NONE keeps the ongoing service notification from making sound or peeking,
        // even though the builder asks for high priority.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo_small)
                .setContentTitle("Checking documents status..")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE);
        Notification notification = notifyBuilder.build();
        // Id 2 is used here, while the pre-O path in onCreate uses id 1; both are separate from
        // the 234 that NtfcReceiver posts.
        startForeground(2, notification);
    }

    /**
     * Wraps a built failure notification and its text in an ordered broadcast instead of posting
     * it. NtfcReceiver reads NOTIFICATION, TEXT and intent_status and decides whether to post it
     * or hand the text to a listener.
     */
    void sendFailedNotification(FileItem fileModel, int cntr, Notification notification, String message) {
        Intent intentAction = new Intent("com.freedocconverter.ACTION_SHOW_NOTIFICATION");
        intentAction.putExtra("REQUEST_CODE", cntr);
        intentAction.putExtra("NOTIFICATION", notification);
        intentAction.putExtra("TEXT", message);
        intentAction.putExtra("intent_status", "failed");
        intentAction.putExtra("progress_job_id", fileModel.getJobId());
        // The initial result code is RESULT_OK. NtfcReceiver acts only while the code is still
        // RESULT_OK, so a receiver earlier in the order can suppress the notification by changing
        // it.
        sendOrderedBroadcast(intentAction, "com.freedocconverter.PRIVATE", null, null, Activity.RESULT_OK, null, null);
    }


    /**
     * Sends the built connection notification in an ordered broadcast, like sendFailedNotification
     * but with no TEXT or intent_status extras.
     */
    void sendNetworkNotification(int notifId, Notification notification) {
        Intent intentAction = new Intent("com.freedocconverter.ACTION_SHOW_NETWORK_NOTIFICATION");
        intentAction.putExtra("REQUEST_CODE", notifId);
        intentAction.putExtra("NOTIFICATION", notification);

        // No TEXT extra is sent, so NtfcReceiver posts this notification only when no status
        // listener is set. When one is, the missing text makes it do nothing.
        sendOrderedBroadcast(intentAction, "com.freedocconverter.PRIVATE", null, null, Activity.RESULT_OK, null, null);
    }

}
