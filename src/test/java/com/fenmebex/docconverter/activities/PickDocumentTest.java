/*
 * Drives picking a document from HomeActivity's fab through OpenActivity and back. The test builds
 * external storage with a folder, an empty folder and four empty files, then tries three routes:
 * the document tile's list, the file browser of the first storage row, and the second row's system
 * picker answered with a content URI. Robolectric does not deliver activity results, so open,
 * child and tap build each started screen from its recorded intent and idle the looper after every
 * step. assertPicked relays the results by hand from picker to OpenActivity to HomeActivity and
 * checks the newest stored job. A long click on the first storage row must then show total and
 * free space.
 */
package com.fenmebex.docconverter.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.fenmebex.docconverter.AppHost;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a document on OpenActivity (tile, storage row, system picker) until HomeActivity has
 * started its conversion.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp")
public class PickDocumentTest {
    /**
     * The HomeActivity that every OpenActivity is started from and that receives the relayed
     * results.
     */
    private HomeActivity home;
    /**
     * The request intent of the most recent OpenActivity start, kept so assertPicked can return
     * OpenActivity's result to home under the same request.
     */
    private Intent openIntent;

    @Test
    public void pickedDocumentReachesHome() throws Exception {
        Application app = AppHost.prepare();
        File storage = Environment.getExternalStorageDirectory();
        File letters = new File(storage, "letters");
        // mkdir returns false for a folder that already exists, so storage left over from an
        // earlier run fails here instead of later.
        assertTrue(letters.mkdir() && new File(storage, "empty").mkdir());
        for (File file : new File[] {new File(storage, "report.docx"), new File(storage, "old.doc"),
                new File(storage, "sheet.xlsx"), new File(letters, "memo.txt")}) {
            // The files stay empty; the listings below depend only on their names and extensions.
            new FileOutputStream(file).close();
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        OpenActivity open = open();
        ViewGroup storages = (ViewGroup) open.findViewById(R.id.home_open_phone_view);
        ViewGroup bookmarks = (ViewGroup) open.findViewById(R.id.home_open_common_view);
        // Bookmarks arrive asynchronously. The loop polls up to 100 times at 10 ms, about one
        // second, until the common view has children, and idles the looper each round so posted
        // results are applied.
        for (int i = 0; i < 100 && bookmarks.getChildCount() == 0; i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
        assertEquals(2, storages.getChildCount());
        assertEquals(3, bookmarks.getChildCount());
        assertEquals(View.VISIBLE, storages.getChildAt(0).findViewById(R.id.chart).getVisibility());
        AppHost.screenshot(open, "open");

        open.findViewById(R.id.home_open_doc).performClick();
        Activity list = child(open);
        List<String> texts = AppHost.texts(list.getWindow().getDecorView());
        assertTrue(texts.contains("report.docx") && texts.contains("old.doc"));
        // The document tile lists .docx and .doc but leaves out .xlsx, so its filter works by
        // extension.
        assertFalse(texts.contains("sheet.xlsx"));
        tap(list, "report.docx");
        assertPicked(open, list, "report.docx", new File(storage, "report.docx").getPath());

        open = open();
        ((ViewGroup) open.findViewById(R.id.home_open_phone_view)).getChildAt(0).performClick();
        Activity driver = child(open);
        tap(driver, "empty");
        // The empty folder shows the empty view; the back press returns to the storage root so
        // that letters can be tapped next.
        assertEquals(View.VISIBLE, driver.findViewById(R.id.empty).getVisibility());
        driver.onBackPressed();
        AppHost.idle();
        tap(driver, "letters");
        tap(driver, "memo.txt");
        assertPicked(open, driver, "memo.txt", new File(letters, "memo.txt").getPath());

        open = open();
        ((ViewGroup) open.findViewById(R.id.home_open_phone_view)).getChildAt(1).performClick();
        Uri uri = Uri.parse("content://com.example.docs/document/letter.odt");
        // The system picker is not run; its request intent is taken from the shadow and answered
        // with RESULT_OK and a content URI.
        shadowOf(open).receiveResult(shadowOf(open).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        // With no picker activity, assertPicked skips the relay step, and the stored path is the
        // URI string itself.
        assertPicked(open, null, "letter.odt", uri.toString());

        // Free space is read both before and after the dialog is built, because it can change
        // between reads; either formatted value passes.
        String free = Formatter.formatFileSize(app, storage.getFreeSpace());
        ((ViewGroup) open.findViewById(R.id.home_open_phone_view)).getChildAt(0).performLongClick();
        String details = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(details, details.contains("Total: " + Formatter.formatFileSize(app, storage.getTotalSpace()))
                && (details.contains("Free: " + free)
                || details.contains("Free: " + Formatter.formatFileSize(app, storage.getFreeSpace()))));
    }

    /**
     * Each call taps the fab again, so every route starts from a fresh OpenActivity with its own
     * request intent stored in openIntent.
     */
    private OpenActivity open() {
        home.findViewById(R.id.fab).performClick();
        openIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class, openIntent).setup().get();
        AppHost.idle();
        return open;
    }

    /** The screen the last tap on parent started, built. */
    private static Activity child(Activity parent) throws Exception {
        // peek leaves the request in the shadow's queue, so assertPicked can take it later with
        // getNextStartedActivityForResult. The component's class name is loaded by reflection so
        // the right activity type is built.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity child = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idle();
        return child;
    }

    /**
     * findViewsWithText matches text case-insensitively as a substring, and the first match is
     * used. The walk up the parents reaches the row that owns the click listener. If nothing
     * matches, get(0) throws.
     */
    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    /** The picker's answer goes through OpenActivity to HomeActivity, which stores the job. */
    private void assertPicked(OpenActivity open, Activity picker, String name, String path) {
        // A picker activity must have finished with result code 102; its code and intent are then
        // handed to OpenActivity for the request it started.
        if (picker != null) {
            IntentForResult started = shadowOf(open).getNextStartedActivityForResult();
            assertEquals(102, shadowOf(picker).getResultCode());
            shadowOf(open).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                    shadowOf(picker).getResultIntent());
        }
        // OpenActivity must finish itself after receiving a pick; its own result then goes to home
        // under openIntent.
        assertTrue(open.isFinishing());
        shadowOf(home).receiveResult(openIntent, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        UtilsHandler db = new UtilsHandler(home);
        ArrayList<FileItem> jobs = db.getFiles();
        db.close();
        // The newest job is taken as the last entry, which relies on getFiles returning rows in
        // the order they were stored.
        FileItem job = jobs.get(jobs.size() - 1);
        assertEquals(name, job.getFileName());
        assertEquals(path, job.getPath());
    }
}
