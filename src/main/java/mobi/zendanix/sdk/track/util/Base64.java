package mobi.zendanix.sdk.track.util;

/**
 * 描述：Base64 编码
 */
public class Base64 {

	public static byte[] encodeToBytes(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
