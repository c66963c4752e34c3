/*
 * Polls the remote conversion state of every file the database lists as pending, and moves each
 * one to its next local state. onStartJob hands the JobParameters to a ConversionTask, whose
 * doInBackground reads the pending list through UtilsHandler and passes it to
 * ConversionClient.checkStatuses. It then reads each item's job state and drops the item, marks it
 * failed, or moves it to the downloading rows and starts DlService. Failures and a missing network
 * are reported through ordered broadcasts that carry an already built Notification, sent by
 * sendFailedBroadcast and sendNetworkBroadcast. Each normal return from doInBackground is preceded
 * by a jobFinished call, which the scheduler needs because onStartJob returns true.
 */
package com.fenmebex.docconverter.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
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
 * The class is marked for API 21, the level at which JobService and JobParameters exist. The
 * Build.VERSION checks inside still guard the Oreo channel calls and the Marshmallow runtime
 * permission check.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NPJobService extends JobService {
    /**
     * The task started by the latest onStartJob. In this class only onStartJob writes it,
     * replacing it on each start.
     */
    ConversionTask conversionTask;

    @Override
    public boolean onStartJob(JobParameters params) {
        // A new task is needed on each start because an AsyncTask instance can be executed only
        // once. The params object is handed over so the worker thread can pass it to jobFinished.
        conversionTask = new ConversionTask();
        conversionTask.execute(params);
        // Returning true tells JobScheduler that the work goes on in another thread. The job stays
        // active until doInBackground calls jobFinished with these same params.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped early by the system is not rescheduled from here.
        // Nothing here touches conversionTask, so a task already running is left as it is.
        return false;
    }


    /**
     * Runs the whole status pass off the main thread. It has no progress or result type, so its
     * effects reach the rest of the app only through database writes, broadcasts, toasts, the
     * download service start and jobFinished.
     */
    private class ConversionTask extends AsyncTask<JobParameters, Void, Void> {
        @Override
        protected Void doInBackground(JobParameters... params) {
            // Only the first argument is read; onStartJob passes exactly one.
            JobParameters jp = params[0];

            // One helper instance serves every read and write in this pass. Later steps depend on
            // seeing rows written by earlier steps of the same pass.
            final UtilsHandler dbHelper =  new UtilsHandler(NPJobService.this);

            // Used once per pass, for the status check on the whole pending list.
            ConversionClient client = new ConversionClient(NPJobService.this);

            // The pending list fixes the order of handling. Each item's index i is also used as
            // the request code of any failure broadcast sent for it.
            ArrayList<FileItem> fileItemList = dbHelper.getProcessingFiles();

            //Check if there is any object in the list
            if (fileItemList.size() <= 0) {
                // Passing false means the scheduler does not retry this run, so no more polling
                // comes from this job while nothing is pending.
                jobFinished(jp, false);
            } else {
                // All status checks and per-item handling need a connection; without one, only the
                // one-time offline notice and a retry request happen.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    //Submit all pending items
                    int responseCode = client.checkStatuses(fileItemList);

                    // Items are handled only when the value returned by checkStatuses equals the
                    // number of pending items. Otherwise the per-item loop is skipped.
                    if (fileItemList.size() == responseCode) {
                        // Items are handled in list order, one outcome each. A state outside
                        // RUNNING, FULL, TRIAL and FAILED matches no branch and leaves the item
                        // pending for the next run.
                        for (int i = 0; i < fileItemList.size(); i++) {
                            // An item is outdated when no progress row has its job id, or when a
                            // matching row has progress status 7. Outdated items are dropped with
                            // no notification.
                            boolean isJobOutdated = false;
                            // Set by any matching progress row; with no match, the item counts as
                            // outdated below.
                            boolean jobFound = false;
                            // Progress rows are read again for every item because earlier
                            // iterations write to the progress table through updateFile,
                            // and a list read once would miss those changes.
                            ArrayList<FileItem> progressItems = dbHelper.getFiles();

                            // Every progress row is scanned, with no early exit. If several rows
                            // share a job id, a status of 7 in any one of them is enough to mark
                            // the item outdated.
                            for (int j = 0; j < progressItems.size(); j++) {
                                // The pending item's job id is the receiver of equals, so it must
                                // not be null. The comparison is exact and case-sensitive.
                                if (fileItemList.get(i).getJobId().equals(progressItems.get(j).getJobId())) {
                                    jobFound = true;

                                    if (progressItems.get(j).getProgressStatus() == 7) {
                                        isJobOutdated = true;
                                    }
                                }
                            }

                            // A pending item whose progress row is gone has nothing left to
                            // update, so it is treated like a stale entry.
                            if (!jobFound) {
                                isJobOutdated = true;
                            }

                            if (isJobOutdated) {
                                // Only the pending row is removed. The progress table is not
                                // written for an outdated item.
                                dbHelper.removeProcessingFile(fileItemList.get(i));
                            } else if (fileItemList.get(i).getJobState().equals("RUNNING")) {

                                // The start time is in epoch milliseconds, the same clock as
                                // System.currentTimeMillis below. A RUNNING item that is under the
                                // time limit, or whose isEnabled() check is false, stays pending
                                // untouched.
                                long jobStartedTime = fileItemList.get(i).getStartTime();
                                // Whole minutes since the job started. Integer division truncates,
                                // so 3,659,999 ms gives 60 and the item stays pending, while
                                // 3,660,000 ms gives 61 and is treated as failed. The check also
                                // needs isEnabled() to be true.
                                long calculatedMinutes = (((System.currentTimeMillis() - jobStartedTime) / 1000) / 60);

                                // Running for more than an hour counts as failed
                                if(dbHelper.isEnabled() &&  calculatedMinutes >= 61){
                                    // The text is the source path followed by the localized
                                    // failure string. For "/docs/a.docx" it reads "/docs/a.docx "
                                    // followed by that string.
                                    String failedMessage = fileItemList.get(i).getFilePath() + " " + getString(R.string.failed_to_convert);

                                    // Needed here only to register the channel on Oreo and above;
                                    // the notification itself is posted elsewhere.
                                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                    // Notification channels exist only from API 26. Creating a
                                    // channel whose id already exists does not add a second one,
                                    // so repeating this block on every failure leaves one
                                    // "my_channel_01" channel.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        String CHANNEL_ID = "my_channel_01";
                                        CharSequence name = "my_channel";
                                        String Description = "This is my channel";
                                        int importance = NotificationManager.IMPORTANCE_HIGH;
                                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                                        mChannel.setDescription(Description);
                                        mChannel.enableLights(true);
                                        mChannel.setLightColor(Color.RED);
                                        mChannel.enableVibration(true);
                                        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                        mChannel.setShowBadge(false);
                                        nm.createNotificationChannel(mChannel);
                                    }

                                    // The Notification is built here but not posted. It goes out
                                    // as an extra in the failure broadcast. Request code 0 with
                                    // the HomeActivity component matches every other PendingIntent
                                    // in this class. Extras are not part of PendingIntent
                                    // matching, so FLAG_UPDATE_CURRENT lets the latest one set the
                                    // extras they all share.
                                    sendFailedBroadcast(fileItemList.get(i), i, new NotificationCompat.Builder(NPJobService.this, "my_channel_01")
                                            .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                            .setSmallIcon(R.drawable.logo_small)
                                            .setContentTitle(getString(R.string.app_name) + " " +  getString(R.string.conversion_failed))
                                            .setContentText(failedMessage)
                                            .setContentIntent(PendingIntent.getActivity(NPJobService.this, 0, new Intent(NPJobService.this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                            .setAutoCancel(true)
                                            .build(), failedMessage);
                                    // Status 5 is set before updateFile so the stored
                                    // progress row carries it. Removing the pending row keeps the
                                    // item out of the next run's getProcessingFiles list, and the
                                    // active flag is cleared.
                                    fileItemList.get(i).setStatus(5);

                                    // Removing the pending row after setting status 5 keeps the
                                    // item out of later getProcessingFiles reads. The in-memory
                                    // item still carries the new status for the updateFile call.
                                    dbHelper.removeProcessingFile(fileItemList.get(i));
                                    dbHelper.updateFile(fileItemList.get(i));
                                    // This call takes no item, so it clears one shared flag rather
                                    // than a per-file one, and does so on every failure path.
                                    dbHelper.setFileInProcess(false);
                                }
                            } else if (fileItemList.get(i).getJobState().equals("FULL") || fileItemList.get(i).getJobState().equals("TRIAL")) {

                                // Below Marshmallow, storage permission is granted at install
                                // time, so no runtime check runs. Only the file-name step can fail
                                // here.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    // The source extension is cut at the last dot and replaced by
                                    // whatever getFileExtension returns, appended as is. A path
                                    // with no dot is kept whole. For "/docs/report.docx" the base
                                    // is "/docs/report".
                                    final String writeToPath = AppUtils.generateUniqueFileName(fileItemList.get(i).getFilePath().replaceFirst("\\.[^.]*$", "") + ConversionClient.getFileExtension(fileItemList.get(i)), fileItemList.get(i), NPJobService.this);

                                    // A null name from generateUniqueFileName is handled as a
                                    // storage failure. The user gets a toast, a failure broadcast
                                    // is sent, and the item gets status 5.
                                    if (writeToPath != null) {
                                        // The output path, the converted display name and status 3
                                        // are set on the in-memory item before the database
                                        // writes, so updateFile stores them together.
                                        fileItemList.get(i).setOutputPath(writeToPath);
                                        fileItemList.get(i).setDisplayName(fileItemList.get(i).getConvertedName());
                                        fileItemList.get(i).setStatus(3);

                                        // A fresh read of the progress rows, looked up by job id.
                                        // The completion time is stamped only when a matching row
                                        // exists.
                                        FileItem item = AppUtils.findFileItemByName(fileItemList.get(i).getJobId(), dbHelper.getFiles());
                                        if (item != null) {
                                            fileItemList.get(i).setCompletedTime(System.currentTimeMillis());
                                        }
                                        // The order matters. updateFile writes the finished state
                                        // to the progress row first, then the item leaves the
                                        // pending rows and is added to the downloading rows.
                                        dbHelper.updateFile(fileItemList.get(i));
                                        dbHelper.removeProcessingFile(fileItemList.get(i));
                                        dbHelper.addDownloadingFile(fileItemList.get(i));

                                        Intent finished = new Intent("com.freedocconverter.ACTION_REFRESH_UI");
                                        // The job id is read from the row found above, not from
                                        // the pending item, so item must be non-null when this
                                        // line runs.
                                        finished.putExtra("progress_job_id", item.getJobId());
                                        // Only receivers holding the app's PRIVATE permission get
                                        // the refresh broadcast.
                                        sendBroadcast(finished, "com.freedocconverter.PRIVATE");

                                        // startServiceCompat is an instance method, hence the new
                                        // AppUtils. It runs once for each item finished in this
                                        // pass.
                                        AppUtils utils = new AppUtils();
                                        // The download service is started only after the item is
                                        // already in the downloading rows.
                                        utils.startServiceCompat(NPJobService.this, DlService.createIntent(NPJobService.this));
                                    } else {
                                        // A Toast must be shown from a thread with a Looper, and
                                        // this code runs on the AsyncTask worker. So the Toast is
                                        // posted to the main looper and shown later, not inline.
                                        Handler handler = new Handler(getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(NPJobService.this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        // The same message format as the timeout path, built from
                                        // the source path.
                                        String failedMessage = fileItemList.get(i).getFilePath() + " " + getString(R.string.failed_to_convert);

                                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            String CHANNEL_ID = "my_channel_01";
                                            CharSequence name = "my_channel";
                                            String Description = "This is my channel";
                                            int importance = NotificationManager.IMPORTANCE_HIGH;
                                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                                            mChannel.setDescription(Description);
                                            mChannel.enableLights(true);
                                            mChannel.setLightColor(Color.RED);
                                            mChannel.enableVibration(true);
                                            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                            mChannel.setShowBadge(false);
                                            nm.createNotificationChannel(mChannel);
                                        }

                                        // The content title is storage_not_available, which sets
                                        // this failure apart from a timeout or a remote FAILED
                                        // state. The ticker still uses conversion_failed.
                                        sendFailedBroadcast(fileItemList.get(i), i, new NotificationCompat.Builder(NPJobService.this, "my_channel_01")
                                                .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                                .setSmallIcon(R.drawable.logo_small)
                                                .setContentTitle(getString(R.string.storage_not_available))
                                                .setContentText(failedMessage)
                                                .setContentIntent(PendingIntent.getActivity(NPJobService.this, 0, new Intent(NPJobService.this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                                .setAutoCancel(true)
                                                .build(), failedMessage);

                                        // The same status-5 sequence as the other failure paths:
                                        // status on the item, pending row removed, progress row
                                        // updated, shared flag cleared.
                                        fileItemList.get(i).setStatus(5);

                                        dbHelper.removeProcessingFile(fileItemList.get(i));
                                        dbHelper.updateFile(fileItemList.get(i));
                                        dbHelper.setFileInProcess(false);
                                    }

                                } else {

                                    // From Marshmallow on, write access is checked at run time.
                                    // Without it, the item fails before any output name is
                                    // generated.
                                    if (ContextCompat.checkSelfPermission(NPJobService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        // This branch registers the channel up front, while the
                                        // pre-Marshmallow branch creates it only on failure.
                                        // Either way, it exists before any broadcast that uses
                                        // "my_channel_01".
                                        NotificationManager nm = (NotificationManager) NPJobService.this.getSystemService(Context.NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            String CHANNEL_ID = "my_channel_01";
                                            CharSequence name = "my_channel";
                                            String Description = "This is my channel";
                                            int importance = NotificationManager.IMPORTANCE_HIGH;
                                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                                            mChannel.setDescription(Description);
                                            mChannel.enableLights(true);
                                            mChannel.setLightColor(Color.RED);
                                            mChannel.enableVibration(true);
                                            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                            mChannel.setShowBadge(false);
                                            nm.createNotificationChannel(mChannel);
                                        }

                                        // The same base name as the pre-Marshmallow branch, split
                                        // into steps. Everything after the last dot is removed,
                                        // and a path with no dot is kept whole.
                                        String fullPathAndName = fileItemList.get(i).getFilePath().replaceFirst("\\.[^.]*$", "");
                                        String fileExtension = ConversionClient.getFileExtension(fileItemList.get(i));
                                        // The new extension is appended as it comes from
                                        // getFileExtension, with nothing added between the base
                                        // and the extension.
                                        String writeToPath = fullPathAndName + fileExtension;

                                        // Both the item and the context are passed along with the
                                        // path. A null result is the only failure signal this code
                                        // checks for.
                                        String writeThatPath = AppUtils.generateUniqueFileName(writeToPath, fileItemList.get(i), NPJobService.this);

                                        // From here the success sequence matches the
                                        // pre-Marshmallow branch step for step.
                                        if (writeThatPath != null) {
                                            fileItemList.get(i).setOutputPath(writeThatPath);
                                            fileItemList.get(i).setDisplayName(fileItemList.get(i).getConvertedName());

                                            fileItemList.get(i).setStatus(3);

                                            // The progress rows are read again here rather than
                                            // reused from the outer loop, so writes made earlier
                                            // in this pass are seen.
                                            FileItem item = AppUtils.findFileItemByName(fileItemList.get(i).getJobId(), dbHelper.getFiles());
                                            if (item != null) {
                                                fileItemList.get(i).setCompletedTime(System.currentTimeMillis());
                                            }
                                            // The progress row is written before the pending row
                                            // is moved, the same order as in the pre-Marshmallow
                                            // branch.
                                            dbHelper.updateFile(fileItemList.get(i));
                                            dbHelper.removeProcessingFile(fileItemList.get(i));
                                            dbHelper.addDownloadingFile(fileItemList.get(i));

                                            Intent finished = new Intent("com.freedocconverter.ACTION_REFRESH_UI");
                                            // As in the other success path, the row found above
                                            // supplies the job id, so a missing row stops here
                                            // with an exception.
                                            finished.putExtra("progress_job_id", item.getJobId());
                                            sendBroadcast(finished, "com.freedocconverter.PRIVATE");

                                            AppUtils utils = new AppUtils();
                                            // The service is started after the row is in the
                                            // downloading rows, so it starts with this item
                                            // already in place.
                                            utils.startServiceCompat(NPJobService.this, DlService.createIntent(NPJobService.this));
                                        } else {
                                            // The main-looper Handler is built on each use; it
                                            // holds no state across items.
                                            Handler handler = new Handler(getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(NPJobService.this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                                                }
                                            });

                                            // The channel was already registered on entry to this
                                            // branch, so none is created on this failure path.
                                            String failedMessage = fileItemList.get(i).getFilePath() + " " + getString(R.string.failed_to_convert);

                                            sendFailedBroadcast(fileItemList.get(i), i, new NotificationCompat.Builder(NPJobService.this, "my_channel_01")
                                                    .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                                    .setSmallIcon(R.drawable.logo_small)
                                                    .setContentTitle(getString(R.string.storage_not_available))
                                                    .setContentText(failedMessage)
                                                    .setContentIntent(PendingIntent.getActivity(NPJobService.this, 0, new Intent(NPJobService.this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                                    .setAutoCancel(true)
                                                    .build(), failedMessage);

                                            // The status-5 sequence is identical in every failure
                                            // branch. Keep them in step when changing one.
                                            fileItemList.get(i).setStatus(5);

                                            dbHelper.removeProcessingFile(fileItemList.get(i));
                                            dbHelper.updateFile(fileItemList.get(i));
                                            dbHelper.setFileInProcess(false);
                                        }
                                    } else {
                                        // Reached when write permission is missing on Marshmallow
                                        // or later. No output name is attempted and the item fails
                                        // straight away.
                                        NotificationManager nm = (NotificationManager) NPJobService.this.getSystemService(Context.NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            String CHANNEL_ID = "my_channel_01";
                                            CharSequence name = "my_channel";
                                            String Description = "This is my channel";
                                            int importance = NotificationManager.IMPORTANCE_HIGH;
                                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                                            mChannel.setDescription(Description);
                                            mChannel.enableLights(true);
                                            mChannel.setLightColor(Color.RED);
                                            mChannel.enableVibration(true);
                                            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                            mChannel.setShowBadge(false);
                                            nm.createNotificationChannel(mChannel);
                                        }

                                        // The user sees the permission_denied toast here, as on
                                        // the name-generation failure paths.
                                        Handler handler = new Handler(getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(NPJobService.this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        String failedMessage = fileItemList.get(i).getFilePath() + " " + getString(R.string.failed_to_convert);

                                        // Here the title uses failed_to_convert, while the other
                                        // failure titles use conversion_failed or
                                        // storage_not_available. Receivers only see the built
                                        // Notification and text, not which branch produced them.
                                        sendFailedBroadcast(fileItemList.get(i), i, new NotificationCompat.Builder(NPJobService.this, "my_channel_01")
                                                .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                                .setSmallIcon(R.drawable.logo_small)
                                                .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.failed_to_convert))
                                                .setContentText(failedMessage)
                                                .setContentIntent(PendingIntent.getActivity(NPJobService.this, 0, new Intent(NPJobService.this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                                .setAutoCancel(true)
                                                .build(), failedMessage);

                                        // Status 5 is set before updateFile so the stored progress
                                        // row carries it.
                                        fileItemList.get(i).setStatus(5);

                                        dbHelper.removeProcessingFile(fileItemList.get(i));
                                        dbHelper.updateFile(fileItemList.get(i));
                                        dbHelper.setFileInProcess(false);
                                    }
                                }

                            } else if (fileItemList.get(i).getJobState().equals("FAILED")) {

                                // A remote FAILED state skips the timing and storage checks. It
                                // gets the same notification and status-5 handling as a timed-out
                                // RUNNING item.
                                NotificationManager nm = (NotificationManager) NPJobService.this.getSystemService(Context.NOTIFICATION_SERVICE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String CHANNEL_ID = "my_channel_01";
                                    CharSequence name = "my_channel";
                                    String Description = "This is my channel";
                                    int importance = NotificationManager.IMPORTANCE_HIGH;
                                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                                    mChannel.setDescription(Description);
                                    mChannel.enableLights(true);
                                    mChannel.setLightColor(Color.RED);
                                    mChannel.enableVibration(true);
                                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                    mChannel.setShowBadge(false);
                                    nm.createNotificationChannel(mChannel);
                                }

                                // The text is built the same way as in the other failure paths, so
                                // receivers get one message format from every failure branch.
                                String failedMessage = fileItemList.get(i).getFilePath() + " " + getString(R.string.failed_to_convert);

                                sendFailedBroadcast(fileItemList.get(i), i, new NotificationCompat.Builder(NPJobService.this, "my_channel_01")
                                        .setTicker(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                        .setSmallIcon(R.drawable.logo_small)
                                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.conversion_failed))
                                        .setContentText(failedMessage)
                                        .setContentIntent(PendingIntent.getActivity(NPJobService.this, 0, new Intent(NPJobService.this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                        .setAutoCancel(true)
                                        .build(), failedMessage);
                                // After these writes, the item leaves the pending rows and will
                                // not be reported again on later runs.
                                fileItemList.get(i).setStatus(5);

                                dbHelper.removeProcessingFile(fileItemList.get(i));
                                dbHelper.updateFile(fileItemList.get(i));
                                dbHelper.setFileInProcess(false);
                            }
                        }
                    }
                    // Passing true asks the scheduler to run the job again later, so the items
                    // still running are checked again.
                    jobFinished(jp, true);
                } else {
                    // The stored flag limits the offline notice to one per setting of the flag.
                    // Nothing in this class resets it, so later offline runs send nothing.
                    if (!dbHelper.isNetworkNotificationShown()) {
                        Intent mainActivityIntent = new Intent(NPJobService.this, HomeActivity.class);
                        // HomeActivity can tell this launch apart by the NETWORK_NOTIFICATION
                        // extra. It shares request code 0 and the component with the failure
                        // PendingIntents, so FLAG_UPDATE_CURRENT can overwrite the extras they
                        // share.
                        mainActivityIntent.putExtra("NETWORK_NOTIFICATION", true);

                        // Used only to register the channel before the notification is handed to
                        // the broadcast.
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String CHANNEL_ID = "my_channel_01";
                            CharSequence name = "my_channel";
                            String Description = "This is my channel";
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                            mChannel.setDescription(Description);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.RED);
                            mChannel.enableVibration(true);
                            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                            mChannel.setShowBadge(false);
                            nm.createNotificationChannel(mChannel);
                        }

                        // The fixed request code 11 travels as the REQUEST_CODE extra. It is
                        // separate from the per-item index codes used by failure broadcasts.
                        sendNetworkBroadcast(11, new NotificationCompat.Builder(NPJobService.this, "my_channel_01")
                                .setTicker(getString(R.string.connection_required))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setSmallIcon(R.drawable.logo_small)
                                .setTicker(getString(R.string.connection_required))
                                .setContentTitle(getString(R.string.connection_required))
                                .setContentText(getString(R.string.network_connection_dialog_text))
                                .setContentIntent(PendingIntent.getActivity(NPJobService.this, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .setAutoCancel(true)
                                .build());

                        // Set only after the broadcast has been sent, so a failure while building
                        // or sending leaves the flag false.
                        dbHelper.setNetworkNotificationShown(true);
                    }

                    // true asks the scheduler to retry under the job's backoff policy, so pending
                    // items are checked again once a later run finds a network.
                    jobFinished(jp, true);
                }
            }

            // The Void result carries nothing; onPostExecute is not overridden, so no main-thread
            // step follows.
            return null;
        }
    }

    /**
     * Nothing is posted here. The built Notification travels as a Parcelable extra to whichever
     * receiver handles the action, and only receivers holding com.freedocconverter.PRIVATE get it.
     * The ordered send has no result receiver, handler or initial data, and RESULT_OK is the
     * initial result code.
     */
    void sendNetworkBroadcast(int code, Notification notification) {
        Intent networkIntent = new Intent("com.freedocconverter.ACTION_SHOW_NETWORK_NOTIFICATION");
        // The REQUEST_CODE and NOTIFICATION keys match those in sendFailedBroadcast; only the
        // action and the extra set differ.
        networkIntent.putExtra("REQUEST_CODE", code);
        networkIntent.putExtra("NOTIFICATION", notification);
        // Same delivery as the failure broadcast: ordered, restricted to the PRIVATE permission,
        // and with no result collected.
        sendOrderedBroadcast(networkIntent, "com.freedocconverter.PRIVATE", null, null, Activity.RESULT_OK, null, null);
    }

    /**
     * Like sendNetworkBroadcast but with the failure action and three more extras. These are the
     * message text, a fixed intent_status of "failed", and the item's job id under
     * progress_job_id, the same key the refresh broadcast uses.
     */
    void sendFailedBroadcast(FileItem fileItem, int requestCode, Notification notification, String text) {
        Intent failedIntent = new Intent("com.freedocconverter.ACTION_SHOW_NOTIFICATION");
        failedIntent.putExtra("REQUEST_CODE", requestCode);
        failedIntent.putExtra("NOTIFICATION", notification);
        failedIntent.putExtra("TEXT", text);
        failedIntent.putExtra("intent_status", "failed");
        // The job id is read from the item at send time. Callers pass the item before changing its
        // status, and the id itself is not modified.
        failedIntent.putExtra("progress_job_id", fileItem.getJobId());

        // Sent as an ordered broadcast under the PRIVATE permission, so receivers without it never
        // see the Notification or text. The initial result is RESULT_OK.
        sendOrderedBroadcast(failedIntent, "com.freedocconverter.PRIVATE", null, null, Activity.RESULT_OK, null, null);
    }

}
