package mobi.zendanix.sdk.track.util;

import android.util.Log;

/**
 * 描述：统计日志
 */
public class LogUtil {

	private static final String TAG = "TrackerSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
