package mobi.zendanix.sdk.track.util;

/**
 * 描述：设备标识
 */
public class DeviceInfo {

	private String mac;
	private String imei;
	private String imsi;

	public DeviceInfo(String mac, String imei, String imsi) {
		this.mac = mac;
		this.imei = imei;
		this.imsi = imsi;
	}

	public String getMac() {
		return mac;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}
}
