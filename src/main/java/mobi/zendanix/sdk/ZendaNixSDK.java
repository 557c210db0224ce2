package mobi.zendanix.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.poster.BannerPoster;
import mobi.zendanix.sdk.poster.ExitPoster;
import mobi.zendanix.sdk.poster.PopupPoster;
import mobi.zendanix.sdk.poster.RecommandPoster;
import mobi.zendanix.sdk.receiver.SystemClockAlarmReceiver;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.Utils;

/**
 * SDK 入口：init 之后各个 show 方法把调用交给对应的海报。
 */
public class ZendaNixSDK {
	private static Context context;
	public static RelativeLayout parentView;

	/**
	 * 初始化。context 要是 Activity，海报会把视图加到它上面。
	 */
	public static void init(Context ctx) {
		context = ctx;
		R.init(ctx);
		Utils.createAppDataDir();
		RAppService.init(ctx);

		// 每隔 NOTIIFICATION_TIME 秒由 SystemClockAlarmReceiver 启动通知栏广告服务
		Intent intent = new Intent(ctx, SystemClockAlarmReceiver.class);
		intent.setAction("android.alarm.repeat.action");
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		long interval = Constant.NOTIIFICATION_TIME * 1000L;
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pi);
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * @param position 1:顶部 0:底部
	 * @param downloadType 0:应用内下载 1:浏览器下载
	 */
	public static void showBannerPoster(int position, int downloadType, boolean autoOpenDownloadFile) {
		BannerPoster.getInstance(context).show(position, downloadType, autoOpenDownloadFile);
	}

	/**
	 * timescale 秒后弹出第 which 个广告，which 为 -1 时随机
	 */
	public static void showPopupPoster(int timescale, int downloadType, int which, boolean autoOpenDownloadFile) {
		PopupPoster.getInstance(context).show(timescale, downloadType, which, autoOpenDownloadFile);
	}

	public static void showEixtPoster(int downloadType, boolean autoOpenDownloadFile) {
		ExitPoster.getInstance(context).show(downloadType, autoOpenDownloadFile);
	}

	public static void showRecommandPoster(int downloadType, boolean autoOpenDownloadFile) {
		RecommandPoster.getInstance(context).show(downloadType, autoOpenDownloadFile);
	}
}
