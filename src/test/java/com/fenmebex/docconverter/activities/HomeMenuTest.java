/*
 * Drives HomeActivity's options menu through Robolectric and checks the list it shows: the sort
 * dialogs, the grid and list toggle, search, settings and exit, plus a table of sort settings
 * applied to a real temporary folder. Files are written to the app directory and registered in
 * UtilsHandler before the activity is built, so the first load finds them. shown cuts the visible
 * texts down to known file names, so the assertions see only the list's order.
 */
package com.fenmebex.docconverter.activities;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmebex.docconverter.AppHost;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.fragments.FileBrowserFragment;
import com.fenmebex.docconverter.utils.OpenMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMenuTest {
    private static final List<String> NAMES = Arrays.asList("notes.docx", "report.pdf", "budget.xlsx");

    @Test
    public void menuSortsSwitchesSearchesAndLeaves() throws Exception {
        Application app = AppHost.prepare();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("first_run", false).commit();
        UtilsHandler db = new UtilsHandler(app);
        // The sizes differ, so a size sort has one clear order: 9000, 2000, 500 bytes.
        int[] sizes = {9000, 2000, 500};
        for (int i = 0; i < 3; i++) {
            File file = new File(ConversionClient.getAppDirectory(app), NAMES.get(i));
            Files.write(file.toPath(), new byte[sizes[i]]);
            FileItem item = new FileItem();
            item.setJobId("job" + i);
            item.setFileName(file.getName());
            item.setPath(file.getPath());
            item.setSize(sizes[i] + " B");
            item.setStatus(4);
            db.addFile(item);
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        AppHost.idle();
        // The first load orders by name, not by insertion: budget.xlsx, notes.docx, report.pdf.
        assertEquals(Arrays.asList("budget.xlsx", "notes.docx", "report.pdf"), shown(home, NAMES));

        // Sort by: size, descending.
        shadowOf(home).clickMenuItem(R.id.sortby);
        MaterialDialog sort = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog's RecyclerView bind its rows, so findViewHolderForAdapterPosition
        // finds one.
        AppHost.idle();
        // Position 2 picks size, and the negative button applies it descending: notes 9000, report
        // 2000, budget 500.
        sort.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        sort.getActionButton(DialogAction.NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("notes.docx", "report.pdf", "budget.xlsx"), shown(home, NAMES));
        AppHost.screenshot(home, "sorted");

        // Directory sort: files first, kept for a new instance.
        shadowOf(home).clickMenuItem(R.id.dsort);
        MaterialDialog dsort = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppHost.idle();
        // Position 1 picks files first; this dialog closes on the tap alone, with no button.
        dsort.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        assertFalse(dsort.isShowing());
        // A full teardown and a new instance show the choice was stored, not just held in memory,
        // because the dialog reopens with index 1 selected.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        AppHost.idle();
        shadowOf(home).clickMenuItem(R.id.dsort);
        assertEquals(1, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
        ShadowDialog.getLatestDialog().dismiss();

        // View: grid and back to list, kept in the grid and list tables.
        String path = home.getCurrentMainFragment().getCurrentPath();
        RecyclerView list = (RecyclerView) home.getCurrentMainFragment().getView();
        shadowOf(home).clickMenuItem(R.id.view);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The table write may finish after clickMenuItem returns, so waitFor polls.
        waitFor(db, true, path);
        shadowOf(home).clickMenuItem(R.id.view);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        waitFor(db, false, path);

        // Search: "rep" leaves report.pdf; empty shows all; a tap beside hides the field.
        shadowOf(home).clickMenuItem(R.id.search);
        EditText query = (EditText) home.findViewById(R.id.search_edit_text);
        // rep matches only report.pdf; clearing the text brings back all three.
        query.setText("rep");
        AppHost.idle();
        assertEquals(Arrays.asList("report.pdf"), shown(home, NAMES));
        query.setText("");
        AppHost.idle();
        assertEquals(3, shown(home, NAMES).size());
        home.findViewById(R.id.fab_bg).performClick();
        assertFalse(home.getToolbarHelper().getSearchView().isEnabled());

        // Settings opens AboutActivity; exit finishes.
        shadowOf(home).clickMenuItem(R.id.settings);
        // Robolectric records the started intent without launching it, so AboutActivity is built
        // separately from that intent.
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(AppHost.texts(aboutActivity.getWindow().getDecorView()).contains(home.getString(R.string.app_name)));
        shadowOf(home).clickMenuItem(R.id.exit);
        // isFinishing turns true at once, even though the activity is not yet destroyed.
        assertTrue(home.isFinishing());
    }

    /** Name, date, size or type, ascending or descending, folders first or files first. */
    @Test
    public void sortRules() throws Exception {
        Application app = AppHost.prepare();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("first_run", false).commit();
        // Two folders and three files with distinct sizes and mixed times, so each sort key gives
        // a different order.
        File dir = Files.createTempDirectory("sort").toFile();
        List<String> names = Arrays.asList("a_dir", "b_dir", "a.pdf", "b.txt", "c.doc");
        int[] sizes = {0, 0, 30, 10, 20};
        for (int i = 0; i < 5; i++) {
            File file = new File(dir, names.get(i));
            if (i < 2) file.mkdir();
            else Files.write(file.toPath(), new byte[sizes[i]]);
            // Times of 1, 2, 1, 3 and 2 million ms: b.txt is newest, then b_dir and c.doc, then
            // a_dir and a.pdf.
            file.setLastModified(new long[] {1, 2, 1, 3, 2}[i] * 1000000L);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.loadPath(dir.getPath(), OpenMode.FILE.ordinal());
        FileBrowserFragment list = home.getCurrentMainFragment();
        // Each row holds sortby, dirontop and the expected order. Traced: 0 is name ascending with
        // folders first; 5 is date descending, as in b.txt, c.doc, a.pdf; 2 is size ascending,
        // with dirontop 1 putting files first; 7 is type descending, as in txt, pdf, doc.
        String[][] cases = {
                {"0", "0", "[a_dir, b_dir, a.pdf, b.txt, c.doc]"},
                {"5", "0", "[b_dir, a_dir, b.txt, c.doc, a.pdf]"},
                {"2", "1", "[b.txt, c.doc, a.pdf, a_dir, b_dir]"},
                {"7", "0", "[b_dir, a_dir, b.txt, a.pdf, c.doc]"}};
        for (String[] c : cases) {
            // loadSortPreference picks up the new strings, and updateList sorts again with them.
            prefs.edit().putString("sortby", c[0]).putString("dirontop", c[1]).commit();
            list.loadSortPreference();
            list.updateList();
            AppHost.idle();
            // The sortby value is the failure message, so a failure names its case.
            assertEquals(c[0], c[2], shown(home, names).toString());
        }
    }

    /**
     * Keeps only texts found in all, in screen order; every other visible text is dropped.
     */
    private static List<String> shown(HomeActivity home, List<String> all) {
        List<String> names = new ArrayList<>();
        for (String text : AppHost.texts(home.getCurrentMainFragment().getView())) {
            if (all.contains(text)) names.add(text);
        }
        return names;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), then asserts, so a timeout fails on the
     * exact table that is wrong.
     */
    private static void waitFor(UtilsHandler db, boolean grid, String path) throws InterruptedException {
        // grid true means the path is in the grid table and not in the list table; false means the
        // reverse.
        for (int i = 0; i < 100 && !(db.getGrid().contains(path) == grid && db.getList().contains(path) != grid); i++) {
            Thread.sleep(50);
        }
        assertEquals(grid, db.getGrid().contains(path));
        assertEquals(!grid, db.getList().contains(path));
    }
}
