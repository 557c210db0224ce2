package mobi.zendanix.sdk.common;

/**
 * 广告开关与时间间隔。开关 1 为开、0 为关；时间以秒计。
 */
public class Constant {

	/** banner 广告开关 */
	public static final int BANNER_OPEN = 1;
	/** banner 轮换间隔（秒） */
	public static final int BANNER_TIME = 15;

	/** 弹窗广告开关 */
	public static final int POPUP_OPEN = 1;
	/** 弹窗轮换间隔（秒） */
	public static final int POPUP_TIME = 60;

	/** 退出广告开关 */
	public static final int EXIT_OPEN = 1;

	/** 通知栏广告开关 */
	public static final int NOTIIFICATION_OPEN = 1;
	/** 通知栏广告间隔（秒），也是系统闹钟的重复间隔 */
	public static final int NOTIIFICATION_TIME = 3600;

	/** 广告服务器接口地址，%s 为接口名 */
	public static final String SERVER_URL = "http://www.zendanix.example/api/%s";
}
