package mobi.zendanix.sdk.utils;

import java.io.File;

import mobi.zendanix.sdk.model.RApp;

public class Utils {

	/**
	 * SDK 的数据目录（外部存储下的 zendanix/），存放广告图片和下载的应用
	 */
	private static String getAppDataDir() {
		return ReadWriteObjectUtil.SDPath() + "zendanix" + File.separator;
	}

	/**
	 * 创建数据目录
	 */
	public static void createAppDataDir() {
		File dir = new File(getAppDataDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 应用下载后的本地路径：数据目录 + 下载地址的文件名
	 */
	public static String getRecommendAppLocalPath(RApp ra) {
		return getAppDataDir() + getFileName(ra.getFileUrl());
	}

	/**
	 * 广告图片的本地路径：数据目录 + 图片地址的文件名
	 */
	public static String getRecommendAppImagePath(RApp ra) {
		return getAppDataDir() + getFileName(ra.getImage());
	}

	// 取地址最后一个 / 之后的部分
	private static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
