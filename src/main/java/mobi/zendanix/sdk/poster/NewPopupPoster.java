package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;
import mobi.zendanix.sdk.view.ADDialog;

/**
 * Popup ad dialogs shown over a dimmed full-screen overlay.
 */
public class NewPopupPoster {
	private final static int MSG_SHOW_AD = 0;
	private RelativeLayout parentView;
	private static Context context;
	private int timescale = Constant.POPUP_TIME;
	private static boolean hasInit = false;
	private List<RApp> popupAppList;
	private static int curIndex = 0;
	private ADDialog dialog;
	private int downloadType = 0;
	private static NewPopupPoster instance = null;
	private int delay = 0;
	private int which = -1;

	private NewPopupPoster() {
	}

	public static NewPopupPoster getInstance(Context c) {
		context = c;
		if (instance == null) {
			instance = new NewPopupPoster();
		}
		return instance;
	}

	/**
	 * Shows one chosen ad once, after delay seconds. which = -1 picks a random index in [0, size);
	 * for 4 apps that is 0 to 3.
	 */
	public void show(int delay, int type, int which) {
		this.downloadType = type;
		this.delay = delay;
		this.which = which;
		if (Constant.POPUP_OPEN != 0) {
			if (!hasInit) {
				init();
			}
			hasInit = true;
			if (which == -1) {
				// Math.random() is below 1, so the index stays below size. An empty list gives 0,
				// and delayHandler then shows nothing.
				this.which = (int) (Math.random() * popupAppList.size());
			}
			delayHandler.sendEmptyMessageDelayed(0, delay * 1000);
			curIndex = this.which + 1;
		}
	}
	
	/**
	 * Only the first call starts the rotation; later calls just update downloadType. The first ad
	 * appears after delay seconds, then one every Constant.POPUP_TIME seconds. The rotation stops
	 * when its Activity finishes, and the next call starts it again.
	 */
	public void show(int delay, int type) {
		this.downloadType = type;
		if (Constant.POPUP_OPEN != 0) {
			if (!hasInit) {
				init();
				handler.sendEmptyMessageDelayed(MSG_SHOW_AD, delay * 1000);
			}
			hasInit = true;
		}
	}

	private void init() {
		popupAppList = RAppService.getPopupApps(context);
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		((Activity) context).addContentView(parentView, parentParams);
		parentView.setBackgroundColor(Color.argb(200, 150, 150, 150));
		parentView.setVisibility(View.GONE);
	}

	/**
	 * 显示弹窗广告
	 */
	private void showPopupDialog(Drawable drawable) {
		parentView.setVisibility(View.VISIBLE);
		dialog = new ADDialog(context);
		dialog.setDrawableImage(drawable);
		// The back key cannot close the popup, so only the buttons hide the overlay.
		dialog.setCancelable(false);
		dialog.setPositiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int downloadIndex = curIndex - 1;
				if (curIndex == 0) {
					downloadIndex = popupAppList.size() - 1;
				}
				RApp ra = popupAppList.get(downloadIndex);
				parentView.setVisibility(View.GONE);
				Toast.makeText(context, "安装体验", Toast.LENGTH_SHORT).show();
				if (downloadType == 0) {
					DownloadUtils.downloadByApp(context, ra, true);
				} else if (downloadType == 1) {
					DownloadUtils.downloadByBrowser(context, ra);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setNegitiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentView.setVisibility(View.GONE);
				Toast.makeText(context, "跳过", Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}

	// 每隔 timescale 秒轮流显示下一个弹窗广告
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				Activity owner = (Activity) parentView.getContext();
				if (owner.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && owner.isDestroyed()) {
					hasInit = false;
					break;
				}
				// A one-shot show of the last app, or a list refreshed in place to fewer apps, leaves
				// the index at or past the end.
				if (curIndex >= popupAppList.size()) {
					curIndex = 0;
				}
				Drawable drawable = ResourceLoader
						.getBitmapDrawable(popupAppList.get(curIndex));
				if (drawable != null) {
					// The previous dialog is dismissed first, so only one popup is open at a time.
					if (dialog != null) {
						dialog.dismiss();
					}
					showPopupDialog(drawable);
				}
				curIndex++;
				if (curIndex == popupAppList.size()) {
					curIndex = 0;
				}
				// The handler reschedules itself until its Activity finishes.
				sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);
				break;
			}
		}
	};
	
	private Handler delayHandler = new Handler() {
		// msg.what is ignored. Every message shows the ad at index which, set by show(delay, type,
		// which), if the list holds it.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if (which >= popupAppList.size()) {
				return;
			}
			Drawable drawable = ResourceLoader
					.getBitmapDrawable(popupAppList.get(which));
			if (dialog != null) {
				dialog.dismiss();
			}
			showPopupDialog(drawable);
		};
	};
}
