// Stand-in for the ads SDK, which no registry serves here: written from this app's calls; loads no ad by itself.
package com.google.android.gms.ads.n;

/** The rewarded-video listener. */
public interface c_2 {

    /** Failed to load. */
    void b(int errorCode);

    /** Loaded. */
    void e0();

    /** Closed. */
    void I();

    /** Opened. */
    void J();

    /** Started. */
    void E();

    /** Left application. */
    void K();

    /** Rewarded. */
    void a(a_2 rewardItem);

    /** Completed. */
    void B();
}
