/*
 * Shows a list of recommended apps through a RecommendListAdapter and keeps it fresh. onCreate
 * loads the first data from RAppService, clears the right-hand title text, registers for the
 * "mobi.zendanix.SDK.RAppService" broadcast and queues a refresh one second later. The handler and
 * the receiver coordinate through MSG_UPDATE: each handler tick queues the next, and the broadcast
 * or onDestroy removes it. ZendaNixSDK.parentView is hidden while this list is shown.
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
import android.widget.TextView;

import mobi.zendanix.sdk.poster.RecommendListAdapter;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.R;

/**
 * <p>类描述：	应用推荐列表
 */
public class RecommendListActivity extends Activity
{
	/**
	 * Removing messages with this value is what ends the refresh loop.
	 */
	private static final int MSG_UPDATE = 0;
	public static Bitmap mStar;
	public static Bitmap mStarGray;
	private ListView mAppRecommendListview;
	private RecommendListAdapter mAppRecommendListAdapter;
	private TextView			title_right;
	
	/**
	 * Every second this reloads the adapter from RAppService and queues the next tick. Refreshing
	 * continues until the data-complete broadcast or onDestroy clears the queued message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Each tick replaces the whole list, and notifyDataSetChanged makes the list view
			// rebind its visible rows.
			mAppRecommendListAdapter.setData(RAppService.getRecommendApps(RecommendListActivity.this));
			mAppRecommendListAdapter.notifyDataSetChanged();
			System.out.println("RecommendListAdapter-->通知数据更新！！！！");
			sendEmptyMessageDelayed(MSG_UPDATE, 1000L);
		};
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Window features have to be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        try{
	        setContentView(R.layout_recommend_app_list);
	        mAppRecommendListview = (ListView) findViewById(R.id_app_recommend_listview);
	        title_right = (TextView) findViewById(R.id_title_right);
	        // The layout's right-hand title view is blanked on this screen.
	        title_right.setText("");
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        mAppRecommendListAdapter = new RecommendListAdapter(this);
	        mAppRecommendListAdapter.setData(RAppService.getRecommendApps(this));
	        mAppRecommendListview.setAdapter(mAppRecommendListAdapter);
	        // onReceive runs on the main thread, so it can only run after onCreate returns, when
	        // the first tick is already queued.
	        registerBoradcastReceiver();
	        handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000L);
	        // The static parentView is hidden only if it was set.
	        if (null != ZendaNixSDK.parentView) {
				ZendaNixSDK.parentView.setVisibility(View.GONE);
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
				// Once data loading is reported complete, the list stops refreshing and keeps its
				// current contents.
				handler.removeMessages(MSG_UPDATE);
				System.out.println("广播：接收到数据更新完毕广播");
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Landscape is applied only if the host requested it. The cast fails unless
		// ZendaNixSDK.getContext() is an Activity.
		if (((Activity) ZendaNixSDK.getContext())
				.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate. Clearing the queue keeps the handler from
		// reaching a destroyed activity's adapter.
		unregisterReceiver(broadcastReceiver);
		handler.removeMessages(MSG_UPDATE);
		super.onDestroy();
	}
}
