/*
 * Shows a list of recommended apps that refreshes itself. onCreate fills an IntegralAppListAdapter
 * from RAppService.getRecommendApps, attaches it to the list view, registers a receiver for the
 * "mobi.zendanix.SDK.RAppService" action and queues the first one-second refresh. The handler and
 * the receiver share the MSG_UPDATE message: the handler queues it again on each tick, and the
 * receiver or onDestroy removes it. While the list is open, IntegralWallPoster.parentView is
 * hidden.
 */
package mobi.zendanix.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import mobi.zendanix.sdk.poster.IntegralWallPoster;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.R;

/**
 * <p>类描述：	应用推荐列表
 */
public class IntegralAppListActivity extends Activity
{
	/**
	 * This is the only message the handler queues, so removeMessages with this value cancels the
	 * whole refresh loop.
	 */
	private static final int MSG_UPDATE = 0;
	public static Bitmap mStar;
	public static Bitmap mStarGray;
	private ListView integralAppList;
	private IntegralAppListAdapter integralAppListAdapter;
	
	/**
	 * Polls RAppService once a second and reloads the list. Each dispatch posts the next
	 * MSG_UPDATE, so the loop only stops when the broadcast receiver or onDestroy removes the pending
	 * message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Each tick swaps in a fresh list from the service, and notifyDataSetChanged makes the
			// list view rebind its visible rows through getView.
			integralAppListAdapter.setData(RAppService.getRecommendApps(IntegralAppListActivity.this));
			integralAppListAdapter.notifyDataSetChanged();
			System.out.println("IntegralAppListAdapter-->通知数据更新！！！！");
			sendEmptyMessageDelayed(MSG_UPDATE, 1000L);
		};
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	// Android requires window features to be requested before setContentView, so this call
    	// must stay first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        try{
	        setContentView(R.layout_recommend_app_list);
	        integralAppList = (ListView) findViewById(R.id_app_recommend_listview);
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        integralAppListAdapter = new IntegralAppListAdapter(this);
	        integralAppListAdapter.setData(RAppService.getRecommendApps(this));
	        integralAppList.setAdapter(integralAppListAdapter);
	        // The receiver is registered without a handler, so onReceive runs on the main thread.
	        // It cannot run before onCreate returns, and by then the first tick is already queued
	        // for it to cancel.
	        registerBoradcastReceiver();
	        handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000L);
	        // parentView is a static field on the poster and is hidden only when it has been set.
	        if (null != IntegralWallPoster.parentView) {
	        	IntegralWallPoster.parentView.setVisibility(View.GONE);
	        }
        } catch (SecurityException e) {
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        }
    }
    
    /* 注册Intent接收者*/
    private void registerBoradcastReceiver(){
    	IntentFilter	intentFilter = new IntentFilter();
    	intentFilter.addAction("mobi.zendanix.SDK.RAppService");
    	registerReceiver(broadcastReceiver, intentFilter);
    }
    
    /* 接收数据更新通知广播*/
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("mobi.zendanix.SDK.RAppService")){
				// After the broadcast the list keeps showing the last data fetched, and no further
				// ticks run.
				handler.removeMessages(MSG_UPDATE);
				System.out.println("广播：接收到数据更新完毕广播");
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Copies landscape from the host only. The cast requires ZendaNixSDK.getContext() to be an
		// Activity.
		if (((Activity) ZendaNixSDK.getContext())
				.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// This undoes the registration from onCreate. Removing the message also stops the handler
		// from touching the adapter after the activity is gone.
		unregisterReceiver(broadcastReceiver);
		handler.removeMessages(MSG_UPDATE);
		super.onDestroy();
	}
}
