/*
 * Stand-in for the vendor's ad/analytics SDK entry point, which no package registry serves.
 * It does no network work: it only logs that the SDK was started, and with what.
 */
package vendor.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Static-only class; start writes one Android info log line tagged SdkBootstrap.
 */
public final class SdkBootstrap {

    private SdkBootstrap() {}

    public static void start(String appKey, String channel, Context context) {
        Log.i("SdkBootstrap", "started for " + context.getPackageName() + " with app key " + appKey
                + ", channel '" + channel + "'");
    }
}
