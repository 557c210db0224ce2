package mobi.zendanix.sdk.track.util;

import java.security.MessageDigest;

/**
 * 描述：摘要算法
 */
public class HashAlgorithm {

	/**
	 * 返回 MD5 的十六进制串
	 */
	public static String MD5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.d(e.toString());
			return "";
		}
	}
}
