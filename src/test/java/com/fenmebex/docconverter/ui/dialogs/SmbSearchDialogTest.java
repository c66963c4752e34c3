package com.fenmebex.docconverter.ui.dialogs;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmebex.docconverter.AppHost;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.HomeActivity;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.utils.BookmarkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SMB search on the home screen, against a listener on 127.0.0.5:445 or none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmbSearchDialogTest {
    private HomeActivity home;

    /** Shows the search on HomeActivity, the device on Wi-Fi at 127.0.0.1, and waits up to 20 s for it to end. */
    private SmbSearchDialog search() throws Exception {
        Application app = AppHost.prepare();
        // Written with commit, which stores the value synchronously before HomeActivity is built
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SmbSearchDialog dialog = new SmbSearchDialog();
        dialog.show(home.getFragmentManager(), "smb");
        AppHost.idle();
        // Waits up to 200 rounds of 100 ms, about 20 s, idling each round so that UI updates
        // posted by the thread are applied.
        for (int i = 0; i < 200 && dialog.searchThread.isAlive(); i++) {
            AppHost.idle();
            Thread.sleep(100);
        }
        AppHost.idle();
        return dialog;
    }

    /**
     * The latest dialog must be showing and titled smb_connection; this holds whether a computer
     * was picked or nothing was found.
     */
    private MaterialDialog connectionDialog() {
        MaterialDialog connection = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(connection.isShowing());
        assertEquals(home.getString(R.string.smb_connection), connection.getTitleView().getText().toString());
        return connection;
    }

    @Test
    public void listsFoundComputerAndSavesIt() throws Exception {
        // The listener stays open only while searching and picking; it is closed before the server
        // is saved.
        try (ServerSocket smb = new ServerSocket(445, 50, InetAddress.getByName("127.0.0.5"))) {
            SmbSearchDialog dialog = search();
            View window = dialog.getDialog().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/smb.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            RecyclerView list = ((MaterialDialog) dialog.getDialog()).getRecyclerView();
            assertTrue(AppHost.texts(window).contains("127.0.0.5"));
            assertEquals(1, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
        }
        AppHost.idle();
        MaterialDialog connection = connectionDialog();
        assertEquals("127.0.0.5", ((EditText) connection.findViewById(R.id.smb_address)).getText().toString());
        connection.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
        String[] saved = {"127.0.0.5", "smb://127.0.0.5/"};
        assertArrayEquals(saved, new UtilsHandler(home).getSmbList().get(0));
        assertArrayEquals(saved, BookmarkManager.getInstance().getServers().get(0));
    }

    @Test
    public void nothingFoundOpensBlankConnectionDialog() throws Exception {
        search();
        assertEquals(home.getString(R.string.nodevicefound), ShadowToast.getTextOfLatestToast());
        MaterialDialog connection = connectionDialog();
        EditText address = (EditText) connection.findViewById(R.id.smb_address);
        assertEquals("", address.getText().toString());
        // A hand-typed user@host:port is kept whole, both as the name and inside the URL.
        address.setText("guest@127.0.0.5:445");
        connection.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
        assertArrayEquals(new String[] {"guest@127.0.0.5:445", "smb://guest@127.0.0.5:445/"},
                new UtilsHandler(home).getSmbList().get(0));
    }
}
