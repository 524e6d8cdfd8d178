// Stand-in for the GrowingIO analytics SDK (its servers are not available here): event hooks that
// record nothing.
package com.growingio.android.sdk.autoburry;

import android.content.Context;
import android.content.Intent;

public class VdsAgent {
    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {}

    public static void onLocationChanged(Object listener, Object location) {}
}
