package mobi.zendanix.sdk.track.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：读取设备信息和已安装应用
 */
public class DeviceInfoUtil {

	public static DeviceInfo getDeviceInfo(Context context) {
		String mac = "";
		String imei = "";
		String imsi = "";
		// 系统拒绝的值保持为空
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mac = notNull(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			LogUtil.d(e.toString());
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			imei = notNull(tm.getDeviceId());
		} catch (Exception e) {
			LogUtil.d(e.toString());
		}
		try {
			imsi = notNull(tm.getSubscriberId());
		} catch (Exception e) {
			LogUtil.d(e.toString());
		}
		return new DeviceInfo(mac, imei, imsi);
	}

	public static List<AppInfo> getPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			String name = info.applicationInfo != null ? info.applicationInfo.loadLabel(pm).toString() : info.packageName;
			apps.add(new AppInfo(name, info.packageName, info.versionName));
		}
		return apps;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
