/*
 * Checks the free-document allowance end to end. Opening documents spends it, a loaded
 * interstitial delays the third opening until the ad closes, an empty allowance blocks openings
 * with a toast, and a completed rewarded video restores it. The second test pins UtilsHandler's
 * count rules against the separate AdLimits store: clamping between 0 and MAX_FREE_DOC_COUNT, and
 * writes that show up in that store. Both tests use the ads library's test hooks to load, close
 * and complete ads.
 */
package com.fenmebex.docconverter.activities;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmebex.docconverter.AppHost;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.limits.AdLimits;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeDocsTest {

    @Test
    public void documentsAreChargedAndAVideoTopsThemUp() throws Exception {
        Application app = AppHost.prepare();
        // Set before the activity is built, so HomeActivity reads it on creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).commit();
        UtilsHandler db = new UtilsHandler(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView counter = home.findViewById(R.id.counterText);
        // A fresh install starts at MAX_FREE_DOC_COUNT, which is 3.
        assertEquals("" + AdLimits.MAX_FREE_DOC_COUNT, counter.getText());

        home.requestOpenItem(item("a.docx"));
        home.requestOpenItem(item("b.docx"));
        AppHost.idle();
        // Two openings cost two, so 3 - 2 leaves 1.
        assertEquals("" + (AdLimits.MAX_FREE_DOC_COUNT - 2), counter.getText());
        InterstitialAd interstitial = ReflectionHelpers.getField(home, "interstitialAd");
        // With an interstitial loaded, the third opening waits: the table still holds 2 files
        // until the ad is closed, then the third is added and the counter reaches 0.
        interstitial.finishLoadingForTest();
        home.requestOpenItem(item("c.docx"));
        assertEquals(2, db.getFiles().size());
        interstitial.closeForTest();
        AppHost.idle();
        assertEquals(3, db.getFiles().size());
        assertEquals("0", counter.getText());

        // With no rewarded video loaded, the fab only shows no_available_video.
        home.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.no_available_video), ShadowToast.getTextOfLatestToast());
        // At 0 the opening is refused with no_free_docs, and nothing is added.
        home.requestOpenItem(item("d.docx"));
        assertEquals(app.getString(R.string.no_free_docs), ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.getFiles().size());

        // A loaded rewarded video swaps the counter for the play icon; the counter becomes
        // INVISIBLE, not GONE.
        MobileAds.getRewardedVideoAdInstance(home).finishLoadingForTest();
        AppHost.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.videoPlayIcon).getVisibility());
        assertEquals(View.INVISIBLE, counter.getVisibility());
        AppHost.screenshot(home, "video");
        // The fab now asks first. Confirming plays the video, and completing it with FREE_DOCS
        // takes the counter from 0 to 3 and shows it again.
        home.findViewById(R.id.fab).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MobileAds.getRewardedVideoAdInstance(home).completeForTest(AdLimits.FREE_DOCS);
        AppHost.idle();
        assertEquals("" + AdLimits.FREE_DOCS, counter.getText());
        assertEquals(View.VISIBLE, counter.getVisibility());
    }

    @Test
    public void countRules() {
        Application app = AppHost.prepare();
        UtilsHandler db = new UtilsHandler(app);
        AdLimits limits = new AdLimits(app);
        // With nothing stored anywhere, the count is MAX_FREE_DOC_COUNT.
        assertEquals(AdLimits.MAX_FREE_DOC_COUNT, db.getFreeDocCount());
        // With the default preference at 2 and AdLimits at 1, UtilsHandler reports 1; raising
        // AdLimits to 3 afterwards still reports 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("free_doc_count", 2).commit();
        limits.setFreeDocCount(1);
        assertEquals(1, db.getFreeDocCount());
        limits.setFreeDocCount(3);
        assertEquals(1, db.getFreeDocCount());

        // -3 is stored as 0 in the AdLimits store, and MAX + 5 = 8 is read back as 3.
        db.setFreeDocCount(-3);
        assertEquals(0, limits.getFreeDocCount());
        db.setFreeDocCount(AdLimits.MAX_FREE_DOC_COUNT + 5);
        assertEquals(AdLimits.MAX_FREE_DOC_COUNT, db.getFreeDocCount());

        db.setFreeDocCount(0);
        // Decrementing from 0 returns -1 and stores -1 in AdLimits, the same value that
        // getFreeDocCount uses for an absent count.
        assertEquals(-1, db.decrementFreeDocCount());
        assertEquals(-1, limits.getFreeDocCount());
    }

    /**
     * Only a name and a path under /sdcard are set; the file itself is never created.
     */
    private static FileItem item(String name) {
        FileItem item = new FileItem();
        item.setFileName(name);
        item.setPath("/sdcard/" + name);
        return item;
    }
}
