/*
 * Runs real conversions through the app's services against a ConversionServer that is started once
 * for the class on a free port. Source documents are made with the soffice command from text
 * fixtures and handed to HomeActivity as OpenActivity would. convert then runs UpService,
 * NPPollService and DlService in that order. Results are checked in the app directory with
 * pdftotext and by reading the docx archive. A broken PDF then exercises the offline notification,
 * the failure notification, and the list row's retry and remove buttons, each checked through the
 * stored status.
 */
package com.fenmebex.docconverter.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenmebex.docconverter.AppHost;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.HomeActivity;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import stubs.server.ConversionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The whole conversion job against the conversion server stand-in (LibreOffice converts).
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionJobTest {
    private static ConversionServer server;
    /**
     * Temporary folder holding the text sources and the soffice profile; nothing here deletes it.
     */
    private static File fixtures;

    @BeforeClass
    public static void startServer() throws Exception {
        fixtures = Files.createTempDirectory("fixtures").toFile();
        // Port 0 lets the system choose a free port, which AppHost.useServer later receives
        // through getPort.
        server = new ConversionServer(0, Files.createTempDirectory("conversions").toFile());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void convertsPickedDocumentsAndNotifies() throws Exception {
        // Taken before any job is stored, so every job's file date can be required to be no
        // earlier.
        long start = System.currentTimeMillis();
        Application app = AppHost.prepare();
        AppHost.useServer(server.getPort());
        File storage = Environment.getExternalStorageDirectory();
        // The part after the colon names the soffice filter; document keeps only the part before
        // it as the extension, giving report.docx.
        File report = document(storage, "report", "docx:MS Word 2007 XML", "Quarterly report");
        File notes = document(storage, "notes", "pdf", "Meeting notes");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UtilsHandler db = new UtilsHandler(app);

        pick(controller, report);
        convert();
        // The docx source comes back as report.pdf and the pdf source as notes.docx, so the output
        // type follows the source type.
        assertEquals("report.pdf " + app.getString(R.string.is_ready), text(nm));
        pick(controller, notes);
        convert();
        assertEquals("notes.docx " + app.getString(R.string.is_ready), text(nm));

        File appDir = ConversionClient.getAppDirectory(app);
        Process pdftotext = new ProcessBuilder("pdftotext", new File(appDir, "report.pdf").getPath(), "-").start();
        assertTrue(new String(pdftotext.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Quarterly report"));
        try (ZipFile docx = new ZipFile(new File(appDir, "notes.docx"))) {
            assertTrue(new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(),
                    StandardCharsets.UTF_8).contains("Meeting notes"));
        }
        for (FileItem item : db.getFiles()) {
            assertEquals(4, item.getStatus());
            assertTrue(item.getFileDateInMillis() >= start);
        }
        // Resuming makes HomeActivity reload, so both converted names must now appear in its list.
        controller.resume();
        AppHost.idle();
        List<String> texts = AppHost.texts(controller.get().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("report.pdf") && texts.contains("notes.docx"));

        File broken = new File(storage, "broken.pdf");
        // The file starts with a PDF header but has no valid body, so the conversion of this job
        // fails.
        Files.write(broken.toPath(), "%PDF-1.4 not a document".getBytes(StandardCharsets.UTF_8));
        pick(controller, broken);
        Robolectric.setupService(UpService.class).onHandleIntent(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The upload has already run while online; the network is removed only for the polls, and
        // the saved info is restored before convert.
        shadowOf(cm).setActiveNetworkInfo(null);
        NPPollService poll = Robolectric.setupService(NPPollService.class);
        poll.onHandleIntent(null);
        AppHost.idle();
        // An offline poll posts notification 234 with the connection_required title.
        assertEquals(app.getString(R.string.connection_required),
                shadowOf(nm).getNotification(234).extras.getString(Notification.EXTRA_TITLE));
        nm.cancelAll();
        poll.onHandleIntent(null);
        AppHost.idle();
        // Once the notifications are cleared, a second offline poll posts nothing, and the job
        // remains the single processing entry.
        assertNull(shadowOf(nm).getNotification(234));
        assertEquals(1, db.getProcessingFiles().size());
        shadowOf(cm).setActiveNetworkInfo(network);
        convert();
        assertEquals("broken.pdf " + app.getString(R.string.failed_to_convert), text(nm));
        // Index 2 is the broken job, the third one stored; after the failure it holds status 5.
        assertEquals(5, db.getFiles().get(2).getStatus());

        controller.resume();
        AppHost.idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) controller.get().findViewById(R.id.content_frame)).getChildAt(0);
        // Child 1 is taken as the broken job's row. try_again sets status 1 and queues the file
        // for upload again; remove_convert sets 7 and removes it from that queue.
        list.getChildAt(1).findViewById(R.id.try_again).performClick();
        assertEquals(1, db.getFiles().get(2).getStatus());
        assertEquals(1, db.getUploadingFiles().size());
        AppHost.idle();
        list.getChildAt(1).findViewById(R.id.remove_convert).performClick();
        assertEquals(7, db.getFiles().get(2).getStatus());
        assertEquals(0, db.getUploadingFiles().size());
    }

    /** Hands a picked document to HomeActivity as OpenActivity does, then leaves the screen. */
    private static void pick(ActivityController<HomeActivity> controller, File file) {
        // Resumes first so the fab click reaches a live activity. It answers the request with code
        // 102 and the FileItem under BUNDLE_KEY_FILE_ITEM, then pauses so the next resume reloads
        // the list.
        controller.resume();
        HomeActivity home = controller.get();
        home.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        FileItem item = new FileItem();
        item.setFileName(file.getName());
        item.setPath(file.getPath());
        Intent data = new Intent().putExtra("BUNDLE_KEY_FILE_ITEM", item);
        shadowOf(home).receiveResult(open.intent, 102, data);
        controller.pause();
    }

    /** Runs the services as the host would: upload, poll until the server answers, download. */
    private static void convert() throws Exception {
        // Polling stops when no file is processing or after 120 rounds of 500 ms, about a minute.
        // The download runs either way, so a timeout only shows up in the caller's assertions.
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        UtilsHandler db = new UtilsHandler(app);
        Robolectric.setupService(UpService.class).onHandleIntent(null);
        NPPollService poll = Robolectric.setupService(NPPollService.class);
        for (int i = 0; i < 120 && !db.getProcessingFiles().isEmpty(); i++) {
            poll.onHandleIntent(null);
            Thread.sleep(500);
        }
        Robolectric.setupService(DlService.class).onHandleIntent(null);
        AppHost.idle();
    }

    private static String text(NotificationManager nm) {
        // Reads the text of notification 234, which every outcome checked here posts under that
        // same id.
        return shadowOf(nm).getNotification(234).extras.getString(Notification.EXTRA_TEXT);
    }

    /** A document made by LibreOffice from a text file. */
    private static File document(File dir, String name, String format, String text) throws Exception {
        // The error stream is merged and drained before waitFor so soffice cannot block on a full
        // pipe. The profile under fixtures keeps it apart from any existing user setup. The
        // returned file is not checked here, so a failed conversion shows up only later.
        File txt = new File(fixtures, name + ".txt");
        Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Process soffice = new ProcessBuilder("soffice", "-env:UserInstallation=file://" + fixtures + "/profile",
                "--headless", "--convert-to", format, "--outdir", dir.getPath(), txt.getPath())
                .redirectErrorStream(true).start();
        soffice.getInputStream().readAllBytes();
        soffice.waitFor();
        return new File(dir, name + "." + format.split(":")[0]);
    }
}
