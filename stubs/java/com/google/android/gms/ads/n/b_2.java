// Stand-in for the ads SDK, which no registry serves here: written from this app's calls; loads no ad by itself.
package com.google.android.gms.ads.n;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** The rewarded-video ad. */
public class b_2 {

    private c_2 listener;
    private boolean loadRequested;
    private boolean loaded;
    private boolean showing;

    /** Load: records that a load was requested; loads nothing. */
    public void a(String adUnitId, AdRequest request) {
        if (!loaded) {
            loadRequested = true;
        }
    }

    /** Is loaded. */
    public boolean g0() {
        return loaded;
    }

    /** Show. */
    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (listener != null) {
            listener.J();
        }
        if (listener != null) {
            listener.E();
        }
    }

    /** Set listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Resume. */
    public void a(Context context) {
    }

    /** Destroy: drops the listener. */
    public void b(Context context) {
        listener = null;
    }

    /** Pause. */
    public void c(Context context) {
    }

    /** Test hook: makes a requested ad ready. */
    public void finishLoadingForTest() {
        if (!loadRequested || loaded) {
            return;
        }
        loadRequested = false;
        loaded = true;
        if (listener != null) {
            listener.e0();
        }
    }

    /** Test hook: grants the reward and closes a showing ad. */
    public void completeForTest(int amount) {
        if (!showing) {
            return;
        }
        if (listener != null) {
            listener.a(new a_2("docs", amount));
        }
        if (listener != null) {
            listener.B();
        }
        showing = false;
        if (listener != null) {
            listener.I();
        }
    }
}
