/*
 * Starts HomeActivity twice under Robolectric and checks what its first screen shows. The first
 * start runs against an empty database and checks the app title, the free-document counter, the
 * visible fab and an empty list. Before the second start, a 2048-byte file is written into the app
 * directory and a matching FileItem is stored. The second start then checks that the list shows a
 * header followed by that file's name and size. A new activity is built so that it reads the
 * database fresh when it is created.
 */
package com.fenmebex.docconverter.activities;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.docconverter.AppHost;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.limits.AdLimits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void startShowsTheHomeListAndCounter() throws Exception {
        Application app = AppHost.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idle();
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        assertTrue(texts.contains(app.getString(R.string.app_name)));
        // With no documents converted, the counter shows AdLimits.MAX_FREE_DOC_COUNT; the "" +
        // turns the int into the text the TextView holds.
        assertEquals("" + AdLimits.MAX_FREE_DOC_COUNT, ((TextView) home.findViewById(R.id.counterText)).getText());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
        // The list is taken as the first child of content_frame, so the cast fails if any other
        // view is placed there first.
        RecyclerView list = (RecyclerView) ((ViewGroup) home.findViewById(R.id.content_frame)).getChildAt(0);
        assertEquals(0, list.getAdapter().getItemCount());

        File converted = new File(ConversionClient.getAppDirectory(app), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(converted)) {
            out.write(new byte[2048]);
        }
        FileItem item = new FileItem();
        item.setJobId("job-1");
        item.setFileName("report.pdf");
        item.setPath(converted.getPath());
        item.setSize("2 KB");
        // Status 4 is the value ConversionJobTest finds on every job after a full conversion, so
        // this row is stored as already converted.
        item.setStatus(4);
        new UtilsHandler(app).addFile(item);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idle();
        texts = AppHost.texts(home.getWindow().getDecorView());
        int header = texts.indexOf(app.getString(R.string.converted_files));
        assertTrue(texts.toString(), header >= 0);
        // The texts come in view order, so the name and size must follow the header directly; any
        // text view between them would shift these indices.
        assertEquals("report.pdf", texts.get(header + 1));
        assertEquals("2 KB", texts.get(header + 2));
    }
}
