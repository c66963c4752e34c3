// Stand-in for the ads SDK, which no registry serves here: written from this app's calls; loads no ad by itself.
package com.google.android.gms.ads.n;

/** The reward item. */
public class a_2 {

    private final String type;
    private final int amount;

    public a_2(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
