// Stand-in for the ads SDK, which no registry serves here: written from this app's calls; loads no ad by itself.
package com.google.android.gms.ads.reward;

/** The reward item. */
public class RewardItem {

    /**
     * The library's RewardItem is an interface with getters.
     */
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
