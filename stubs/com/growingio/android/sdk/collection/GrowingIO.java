// Stand-in for the GrowingIO analytics SDK (its servers are not available here): starting only
// records the configuration, which tests can read back.
package com.growingio.android.sdk.collection;

import android.content.Context;

public class GrowingIO {
    private static Configuration configuration;

    public static void startWithConfiguration(Context context, Configuration configuration) {
        GrowingIO.configuration = configuration;
    }

    public static Configuration getConfiguration() { return configuration; }
}
