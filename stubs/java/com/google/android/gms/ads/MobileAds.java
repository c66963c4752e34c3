// Stand-in for the ads SDK, which no registry serves here: written from this app's calls; loads no ad by itself.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public final class MobileAds {

    private static final Map<Context, RewardedVideoAd> REWARDED = new WeakHashMap<>();

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        // Nothing to set up.
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Context key = context.getApplicationContext();
        if (key == null) {
            key = context;
        }
        RewardedVideoAd ad = REWARDED.get(key);
        if (ad == null) {
            ad = new RewardedVideoAd();
            REWARDED.put(key, ad);
        }
        return ad;
    }
}
