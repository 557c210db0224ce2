/*
 * Runs app downloads in the background and mirrors their progress in status-bar notifications. A
 * caller uses startSevice, which packs the download details into extras; onStart reads them and
 * hands them to startDownload. startDownload queues a Behavior with BehaviorManager and runs it
 * through AsyncTaskManager. The Behavior's callbacks feed a code into notifyAppNotification: 0 to
 * 100 means progress, 101 means finished, and anything else means failure. mAppsDownloadMap, keyed
 * by notification id, tracks active downloads, rejects a second start for the same id, and lets
 * the service stop itself once it empties.
 */
package mobi.zendanix.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import app.telrilin.fkcaidianshi.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.AsyncTaskManager;
import mobi.zendanix.sdk.utils.BehaviorManager;
import mobi.zendanix.sdk.utils.Utils;

/**
 * 描述：下载服务
 */
public class DownloadService extends Service {
	private NotificationManager mNotificationManager;
	/**
	 * Static, so the openFile extra of the most recent start request applies to every download
	 * that finishes afterwards, not only to its own.
	 */
	private static boolean autoOpenDownloadFile=false;
	private SharedPreferences preferences;
	/**
	 * Keys are the notification ids of downloads in progress. Values are always null here; only
	 * the key set matters, both for refusing duplicates and for cancelling notifications in
	 * onDestroy.
	 */
	HashMap<Integer, RemoteViews> mAppsDownloadMap =new HashMap<Integer, RemoteViews>();
	
	@Override
	public void onCreate() {
		System.out.println("Service is onCreating.....");
		super.onCreate();
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("mNotificationManager:"+mNotificationManager);
	}
	
