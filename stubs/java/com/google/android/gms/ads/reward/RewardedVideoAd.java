// Stand-in for the ads SDK, which no registry serves here: written from this app's calls; loads no ad by itself.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** The rewarded-video ad. */
public class RewardedVideoAd {

    /**
     * The library's RewardedVideoAd is an interface obtained from MobileAds, not a class.
     */
    private RewardedVideoAdListener listener;
    private boolean loadRequested;
    private boolean loaded;
    private boolean showing;

    /** Records that a load was requested; loads nothing. */
    public void loadAd(String adUnitId, AdRequest request) {
        if (!loaded) {
            loadRequested = true;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
        }
        if (listener != null) {
            listener.onRewardedVideoStarted();
        }
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, as is pause; the library uses both to pause and resume the ad along with the
     * activity.
     */
    public void resume(Context context) {
    }

    /** Drops the listener. */
    public void destroy(Context context) {
        listener = null;
    }

    public void pause(Context context) {
    }

    /** Test hook: makes a requested ad ready. */
    public void finishLoadingForTest() {
        if (!loadRequested || loaded) {
            return;
        }
        loadRequested = false;
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    /** Test hook: grants the reward and closes a showing ad. */
    public void completeForTest(int amount) {
        if (!showing) {
            return;
        }
        if (listener != null) {
            listener.onRewarded(new RewardItem("docs", amount));
        }
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        }
        showing = false;
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }
}
