/*
 * Starts ad app downloads in one of two ways and logs analytics events for each. downloadByBrowser
 * hands the file URL to whatever handles ACTION_VIEW, credits the app's points to the stored total
 * straight away, and logs both the begin and end events at once, because nothing here follows the
 * browser download. downloadByApp and down start DownloadService instead and log only the begin
 * event; the service's finish callback logs the end event.
 */
package mobi.zendanix.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.IntegralWallPoster;

/**
 * 描述：广告下载工具
 */
public class DownloadUtils {

	public static void downloadByBrowser(Context ctx,RApp ra){
		// getAppType values 0 to 4 select the event name, and any other value logs nothing.
		switch (ra.getAppType()) {
		case 0:
			MobclickAgent.onEvent(ctx, "ar_list_down_begin");
			break;
		case 1:
			MobclickAgent.onEvent(ctx, "ar_bar_down_begin");
			break;
		case 2:
			MobclickAgent.onEvent(ctx, "ar_exitwin_down_begin");
			break;
		case 3:
			MobclickAgent.onEvent(ctx, "ar_showwin_down_begin");
			break;
		case 4:
			MobclickAgent.onEvent(ctx, "ar_norification_down_begin");
			break;
		default:
			break;
		}
		Intent it =new Intent(Intent.ACTION_VIEW,Uri.parse(ra.getFileUrl()));//跳转到浏览器
		ctx.startActivity(it);
		//增加积分
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// Points accumulate under the default preferences key "Point". For example, a stored 30
		// plus an app worth 5 saves 35, and commit writes the new total synchronously.
		int totalPoint =preferences.getInt("Point", 0)+ra.getPoint();
		System.out.println("新增积分："+ra.getPoint());
		System.out.println("现总积分："+totalPoint);
		preferences.edit().putInt("Point", totalPoint).commit();
		IntegralWallPoster.getUpdatePoint(ra.getPoint());
		switch (ra.getAppType()) {
		case 0:
			MobclickAgent.onEvent(ctx, "ar_list_down_end");
			break;
		case 1:
			MobclickAgent.onEvent(ctx, "ar_bar_down_end");
			break;
		case 2:
			MobclickAgent.onEvent(ctx, "ar_exitwin_down_end");
			break;
		case 3:
			MobclickAgent.onEvent(ctx, "ar_showwin_down_end");
			break;
		case 4:
			MobclickAgent.onEvent(ctx, "ar_norification_down_end");
			break;
		default:
			break;
		}
	}
	
	public static void downloadByApp(Context ctx,RApp ra,boolean autoOpenDownloadFile){
		down(ctx, ra.getId(), ra.getName(), ra.getFileUrl(), ra.getAppType(),ra.getPoint(),autoOpenDownloadFile);
	}
	
	public static void down(Context ctx,int nid,String title,String fileurl,int type,int point,boolean autoOpenDownloadFile){
		// The service is started before the begin event is logged, and its start request carries
		// the same type, which it later uses to choose the end event.
		DownloadService.startSevice(ctx,nid,title,fileurl,type,point,autoOpenDownloadFile);
		switch (type) {
		case 0:
			MobclickAgent.onEvent(ctx, "ar_list_down_begin");
			break;
		case 1:
			MobclickAgent.onEvent(ctx, "ar_bar_down_begin");
			break;
		case 2:
			MobclickAgent.onEvent(ctx, "ar_exitwin_down_begin");
			break;
		case 3:
			MobclickAgent.onEvent(ctx, "ar_showwin_down_begin");
			break;
		case 4:
			MobclickAgent.onEvent(ctx, "ar_norification_down_begin");
			break;
		default:
			break;
		}
	}
}
