/*
 * Starts a local conversion server with a temporary output folder and points the app at it. It
 * then launches HomeActivity through its launcher intent and prints the port, the screenshot path
 * and the texts on screen. The server is stopped in finally, so a failed launch or screenshot does
 * not leave it running.
 */
package com.fenmebex.docconverter;

import android.app.Activity;
import android.content.Intent;

import com.fenmebex.docconverter.activities.HomeActivity;

import org.junit.Test;
import stubs.server.ConversionServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The start (README): the conversion server stand-in on 127.0.0.1, then the launcher activity
 * under Robolectric; saves target/start.png and prints the texts on screen. Not run by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 is passed, and the port actually used is read back with getPort afterwards.
        ConversionServer server = new ConversionServer(0, Files.createTempDirectory("conversions").toFile());
        server.start();
        try {
            AppHost.prepare();
            // Called after prepare, which set port 1, so this port wins.
            AppHost.useServer(server.getPort());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity.class);
            Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
            // Lets posted layout and loading work finish before the window is drawn.
            AppHost.idle();
            File png = AppHost.screenshot(home, "start");
            System.out.println("Conversion server stand-in on 127.0.0.1:" + server.getPort());
            System.out.println("Screen saved to " + png.getAbsolutePath());
            System.out.println("On screen: " + AppHost.texts(home.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }
}
