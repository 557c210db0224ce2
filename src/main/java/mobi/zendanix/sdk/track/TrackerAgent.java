package mobi.zendanix.sdk.track;

import android.content.Context;

/**
 * 描述：统计入口，在 Activity 的 onResume 中调用
 */
public class TrackerAgent {

	public static void onResume(Context context) {
		TrackerSDK.getInstance(context).initialize();
	}
}
