package mobi.zendanix.sdk.track.id;

import android.content.Context;

import mobi.zendanix.sdk.track.util.DeviceInfo;
import mobi.zendanix.sdk.track.util.DeviceInfoUtil;
import mobi.zendanix.sdk.track.util.HashAlgorithm;

public class Identity {

	public static String getIdentify(Context context) {
		DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);

		String src = deviceInfo.getMac() + deviceInfo.getImei()
				+ deviceInfo.getImsi();

		return HashAlgorithm.MD5(src).toLowerCase();
	}

}
