/*
 * Runs when its broadcast arrives and restarts the background work. It schedules the repeating
 * alarm that fires NPPollService, starts UpService, and starts DlService as well. The poll alarm
 * stays active until NPPollService finds no processing jobs and cancels it.
 */
package com.fenmebex.docconverter.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.AppUtils;

import java.util.ArrayList;

public class StrtpReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context ctxt, Intent i) {
    UtilsHandler utilsHandler = new UtilsHandler(ctxt);
    ArrayList<FileItem> fileList = utilsHandler.getProcessingFiles();
    // The uploading list is read and its result discarded; UpService is started below whether or
    // not any uploads exist.
    utilsHandler.getUploadingFiles();
   ArrayList<FileItem> fileDownloadList = utilsHandler.getDownloadingFiles();
    // The size test passes for an empty list too, so the alarm is scheduled whenever
    // getProcessingFiles returns a list. An empty list is then handled by NPPollService cancelling
    // the alarm on its first run.
    if (fileList != null && fileList.size() >=0){
      PendingIntent alarmIntent = PendingIntent.getService(ctxt, 0, NPPollService.createIntent(ctxt), 0);
      AlarmManager alarmManager = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);

        // Elapsed-realtime without WAKEUP does not wake a sleeping device. The first run is due
        // now, then about every 15,000 ms, and inexact timing lets the system batch or delay each
        // run.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                15000L,
                alarmIntent);
    }
    AppUtils appUtils = new AppUtils() ;
    appUtils.startServiceCompat(ctxt, UpService.getStartIntent(ctxt));
    // Like the processing check, a size of zero still passes, so DlService is started whenever the
    // downloading list is non-null.
    if (fileDownloadList != null && fileDownloadList.size() >= 0){
      appUtils.startServiceCompat(ctxt, DlService.createIntent(ctxt));
    }


  }
}
