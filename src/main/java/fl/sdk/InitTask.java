/*
 * Runnable that starts the SDK through SdkInitializer.init with the saved context, appKey and
 * channel. It logs any exception instead of letting it escape.
 */
package fl.sdk;

import android.content.Context;

final class InitTask implements Runnable {

    final Context appContext;

    InitTask(Context ctx) {
        appContext = ctx;
    }

    @Override
    public void run() {
        try {
            final SdkInitializer si = SdkInitializer.getInstance();
            si.init(appContext, SdkInitializer.appKey, SdkInitializer.channel);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
