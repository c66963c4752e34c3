/*
 * Keeps the one application object in a static slot, set in onCreate, so services and screens
 * reach it through getInstance; before that call the slot is null. A screen registers itself as
 * the single status listener, and handleIntent clears a notification the user opened. Background
 * work goes either straight to the shared AsyncTask thread pool or through a ConfigCallback, whose
 * steps are bridged to an AsyncTask's: the pre and post steps run on the main thread, the work on
 * a pool thread.
 */
package com.fenmebex.docconverter;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.fenmebex.docconverter.database.UtilsHandler;

/**
 * The application: background work, error reports and the screen that shows status messages.
 */
public class AppConfig extends Application {
    private static AppConfig instance;
    /**
     * One slot, not a list: a new listener replaces the old one, and null means no screen is
     * listening.
     */
    private StatusListener statusListener;

    /** A screen that shows the services' status messages instead of a notification. */
    public interface StatusListener {
        void onStatusMessage(String message, boolean failed);
    }

    public interface ConfigCallback {
        Void onPreExecute();

        <E> E doInBackground();

        Void onPostExecute(Object result);

        Void onProgressUpdate(Object... params);

        <T> T[] getParams();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * A notification the user opened is done with; after the connection one, the next offline
     * pass may tell again.
     */
    public void handleIntent(Intent intent) {
        // Both extras default to false, so an intent that carries neither does nothing.
        if (intent == null) return;
        boolean network = intent.getBooleanExtra("NETWORK_NOTIFICATION", false);
        if (network || intent.getBooleanExtra("SUCCESSFUL_NOTIFICATION", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(234);
        }
        if (network) {
            new UtilsHandler(this).setNetworkNotificationShown(false);
        }
    }

    public static void reportException(Throwable throwable) {
        Log.e("AppConfig", "reported", throwable);
    }

    public static void runInBackground(Runnable runnable) {
        // Tasks on this shared pool run side by side, not one after another.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void runInBackground(final ConfigCallback callback) {
        // getParams is read once, when the task is started; the work step takes no arguments, so
        // the callback must hold its own inputs.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                callback.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                return callback.doInBackground();
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                callback.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object result) {
                callback.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) callback.getParams());
    }
}
