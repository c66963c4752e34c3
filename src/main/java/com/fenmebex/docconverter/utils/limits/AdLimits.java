/*
 * Keeps a free-document count in a private preferences file of its own, apart from the default
 * preferences, with -1 meaning no value is stored. Writes use commit, which is synchronous, so a
 * read right after sees the new count.
 */
package com.fenmebex.docconverter.utils.limits;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The free-document allowance's own store, beside the preference that UtilsHandler keeps.
 */
public class AdLimits {
    /** Documents a granted reward adds. */
    public static final int FREE_DOCS = 3;
    /** The initial allowance and the most the count may hold. */
    public static final int MAX_FREE_DOC_COUNT = 3;

    private static final String STORE = "ad_limits";
    private static final String KEY_COUNT = "free_doc_count";

    private final SharedPreferences store;

    public AdLimits(Context context) {
        store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The stored count, or -1 when this store holds none. */
    public int getFreeDocCount() {
        return store.getInt(KEY_COUNT, -1);
    }

    public void setFreeDocCount(int count) {
        // No range check happens here; any int is stored as given.
        store.edit().putInt(KEY_COUNT, count).commit();
    }
}
