package mobi.zendanix.sdk.utils;

import java.util.Random;

public final class StringUtil {

	private static Random randGen = new Random();

	private static char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
			+ "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

	/**
	 * @Interpret: 生成随机数.
	 */
	public static String randomString(int length) {
		if (length < 1) {
			return null;
		}

		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			randBuffer[i] = numbersAndLetters[randGen
					.nextInt(numbersAndLetters.length)];
		}

		return new String(randBuffer);
	}

	/**
	 * @Interpret: 判断字符是否为空
	 */
	public static boolean isEmpty(String str) {
		if ((str == null) || (str.length() == 0) || ("".equals(str))) {
			return true;
		}
		return false;
	}

	/*****************************************************************************
	 * @Interpret: 进行空间有效求余算法 “三位有效个位快进位算法”
	 * @params: size: 已经使用的空间大小（单位:B）
	 *****************************************************************************/
	public static String convertSpace(long size) {
		if (size < 1000 * 1024) {
			return Math.round(size / 1024f * 10) / 10f + "K";
		} else {
			return Math.round(size / 1024f / 1024f * 10) / 10f + "M";
		}
	}
	
	
	/**
	 * @Interpret: 将字符串转转成long型数据
	 */
	public static long parseLong(String data) {
		long parse = 0;
		try {
			parse = Long.parseLong(data);
		} catch (NumberFormatException e) {

		}
		return parse;
	}

}
