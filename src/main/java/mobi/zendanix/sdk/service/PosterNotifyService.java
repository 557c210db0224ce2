/*
 * Shows one ad notification per start request, cycling through a saved list of apps. The list is
 * read once in onCreate from the object stored under "data", so a list saved later is picked up
 * only after the service is recreated. Each onStart posts the app at curIndex and then advances
 * the index, wrapping to 0 after the last app.
 */
package mobi.zendanix.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.List;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;

/**
 * 描述：Poster通知栏服务
 */
public class PosterNotifyService extends Service {
	/**
	 * Static, so the rotation position survives the service being destroyed and recreated while
	 * the process lives; this is also why onStart must check it against the current list size.
	 */
	private static int curIndex=0;
	private NotificationManager notificationManager;
	private List<RApp> notificationAppList;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("PosterNotifyService-->onCreate......");
		notificationAppList = (List<RApp>) ReadWriteObjectUtil.readObject("data");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("PosterNotifyService-->onDestroy......");
	}
	
	private Handler handler=new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			System.out.println("PosterNotifyService-->Service is running");
			sendEmptyMessageDelayed(0, 1000);
		};
	};
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("PosterNotifyService-->onStart......");
		//推送广告消息
		//下面构建了一个通知
		if(notificationAppList!=null&&!notificationAppList.isEmpty()){
			// Needed because the static index may point past the end of a list that shrank between
			// service instances; for example, index 5 against 3 apps restarts at 0.
			if(curIndex>=notificationAppList.size()){
				curIndex=0;
			}
			int icon = android.R.drawable.ic_dialog_email;
			CharSequence tickerText = notificationAppList.get(curIndex).getName();  //状态栏显示的信息
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
	
			CharSequence contentTitle =notificationAppList.get(curIndex).getName(); //通知栏信息标题
			CharSequence contentText = notificationAppList.get(curIndex).getDesc(); //通知栏信息详细描述
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent =new Intent(Intent.ACTION_VIEW,Uri.parse(notificationAppList.get(curIndex).getFileUrl())); 
			// A tap opens the app's file URL with ACTION_VIEW, and FLAG_ONE_SHOT lets the pending
			// intent be sent only once.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			
			//下面把通知放到通知栏
			notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
			// The fixed id 1 means each new ad replaces the previous one instead of stacking up.
			notificationManager.notify(1, notification);
			curIndex++;
			// Wrapping here keeps curIndex in range after the last app; for example, 3 apps are
			// shown in the order 0, 1, 2, 0.
			if(curIndex==notificationAppList.size()){
				curIndex=0;
			}
		}
	}
}
