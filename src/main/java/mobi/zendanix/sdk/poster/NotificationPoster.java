/*
 * Posts status-bar notifications that each name one app from a list fetched by RAppService,
 * rotating through that list. The public show methods set static download options and call init to
 * load the list and the NotificationManager. They then queue a message on one of three Handlers:
 * onceHandler posts a single notification, while loopHandler and directHandler each post one and
 * re-queue themselves. All three share the static curIndex and list and post under the same
 * notification id, so each new notification replaces the one already shown.
 */
package mobi.zendanix.sdk.poster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.List;

import mobi.zendanix.sdk.NotificationActivity;
import mobi.zendanix.sdk.common.Constant;
import app.telrilin.fkcaidianshi.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class NotificationPoster{
	/** 每次显示的时间间隔 */
	private int timescale = Constant.NOTIIFICATION_TIME;
	/**
	 * Position of the next app to post, shared by all three handlers and kept for the life of the
	 * process because it is static.
	 */
	private static int curIndex = 0;
	private static List<RApp> notificationAppList;
	private static Context context=null;
	private NotificationManager notificationManager;
	private static boolean hasInit = false;
	
	/**
	 * Message codes; onceHandler and directHandler ignore the code, and loopHandler acts only on
	 * MSG_SHOW_AD.
	 */
	private static final int MSG_SHOW_AD = 0;
	private static final int MSG_SHOW_AD_Direct = 1;
	
	private static NotificationPoster instance=null;
	public static int downloadType = 0;
	public static boolean autoOpenDownloadFile = false;
	public static boolean downloadDirectly=false;
	
	/**
	 * The field initializers create the three Handlers here with the no-argument constructor,
	 * which binds them to the Looper of the calling thread, so the first getInstance call must
	 * come from a thread that has a Looper.
	 */
	private NotificationPoster(){
	}
	
	/**
	 * The stored context is replaced on every call even though the instance is created only once,
	 * so init and the handlers use whichever context was passed last.
	 */
	public static NotificationPoster getInstance(Context ctx){
		context = ctx;
		if(instance==null){
			instance = new NotificationPoster();
		}
		
		return instance;
	}
		
	/**
	 * Posts one notification through onceHandler after timescale seconds and does not repeat; init
	 * reruns on every call. The options are stored even when notifications are turned off.
	 */
	public void show(int timescale, int downloadType, boolean autoOpenDownloadFile) {
		NotificationPoster.downloadType = downloadType;
		NotificationPoster.autoOpenDownloadFile=autoOpenDownloadFile;
		
		Logs.d("广告开闭状态", "NotificationPoster:"+Constant.NOTIIFICATION_OPEN);
		if(Constant.NOTIIFICATION_OPEN!=0){
			init();
			onceHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, timescale*1000);
		}
		
	}
	
	/**
	 * With push true, this posts at once and then repeats. Each such call restarts the one repeating
	 * chain. Otherwise the loop starts only on the first call, after timescale seconds, and later
	 * calls only update the static options.
	 */
	public void show(int timescale, int downloadType, boolean push, boolean autoOpenDownloadFile) {
		Logs.d("广告开闭状态", "NotificationPoster:"+Constant.NOTIIFICATION_OPEN);
		if(Constant.NOTIIFICATION_OPEN!=0){
			NotificationPoster.downloadType = downloadType;
			NotificationPoster.downloadDirectly=push;
			NotificationPoster.autoOpenDownloadFile=autoOpenDownloadFile;
			if(downloadDirectly){
				init();
				directHandler.removeMessages(MSG_SHOW_AD_Direct);
				directHandler.sendEmptyMessage(MSG_SHOW_AD_Direct);
			}else{
				if(!hasInit){
					init();
					loopHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, timescale*1000);
				}
				hasInit = true;
			}
		}
	}

	/**
	 * Must run before any handler fires. The handlers index the list directly, so an empty list
	 * makes get(curIndex) throw. The list is refreshed in place and may shrink below curIndex, so
	 * each handler wraps the index before it reads the list.
	 */
	private void init(){
		notificationAppList = RAppService.getNotificationApps(context);
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	
	/**
	 * Shared by loopHandler and rewritten on every tick.
	 */
	private Intent intent;

	//定时消息循环处理
	private Handler loopHandler = new Handler(){

		// Overrides dispatchMessage directly, so this logic runs after super has passed the
		// message to Handler's default empty handleMessage.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				if(curIndex >= notificationAppList.size()){
					curIndex = 0;
				}
				//保存当前位置
				SharedPreferences perferences =  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				SharedPreferences.Editor editor = perferences.edit();
				editor.putInt("NotificationCurIndex", curIndex);
				editor.commit();
				
				int icon = android.R.drawable.ic_dialog_email;
				CharSequence tickerText = notificationAppList.get(curIndex).getName();
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText, when);
				CharSequence contentTitle = notificationAppList.get(curIndex).getName();
				CharSequence contentText = notificationAppList.get(curIndex).getDesc();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Logs.d("消息通知", "间接下载时间:"+timescale);
				
				Drawable temp = ResourceLoader.getBitmapDrawable(notificationAppList.get(curIndex));
				// When ResourceLoader has no image for the app, a tap opens the app's file URL
				// through ACTION_VIEW; otherwise it opens NotificationActivity.
				if(temp==null){
					intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(notificationAppList.get(curIndex).getFileUrl()));
				}else{
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
		            intent.setClass(context, NotificationActivity.class);
				}
				
				// Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only
				// once.
				PendingIntent notificationIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_ONE_SHOT);
				notification.setLatestEventInfo(context, contentTitle, contentText, notificationIntent);
				final int HELLO_ID = 1;
				// Every handler uses id 1, so each post replaces the notification already shown
				// instead of stacking.
				notificationManager.notify(HELLO_ID, notification);
				//计算数据
				curIndex = curIndex + 1;
				if(curIndex == notificationAppList.size()){
					curIndex = 0;
				}
				//继续执行
				sendEmptyMessageDelayed(MSG_SHOW_AD, timescale*1000);
				
				break;
			default:
				
				break;
			}
		}
	};
	
	//一次性消息处理
	private Handler onceHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Fires for any message code and never re-queues, so each three-argument show call
			// yields at most one post.
			super.dispatchMessage(msg);
			if(curIndex >= notificationAppList.size()){
				curIndex = 0;
			}
			int icon = android.R.drawable.ic_dialog_email;
			CharSequence tickerText = notificationAppList.get(curIndex).getName();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			CharSequence contentTitle = notificationAppList.get(curIndex).getName();
			CharSequence contentText = notificationAppList.get(curIndex).getDesc();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Always targets the file URL, with no image check as in loopHandler.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(notificationAppList.get(curIndex).getFileUrl()));
			PendingIntent notificationIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, contentTitle, contentText, notificationIntent);
			final int HELLO_ID = 1;
			notificationManager.notify(HELLO_ID, notification);
			//计算数据
			curIndex = curIndex + 1;
			if(curIndex == notificationAppList.size()){
				curIndex = 0;
			}
		}
	};
	/**
	 * Repeating chain for push mode. The four-argument show removes pending MSG_SHOW_AD_Direct
	 * messages before sending a new one, so only one chain is pending at a time.
	 */
	private Handler directHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			if(curIndex >= notificationAppList.size()){
				curIndex = 0;
			}
			int icon = android.R.drawable.ic_dialog_email;
			CharSequence tickerText = notificationAppList.get(curIndex).getName();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			CharSequence contentTitle = notificationAppList.get(curIndex).getName();
			CharSequence contentText = notificationAppList.get(curIndex).getDesc();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(notificationAppList.get(curIndex).getFileUrl()));
			PendingIntent notificationIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, contentTitle, contentText, notificationIntent);
			final int HELLO_ID = 1;
			notificationManager.notify(HELLO_ID, notification);
			//计算数据
			curIndex = curIndex + 1;
			if(curIndex == notificationAppList.size()){
				curIndex = 0;
			}
			// Repeats with the field timescale.
			sendEmptyMessageDelayed(MSG_SHOW_AD_Direct, timescale*1000);
		}
	};
	
	/**
	 * Returns the context from the latest getInstance call, or null before any call.
	 */
	public static Context getContext(){
		return NotificationPoster.context;
	}
	/**
	 * Null until init has run.
	 */
	public static List<RApp> getNotificationAppList(){
		return notificationAppList;
	}
}
