/*
 * Schedules the SDK start-up. initWithDelay wraps the context in an InitTask and either runs it at
 * once or posts it to the main looper. InitTask then calls init on the single instance, which is
 * created lazily.
 */
package fl.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SdkInitializer {

	static String appKey = "YOUR_APP_KEY";
	static String channel = "";
	private static SdkInitializer instance;
	private SdkInitializer(){}

	public static void initWithDelay(final Context ctx){
		Runnable r = new InitTask(ctx);
		int delaySecond = getDelaySeconds();
		if (delaySecond <= 0){
			r.run();
		}else{
			// getDelaySeconds gives 10, so the task runs 10000 ms later on the main thread.
			new Handler(Looper.getMainLooper()).postDelayed(r, delaySecond * 1000);
		}
	}

	public static SdkInitializer getInstance(){
		if (instance == null){
			instance = new SdkInitializer();
		}
		return instance;
	}

	public static int getDelaySeconds(){
		int delaySeconds = 0;
		try {
			delaySeconds = Integer.valueOf("10");
		} catch (Exception e) {
		}
		return delaySeconds;
	}

	public void init(Context context, String appKey, String channel) {
		vendor.sdk.SdkBootstrap.start(appKey, channel, context);
	}

	public void preload(Context ctx){
		SdkDispatcher.dispatch(2, new Object[] { ctx, 1.0F });
	}
}
