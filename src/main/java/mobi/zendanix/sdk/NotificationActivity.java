/*
 * A full-screen activity opened from a notification. It shows one promoted app's image as its
 * background and starts that app's download when tapped. The app is chosen by the
 * "NotificationCurIndex" integer in the default shared preferences, used as an index into
 * NotificationPoster's app list. Pressing Back opens a confirmation dialog: confirming downloads
 * as a tap would, and cancelling just closes. Both download paths choose in-app or browser
 * download from NotificationPoster.downloadType.
 */
package mobi.zendanix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * <p>文件名:NotificationActivity.java
 * <p>类描述：通知跳转的activity
 */
public class NotificationActivity extends Activity {

	/**
	 * These static fields are read once, when the class loads, so a later change to which list or
	 * context NotificationPoster holds is not seen here.
	 */
	private static Context context = NotificationPoster.getContext();
	private static List<RApp> notificationAppList = NotificationPoster.getNotificationAppList();
	private RelativeLayout view;
	private int curIndex;
	private SharedPreferences perferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default preferences file is shared across the app, so the index saved elsewhere is
		// read back here.
		perferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		view = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The index defaults to 0 and must be below the list size, or get throws before any view
		// is shown.
		curIndex = perferences.getInt("NotificationCurIndex", 0);
		view.setBackgroundDrawable(ResourceLoader.getBitmapDrawable(notificationAppList.get(curIndex)));
		setContentView(view,params);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is read again on each click, so a change made while the screen is open
				// is picked up.
				curIndex = perferences.getInt("NotificationCurIndex", 0);
				RApp app = notificationAppList.get(curIndex);
				if (NotificationPoster.downloadType == 0) {
					DownloadUtils.downloadByApp(context, app ,NotificationPoster.autoOpenDownloadFile);
				}else if (NotificationPoster.downloadType == 1) {
					DownloadUtils.downloadByBrowser(context, app);
				}else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
				// The activity closes after every outcome, including the error toast.
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back does not close the screen; only the dialog
		// buttons call finish.
		Dialog alertDialog = new AlertDialog.Builder(this).  
        setTitle("温馨提示").  
        setMessage("亲，请问你要下载试玩吗？").  
        setIcon(android.R.drawable.ic_dialog_info).  
        setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                // This follows the same steps as tapping the background, reading the stored index
                // again first.
                curIndex = perferences.getInt("NotificationCurIndex", 0);
                System.out.println("curIndex-->" + curIndex);
                RApp app = notificationAppList.get(curIndex);
                if (NotificationPoster.downloadType == 0) {
					DownloadUtils.downloadByApp(context, app ,NotificationPoster.autoOpenDownloadFile);
				}else if (NotificationPoster.downloadType == 1) {
					DownloadUtils.downloadByBrowser(context, app);
				}else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
				finish();
            }
        }).setNegativeButton("取消", 
                new DialogInterface.OnClickListener() {  
            
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                finish();
            }  
        }).  
        create();// 创建对话框  
		alertDialog.show();// 显示对话框  
	}
}
