/*
 * Checks single rules of the conversion services against a local HttpServer. The server answers
 * every request with the words in statuses, wrapped in a retVal element. A request's path can also
 * trigger side effects: "/orphan/" denies the storage write permission, "/swiped/" calls
 * DlService.onTaskRemoved mid-download, and "/gone/" returns 404. Each test puts FileItems
 * straight into the database queues, runs one service by hand, then reads back statuses and queue
 * sizes. A new server and app are set up before each test, and the server is stopped after it.
 */
package com.fenmebex.docconverter.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.fenmebex.docconverter.AppHost;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the conversion job rests on, against a master that answers a set status text and
 * takes uploads and downloads (404 for "gone").
 */
@RunWith(RobolectricTestRunner.class)
public class PollingRulesTest {
    private HttpServer master;
    /**
     * Read on every request, so a test can change the answer between polls; the words are
     * separated by spaces, one per polled job in order.
     */
    private String statuses = "";
    private Application app;
    private UtilsHandler db;
    /**
     * Set by the download tests so the handler can call onTaskRemoved on the service while it is
     * running.
     */
    private DlService dl;

    @Before
    public void startMaster() throws Exception {
        // Binds loopback on a free port; a backlog of 0 lets the system pick its default.
        master = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        master.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request body is read to the end before replying, so uploads are fully received.
            exchange.getRequestBody().readAllBytes();
            if (path.contains("/orphan/")) shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (path.contains("/swiped/")) dl.onTaskRemoved(null);
            byte[] body = ("<r><a:retVal>" + statuses + "</a:retVal></r>").getBytes(StandardCharsets.UTF_8);
            // Gone paths get the same body with status 404; the fixed length avoids a chunked
            // reply.
            exchange.sendResponseHeaders(path.contains("/gone/") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        master.start();
        app = AppHost.prepare();
        AppHost.useServer(master.getAddress().getPort());
        db = new UtilsHandler(app);
    }

    @After
    public void stopMaster() {
        master.stop(0);
    }

    @Test
    public void parseStatusResponseReadsEachWord() {
        ArrayList<FileItem> jobs = new ArrayList<>(Arrays.asList(
                job("a", "2PDF", 2, 0), job("b", "2PDF", 2, 0), job("c", "PDF2DOC", 2, 0), job("d", "PDF2JPEG", 2, 0)));
        // Four jobs are matched with six words. RUNNING and FAILED are stored as they are, while
        // DONE and ZIP each take the next word as a host. So job c becomes FULL with a docx URL on
        // h:1, job d becomes FULL with a zip URL on h:2, and the count is one per job.
        int count = new ConversionClient(app).parseStatusResponse(
                "<r><a:retVal>RUNNING FAILED DONE h:1 ZIP h:2</a:retVal></r>", jobs);
        assertEquals(4, count);
        assertEquals("RUNNING", jobs.get(0).getConversionStatus());
        assertEquals("FAILED", jobs.get(1).getConversionStatus());
        assertEquals("FULL", jobs.get(2).getConversionStatus());
        assertEquals("http://h:1/Conversions/Output/c/file.docx", jobs.get(2).getDownloadUrl());
        assertEquals("FULL", jobs.get(3).getConversionStatus());
        assertEquals("http://h:2/Conversions/Output/d/file.zip", jobs.get(3).getDownloadUrl());
    }

    @Test
    public void pollingDropsCancelledAndTimesOutRunningJobs() {
        long now = System.currentTimeMillis();
        // The old job started 179 minutes ago and the others started now; all three are both
        // stored and queued for processing.
        for (FileItem item : Arrays.asList(job("cancelled", "2PDF", 7, now), job("old", "2PDF", 2, now - 179 * 60000L),
                job("new", "2PDF", 2, now))) {
            db.addFile(item);
            db.addProcessingFile(item);
        }
        NPPollService poll = Robolectric.setupService(NPPollService.class);
        statuses = "RUNNING";
        poll.onHandleIntent(null);
        // With one word for three jobs, no job is dropped or timed out, and all three stay queued.
        assertEquals(3, db.getProcessingFiles().size());

        statuses = "RUNNING RUNNING RUNNING";
        poll.onHandleIntent(null);
        AppHost.idle();
        assertEquals(1, db.getProcessingFiles().size());
        assertEquals("new", db.getProcessingFiles().get(0).getJobId());
        // With three answers, the cancelled job leaves the queue but keeps status 7, the
        // 179-minute-old running job fails with status 5 and a failure notice, and the new job
        // stays queued at status 2.
        assertEquals(Arrays.asList(7, 5, 2), Arrays.asList(db.getFiles().get(0).getStatus(),
                db.getFiles().get(1).getStatus(), db.getFiles().get(2).getStatus()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("old.docx " + app.getString(R.string.failed_to_convert),
                shadowOf(nm).getNotification(234).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void failedDownloadGetsStatus9() {
        // The first download's job is gone, and storage permission is taken away meanwhile.
        db.removeFile(download("orphan"));
        download("gone");
        dl = Robolectric.setupService(DlService.class);
        dl.onHandleIntent(null);
        // After the orphan is removed, index 0 is gone: its 404 sets status 9, and both entries
        // leave the download queue.
        assertEquals(9, db.getFiles().get(0).getStatus());
        assertEquals(0, db.getDownloadingFiles().size());
    }

    @Test
    public void taskRemovedFailsTheDownloadInProgress() {
        // The task is removed (on the server's thread, as on the main thread) while "swiped" downloads.
        download("first");
        download("swiped");
        download("last");
        dl = Robolectric.setupService(DlService.class);
        dl.onHandleIntent(null);
        // Only the download that is running when onTaskRemoved arrives fails with 9; the downloads
        // before and after it finish with 4.
        assertEquals(Arrays.asList(4, 9, 4), Arrays.asList(db.getFiles().get(0).getStatus(),
                db.getFiles().get(1).getStatus(), db.getFiles().get(2).getStatus()));
    }

    @Test
    public void uploadsContentStreamOfUnknownLength() {
        Uri uri = Uri.parse("content://com.example.docs/document/letter.odt");
        byte[] letter = new byte[100000];
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new FilterInputStream(new ByteArrayInputStream(letter)) {
                    @Override
                    public int available() {
                        // A reported length of 0 means the upload cannot know the size in advance
                        // and must stream until end of input; 100000 bytes are sent.
                        return 0;
                    }
                });
        FileItem item = job("letter", "2PDF", 1, 0);
        item.setSourceUri(uri.toString());
        db.addFile(item);
        db.addUploadingFile(item);
        Robolectric.setupService(UpService.class).onHandleIntent(null);
        // A successful upload moves the job from status 1 to 2.
        assertEquals(2, db.getFiles().get(0).getStatus());
    }

    @Test
    public void namesWithoutDotGoToDownloadAndTheJobFinishes() {
        statuses = "DONE 127.0.0.1:1";
        processing("plain");
        Robolectric.setupService(NPPollService.class).onHandleIntent(null);
        // bare is added after the poll, so only NPJobService sees it as processing.
        processing("bare");
        // Runs AsyncTask work at once on the calling thread, so everything onStartJob starts is
        // done before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NPJobService job = Robolectric.setupService(NPJobService.class);
        job.onStartJob(null);
        assertEquals(0, db.getProcessingFiles().size());
        // Both names without a dot reach the download queue, and the job must report itself
        // finished.
        assertEquals(2, db.getDownloadingFiles().size());
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    private FileItem download(String id) {
        // Status 3 with a download URL on the local server; the item is put both in the files
        // table and in the download queue.
        FileItem item = job(id, "2PDF", 3, 0);
        item.setFileName(id + ".pdf");
        item.setDownloadUrl("http://127.0.0.1:" + master.getAddress().getPort() + "/Conversions/Output/" + id + "/file.pdf");
        db.addFile(item);
        db.addDownloadingFile(item);
        return item;
    }

    private void processing(String id) {
        // The name has no extension, the status is 2 and the start time is now, so the timeout
        // rule does not apply.
        FileItem item = job(id, "2PDF", 2, System.currentTimeMillis());
        item.setFileName(id);
        item.setPath("/sdcard/" + id);
        db.addFile(item);
        db.addProcessingFile(item);
    }

    /**
     * Both setStatus overloads are used: the int is the stored status and the string is the
     * conversion status. startedAt feeds the polling timeout.
     */
    private static FileItem job(String id, String conversion, int status, long startedAt) {
        FileItem item = new FileItem();
        item.setJobId(id);
        item.setFileName(id + ".docx");
        item.setPath("/sdcard/" + id + ".docx");
        item.setConversionType(conversion);
        item.setStatus(status);
        item.setStatus("RUNNING");
        item.setConversionStartedAt(startedAt);
        return item;
    }
}
