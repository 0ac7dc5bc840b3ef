/*
 * Stand-in for the vendor SDK's dispatcher, which no package registry serves.
 * It does no network work: it only logs each call it is handed.
 */
package fl.sdk;

import android.util.Log;

import java.util.Arrays;

final class SdkDispatcher {

    private SdkDispatcher() {}

    static void dispatch(int code, Object[] args) {
        Log.i("SdkDispatcher", "dispatch " + code + " " + Arrays.toString(args));
    }
}
