package app.telrilin.fkcaidianshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.telrilin.fkcaidianshi.common.Logs;

import com.umeng.analytics.MobclickAgent;

/**
 * Level map: 24 rows of 5 buttons (levels 1 to 120) placed over artwork designed 640 wide, with
 * level 1 at the bottom.
 */
public class ControlActivity extends Activity {

	private static final int MSG_INIT = 0;
	private static final int MSG_DH = 1;

	// 以宽度640为基准
	private static final int BASE_WIDTH = 640;
	private static final int BASE_HEIGHT = 3655;

	private RelativeLayout mControlLayout = null;
	private ScrollView mControlScroll = null;

	// 这个是控制进度的按钮在第几关卡上
	private int mReadIndex = 1;

	private RelativeLayout mDHLayout = null;
	private int mDHLayoutTop = 0;
	private int dhIndex = 1;	// 这个是动画的帧数
	
	/**
	 * MSG_DH reposts itself every 200 ms, so it is removed here to stop the loop.
	 */
	@Override
	public void finish() {
		handler.removeMessages(MSG_DH);
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);

		mControlLayout = (RelativeLayout) findViewById(R.id.control_layout);
		mControlScroll = (ScrollView) findViewById(R.id.control_scroll);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 1, so level 1 is always open.
		mReadIndex = sp.getInt("max_reader_index", 1);

		// Delayed so the layout has been measured. MSG_INIT reads getWidth and getHeight, which
		// are 0 before layout.
		handler.sendEmptyMessageDelayed(MSG_INIT, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns to MainActivity with selected 0. The key still goes to super, which finishes
		// this activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {

			Intent trans = new Intent();
			trans.putExtra("selected", 0);
			trans.setClass(this, MainActivity.class);
			startActivity(trans);
			// 设置activity界面切换动画
			overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		mReadIndex = sp.getInt("max_reader_index", 1);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Uses dispatchMessage, so the superclass handling runs first.
	 */
	private Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
				case MSG_DH:
					if(mDHLayout != null) {
						switch (dhIndex) {
						case 1:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh1);
							break;
						case 2:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh2);
							break;
						case 3:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh3);
							break;
						case 4:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh4);
							dhIndex = 0;
							break;
						}
					}
					dhIndex++;
					handler.sendEmptyMessageDelayed(MSG_DH, 200);
					break;
				case MSG_INIT:

					Logs.i("QITF", "mControlLayout的宽度高度：" + mControlLayout.getWidth() + "x" + mControlLayout.getHeight());
					Logs.i("QITF", "mControlScroll的宽度高度：" + mControlScroll.getWidth() + "x" + mControlScroll.getHeight());

					int layoutHeight = mControlLayout.getHeight();
					int layoutWidth = mControlLayout.getWidth();
					// Buttons are one eighth of the layout width. On a 720 px layout: width 90 and
					// scale 720/640 = 1.125 for the 640-based offsets.
					int width = layoutWidth / 8;
					int height = width;
					double scale = 1.0 * mControlLayout.getWidth() / BASE_WIDTH;

					// Row 0 sits 220 design px plus half a button above the bottom. Example: (220
					// + 45) * 1.125 = 298.
					int firstTopMargin = (int) ((220 + width / 2) * scale);
					mControlLayout.removeAllViews();
					
					for(int i = 0; i < 24; i++) {
						for(int j = 0; j < 5; j++) {
							final int index = j + 1 + i * 5;
							Button button = (Button) LayoutInflater.from(ControlActivity.this).inflate(R.layout.control_button, null);
							button.setText((index) + "");
							button.setWidth(width);
							button.setHeight(height);
							
							// Only reached levels get a click listener, and the level number is
							// passed on as progress.
							if(index <= mReadIndex) {
								button.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent trans = new Intent();
										trans.putExtra("selected", index);	// 这个值用来进度的
										trans.setClass(ControlActivity.this, MainActivity.class);
										startActivity(trans);
										// 设置activity界面切换动画
										overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
									}
								});
							}
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							// Rows are counted up from the bottom, each 144 design px above the
							// previous one.
							lp.topMargin = layoutHeight - ((int) (i * (144 * scale)) + firstTopMargin);
							
							// Even rows are laid out from the right and odd rows mirrored from the
							// left, making a zigzag path. Example with width 90: j = 0 gives 45
							// and j = 4 gives 585, both minus 8 * scale.
							if(i % 2 == 0) {
								lp.rightMargin = width / 2 + (width / 2 + width) * j - (int) (8 * scale);
							} else {
								lp.rightMargin = layoutWidth - width - (width / 2 + (width / 2 + width) * j) - (int) (8 * scale);
							}
							
							// Below mReadIndex means finished, equal means current, and above
							// means locked (no listener).
							if(index < mReadIndex)	{
								button.setBackgroundResource(R.drawable.control_btn_old);
								mControlLayout.addView(button, lp);
							} else if(index == mReadIndex){
								// The current level sits centred in a holder three buttons wide,
								// moved up and left by one button. If the holder runs past the
								// left edge, leftMargin takes the negative overflow.
								button.setBackgroundResource(R.drawable.control_btn_now);
								
								lp.topMargin -= width;	// 这里是按钮上移动的位置
								mDHLayoutTop = lp.topMargin;
								lp.rightMargin -= width;
								lp.width = width * 3;		// 这里是动画背景的宽度
								lp.height = width * 3;		// 这里是动画背景的高度
								
								if(layoutWidth - (lp.width + lp.rightMargin) < 0)
									lp.leftMargin = layoutWidth - (lp.width + lp.rightMargin);
								
								mDHLayout = new RelativeLayout(ControlActivity.this);
								mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh4);
								RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								lp2.addRule(RelativeLayout.CENTER_IN_PARENT);	// 居中
								mDHLayout.addView(button, lp2);
								mControlLayout.addView(mDHLayout, lp);
							} else {
								mControlLayout.addView(button, lp);
							}
						}
					}
					
					handler.sendEmptyMessageDelayed(MSG_DH, 200);
					
					// Scrolls to the current level. With no current level (mReadIndex above 120),
					// it scrolls to the bottom, where level 1 is.
					if(mDHLayout != null) {
						mControlScroll.scrollTo(0, mDHLayoutTop - firstTopMargin);
					} else {
						mControlScroll.scrollTo(0, mControlLayout.getHeight());
					}
					break;
			}
		}
	};
	
}
