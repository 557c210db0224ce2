package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public class DeviceInfoHelper {

	public static int getScreenResolution(Context context, String which) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int Height = windowManager.getDefaultDisplay().getHeight();
		int Width = windowManager.getDefaultDisplay().getWidth();

		int result = -1;

		if (which.equals("Height")) {
			result = Height;
		} else if (which.equals("Width")) {
			result = Width;
		}

		return result;
	}

	public static void SIMCardInfo(Context context) {
		TelephonyManager OSTel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		OSTel.getLine1Number();

		String IMSI = OSTel.getSubscriberId();

		System.out.println("IMSI");

		// no subscriber id without a SIM card
		if (IMSI == null) {
			return;
		}

		// the operator prefixes are checked but not acted on
		if (IMSI.startsWith("46000")) {
		} else if (IMSI.startsWith("46002")) {
		} else if (IMSI.startsWith("46001")) {
		} else if (IMSI.startsWith("46003")) {
		}
	}
}
