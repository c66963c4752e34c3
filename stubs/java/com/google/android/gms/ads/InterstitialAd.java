// Stand-in for the ads SDK, which no registry serves here: written from this app's calls; loads no ad by itself.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loadRequested;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Records that a load was requested; loads nothing. */
    public void loadAd(AdRequest request) {
        // The ad unit ID is never checked here; the library throws IllegalStateException when it
        // is unset at load.
        loadRequested = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loadRequested && !loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        loadRequested = false;
        showing = true;
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    /** Test hook: makes a requested ad ready. */
    public void finishLoadingForTest() {
        if (!loadRequested) {
            return;
        }
        loaded = true;
        loadRequested = false;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** Test hook: closes a showing ad. */
    public void closeForTest() {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
