/*
 * Keeps a points balance in the default shared preferences under the key "Point" and opens the
 * points-wall list screen. getInstance must run first, because it sets the static context and
 * preferences that every other method reads; init(wall, type, auto) then stores the callback and
 * download settings in static fields. spanWall deducts points when the balance covers the cost and
 * otherwise offers a dialog leading to the list screen. show either opens that screen behind a
 * spinner layer or, when offline with no data ever loaded, asks the user to turn on the network.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mobi.zendanix.sdk.IntegralAppListActivity;
import mobi.zendanix.sdk.interfaces.IntegralWall;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.HttpUtils;
import mobi.zendanix.sdk.utils.Utils;

public class IntegralWallPoster {

	private static Context context;
	private static IntegralWall integralWall;
	private static SharedPreferences perferences;
	/**
	 * Guards the one-time setup, so the data directory and RAppService are initialised once per
	 * process however many network checks succeed.
	 */
	private static boolean hasLoading = false;
	private static IntegralWallPoster instance = null;
	private static RelativeLayout progressBarView;
	public static RelativeLayout parentView;
	private static ProgressBar circleProgressBar;
	private static int delay = 1; // 检测间隔（秒）
	public static int downloadType = 0;
	public static boolean autoOpenDownloadFile = false;

	private static final int HAS_NETWORK = 0;

	// 网络连通后初始化数据，否则每隔 delay 秒重新检测
	private static Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Each message checks connectivity: once online it runs setup and drops any queued
			// checks; otherwise it posts itself again after delay seconds, so polling runs until
			// the network appears.
			if (HttpUtils.isConnectNetwork(context)) {
				init();
				handler.removeMessages(HAS_NETWORK);
			} else {
				sendEmptyMessageDelayed(HAS_NETWORK, delay * 1000);
			}

		}
	};

	public static IntegralWallPoster getInstance(Context c) {
		// The context is replaced on every call, so dialogs and show use the last caller's
		// context, while the instance is created only once.
		context = c;
		perferences = PreferenceManager.getDefaultSharedPreferences(c
				.getApplicationContext());
		if (instance == null) {
			instance = new IntegralWallPoster();
		}
		return instance;
	}

	private static void init() {
		if (!hasLoading) {
			Utils.createAppDataDir();
			RAppService.init(context);
			hasLoading = true;
		}
	}

	/**
	 * Returns the static instance, which is this object only when it was obtained through
	 * getInstance.
	 */
	public IntegralWallPoster init(IntegralWall wall, int type, boolean auto) {
		integralWall = wall;
		downloadType = type;
		autoOpenDownloadFile = auto;
		return instance;
	}

	/**
	 * 获取当前积分
	 */
	public int getPoint() {
		// Gives 0 when no balance has ever been stored.
		return perferences.getInt("Point", 0);
	}

	/**
	 * 说明：回调函数
	 * 
	 * @param point
	 *            当前总积分
	 */
	public static boolean getUpdatePoint(int point) {
		// The callback is optional; the method returns true whether or not one was set.
		if (integralWall != null) {
			integralWall.getUpdatePoint(point);
		}
		return true;
	}

	/**
	 * 消耗积分
	 */
	public boolean spanWall(int point) {
		boolean suceess = false;
		int remainPoint;
		int curPoint = perferences.getInt("Point", 0);
		// A cost equal to the balance succeeds and leaves 0; for example, balance 50 and cost 30
		// stores 20 and returns true, while cost 60 shows the dialog and returns false with the
		// balance unchanged.
		if (point <= curPoint) {
			remainPoint = curPoint - point;
			perferences.edit().putInt("Point", remainPoint).commit();
			suceess = true;
		} else {
			showDialog();
		}
		return suceess;
	}

	/**
	 * 显示积分墙列表
	 */
	public void show() {
		// The network dialog appears only when there is no connection and hasInitData was never
		// stored as true, so a user with loaded data can open the wall offline.
		if (!HttpUtils.isConnectNetwork(context)
				&& !perferences.getBoolean("hasInitData", false)) {
			showNetWorkDialog();
		} else {
			// 加载ProgressBar
			circleProgressBar = new ProgressBar(context);
			progressBarView = new RelativeLayout(context);
			RelativeLayout.LayoutParams progressBarViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressBarViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBarView.addView(circleProgressBar);

			// 包含progressbar的parentview
			parentView = new RelativeLayout(context);
			// The cast below means show needs an Activity context; the full-screen layer with its
			// centred spinner stays on that Activity, and parentView is public so other code can
			// reach it.
			RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			((Activity) context).addContentView(parentView, parentParams);
			parentView.addView(progressBarView, progressBarViewParams);

			// 进入积分分享墙
			Intent intent = new Intent(context, IntegralAppListActivity.class);
			context.startActivity(intent);
		}
	}

	private void showNetWorkDialog() {
		// 如果没有网络,且从未启动过积分墙，提醒设置网络
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("亲，您要打开网络连接吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Queues a network check first, so setup runs once the user comes back
						// online; above API 10 it opens the general settings screen, on older
						// versions the wireless screen.
						handler.sendEmptyMessage(HAS_NETWORK);
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							context.startActivity(new Intent(
									"android.settings.SETTINGS"));
						} else {
							context.startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				}).setNegativeButton("算了吧",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 积分不足时提示去下载应用挣积分
	 */
	private void showDialog() {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("亲，您的积分不足了啦！去下载应用可以挣积分哦！")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("挣积分", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context,
								IntegralAppListActivity.class);
						context.startActivity(intent);
					}
				}).setNegativeButton("等等看",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}
}