	/**
	 * Reposts message 0 to itself after every dispatch, so once started it logs once a second
	 * until onDestroy removes the pending message.
	 */
	private Handler handler=new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			System.out.println("PosterNotifyService-->Service is running");
			sendEmptyMessageDelayed(0, 1000);
		};
	};
	
	/**
	 * mNid serves as both the duplicate key and the notification id, so a second request with an
	 * id already in the map is dropped rather than sharing the notification.
	 */
	private void startDownload(final int mNid,String mTitle,String mFileUrl,final int type,int point){
		if(mAppsDownloadMap.containsKey(mNid)){
			Logs.e("kke", "已经在下载了，就不下了");
			return;
		}
		// The id is reserved before the async work starts, so a repeat request that arrives while
		// this download runs is refused by the check above.
		mAppsDownloadMap.put(mNid, null);
		
		RApp ra =new RApp();
		ra.setName(mTitle);
		ra.setFileUrl(mFileUrl);
		ra.setId(mNid);
		ra.setPoint(point);
		
		// data[1] carries the RApp; every callback below casts data[1] back to RApp, so that slot
		// must keep holding it.
		BehaviorManager.Behavior b = BehaviorManager.getInstance().new Behavior();
		final int seq = BehaviorManager.getInstance().getSequence();
		b.seq = seq;
		b.type = AsyncTaskManager.TYPE_DOWNLOAD;
		b.data=new Object[2];
		b.data[0]=ra.getFileUrl();
		b.data[1]=ra;
		
		b.setCallBack(new BehaviorManager.BehaviorCallBack() {
			@Override
			public void onStart(BehaviorManager.Behavior b) {
				RApp ra = (RApp)b.data[1];
				if(ra!=null){
					ra.mDownloading=0;
					Logs.e("kke", ra.getName()+"已开始下载");
					showAppNotification(ra);
				}
			}

			@Override
			public void onFinished(BehaviorManager.Behavior b) {
				RApp ra = (RApp)b.data[1];
				if(ra!=null){
					// 101 is the completion code in notifyAppNotification, one past the 0 to 100
					// progress range.
					ra.mDownloading=101;
					Logs.e("kke", ra.getName()+"已下载");
					Logs.e("kke", ra.getName()+"下载进度 ="+101);
					notifyAppNotification(ra, 101);
					// type comes from the start intent; values 0 to 4 each log their own analytics
					// event, and any other value logs nothing.
					switch (type) {
					case 0:
						MobclickAgent.onEvent(DownloadService.this, "ar_list_down_end");
						break;
					case 1:
						MobclickAgent.onEvent(DownloadService.this, "ar_bar_down_end");
						break;
					case 2:
						MobclickAgent.onEvent(DownloadService.this, "ar_exitwin_down_end");
						break;
					case 3:
						MobclickAgent.onEvent(DownloadService.this, "ar_showwin_down_end");
						break;
					case 4:
						MobclickAgent.onEvent(DownloadService.this, "ar_norification_down_end");
						break;
					default:
						break;
					}
				}
				// By this point the 101 path has already removed this id through
				// dismissAppNotification, so the service stops once no other download remains.
				if(mAppsDownloadMap.isEmpty()){
					stopSelf();
				}
			}

			@Override
			public void onFailed(BehaviorManager.Behavior b, int errNo) {
				RApp ra = (RApp)b.data[1];
				if(ra!=null){
					// -1 lies outside both 0 to 100 and 101, so notifyAppNotification takes its
					// failure branch, which also frees the id in the map.
					ra.mDownloading = -1;
					Logs.e("kke", ra.getName()+"下载失败");
					Logs.e("kke", ra.getName()+"下载进度 ="+-1);
					notifyAppNotification(ra, -1);
				}
				if(mAppsDownloadMap.isEmpty()){
					stopSelf();
				}
			}

			@Override
			public void onInfo(BehaviorManager.Behavior b, int info) {
				RApp ra = (RApp)b.data[1];
				if(ra!=null){
					// info is passed through unchanged; any value other than 0 to 100 or 101 would
					// be shown as a failure.
					ra.mDownloading = info;
					Logs.e("kke", ra.getName()+"下载进度 ="+info);
					notifyAppNotification(ra, info);
				}
			}
		});
		
		BehaviorManager.getInstance().appendBehavior(b);
		AsyncTaskManager.getInstance().execute(b);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void showAppNotification(RApp ra) {
		
		int icon = android.R.drawable.stat_sys_download;        //通知图标
		CharSequence tickerText = ra.getName();  //通知内的文字
		long when = System.currentTimeMillis();         //通知时间
		
		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle =ra.getName()+"   0%"; //通知栏信息标题
		CharSequence contentText = "获取链接，正在开始下载..."; //通知栏信息详细描述
		
		// FLAG_NO_CLEAR stops the user from swiping away an in-progress notification; only the
		// finished and failed notifications below use FLAG_AUTO_CANCEL.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		//只有下载成功后点击才会去打开文件
		Intent notificationIntent =new  Intent(); 
		// The empty intent gives a tap nothing to open while the download is running.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		// Posting under ra.getId() means each later progress update replaces this notification
		// instead of adding another.
		mNotificationManager.notify(ra.getId(), notification);
	}


	public void notifyAppNotification(RApp ra, final int info) {
		// Example: info 42 shows "name   42%"; 101 opens or offers the package; -1 or any other
		// value shows the failure notification.
		if(info>=0&&info<=100)
		{
			int icon = android.R.drawable.stat_sys_download;		//通知图标
			CharSequence tickerText = ra.getName();   //通知内的文字
			long when = System.currentTimeMillis();			//通知时间
			
			Notification notification = new Notification(icon, tickerText, when);
	
			CharSequence contentTitle =ra.getName()+"   "+info+"%"; //通知栏信息标题
			CharSequence contentText = "正在下载中,请稍候..."; //通知栏信息详细描述
			
			notification.flags |= Notification.FLAG_NO_CLEAR;
			
			//只有下载成功后点击才会去打开文件
			Intent notificationIntent =new  Intent(); 
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_ONE_SHOT);
	
			notification.setLatestEventInfo(this, contentTitle,contentText, contentIntent);
			mNotificationManager.notify(ra.getId(), notification);
		}else if(info==101){
			// With openFile set, the notification is removed and the package installer is launched
			// directly; NEW_TASK is required because a Service has no activity task.
			if(autoOpenDownloadFile){
				dismissAppNotification(ra);
				Intent intent =new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://"+Utils.getRecommendAppLocalPath(ra)),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}else{
				// Otherwise the ongoing notification is cancelled and replaced by a clearable one
				// whose tap opens the package at the path Utils derives from ra.
				dismissAppNotification(ra);
				int icon = android.R.drawable.ic_dialog_info;		//通知图标
				CharSequence tickerText = ra.getName();   //通知内的文字
				long when = System.currentTimeMillis();			//通知时间
				
				Notification notification = new Notification(icon, tickerText, when);
		
				CharSequence contentTitle =ra.getName()+"   100%"; //通知栏信息标题
				CharSequence contentText = "已下载完成，请点击安装！"; //通知栏信息详细描述
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				Intent intent =new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://"+Utils.getRecommendAppLocalPath(ra)),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						intent, PendingIntent.FLAG_ONE_SHOT);
		
				notification.setLatestEventInfo(this, contentTitle,contentText, contentIntent);
				mNotificationManager.notify(ra.getId(), notification);
			}
		}else{
			// On failure the id is freed so the same download can be requested again, and a tap on
			// the notification leads to network settings.
			mAppsDownloadMap.remove(ra.getId());
			int icon = android.R.drawable.stat_sys_download_done;		//通知图标
			CharSequence tickerText = ra.getName();   //通知内的文字
			long when = System.currentTimeMillis();			//通知时间
			
			Notification notification = new Notification(icon, tickerText, when);
	
			CharSequence contentTitle =ra.getName(); //通知栏信息标题
			CharSequence contentText = "下载失败,请检查网络连接！"; //通知栏信息详细描述
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent setNetWorkIntent;
			// On releases above API 10 the general settings screen opens; on older releases the
			// wireless settings screen opens.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
				setNetWorkIntent=new Intent("android.settings.SETTINGS");
			}else{
				setNetWorkIntent=new Intent("android.settings.WIRELESS_SETTINGS");
			}
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					setNetWorkIntent, PendingIntent.FLAG_ONE_SHOT);

			notification.setLatestEventInfo(this, contentTitle,contentText, contentIntent);
			mNotificationManager.notify(ra.getId(), notification);
		}
	}
	
	/**
	 * The map entry is always removed; cancelling is skipped if the notification manager has not
	 * been obtained.
	 */
	public void dismissAppNotification(RApp ra) {
		mAppsDownloadMap.remove(ra.getId());
		if(mNotificationManager != null) {
			mNotificationManager.cancel(ra.getId());
		}	
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Removing the message before sending keeps a single heartbeat chain alive across repeated
		// start requests.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		// A null intent, or one without extras, only restarts the heartbeat and starts no
		// download.
		if(intent!=null&&intent.getExtras()!=null){
			Bundle b =intent.getExtras();
			String mFileUrl =b.getString("mFileUrl");
			// A missing int extra reads as 0 and a missing openFile reads as false, so a request
			// without an id uses notification id 0.
			int mNid=b.getInt("mNid");
			String mTitle =b.getString("mTitle");
			int type=b.getInt("type");
			int point=b.getInt("point");
			autoOpenDownloadFile=b.getBoolean("openFile");
			System.out.println("start service ......");
			startDownload(mNid, mTitle, mFileUrl, type, point);
		}
	}
	
	@Override
	public void onDestroy() {
		Logs.e("kke", "Service终于结束了");
		super.onDestroy();
		handler.removeMessages(0);
		// Cancels only notifications for ids still listed. Finished and failed downloads were
		// already removed from the map, so their final notifications remain after the service
		// ends.
		for(int nid : mAppsDownloadMap.keySet()){
			mNotificationManager.cancel(nid);
		}
	}
	
	/**
	 * Entry point for callers; the extra keys written here must match the ones onStart reads.
	 */
	public static void startSevice(Context ctx,int nId,String title,String url,int type,int point, boolean autoOpenDown){
		Intent intent=new Intent(ctx, DownloadService.class);
		intent.putExtra("mFileUrl", url);
		intent.putExtra("mNid", nId);
		intent.putExtra("mTitle", title);
		intent.putExtra("type", type);
		intent.putExtra("point", point);
		intent.putExtra("openFile", autoOpenDown);
		ctx.startService(intent);
	}
}
