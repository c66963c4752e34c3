/*
 * Sets up the Robolectric environment each test expects before it builds an activity: singletons
 * cleared, external storage mounted, storage permissions granted and the three server preferences
 * aimed at 127.0.0.1. The other helpers run the main looper, read the visible texts of a view tree
 * and render a window to a PNG, which the tests use to drive and check screens. prepare must come
 * first; a later useServer call overrides the port it sets.
 */
package com.fenmebex.docconverter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.docconverter.data.FileItemManager;
import com.fenmebex.docconverter.utils.BookmarkManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device does it: storage mounted, storage permission granted, network up
 * (Robolectric's default), and the conversion server settings pointed at this machine (by
 * default at a closed port; useServer points them at a server).
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application; the app's singletons must not keep the last one's.
        ReflectionHelpers.setStaticField(FileItemManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BookmarkManager.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        useServer(1);
        return app;
    }

    /** Points ConversionClient's three server settings at a server on 127.0.0.1. */
    public static void useServer(int port) {
        String host = "127.0.0.1:" + port;
        // Written with commit, which is synchronous, so the values are in place before an activity
        // started next reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upload_server", host).putString("master_server", host)
                .putString("stats_server", host).commit();
    }

    public static void idle() {
        // Runs every task already posted to the main looper, so pending UI work finishes before a
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view prunes its whole subtree, since this check comes before the recursion;
        // empty texts are skipped as well.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first in child order, so a parent's text comes before each child's subtree in
        // turn.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/name.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // since it is not created here.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
