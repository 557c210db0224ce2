/*
 * Shows a rotating, screen-wide banner of recommended apps over the current Activity. A tap starts
 * a download of the app whose picture is on screen. show stores the download options, hides any
 * earlier banner, builds a new view tree through init and starts a Handler message chain. Each
 * message paints the app at curIndex, advances the index and reposts itself after timescale
 * seconds, and close ends the chain by removing pending messages. The static context is replaced
 * on every getInstance call, and init casts it to Activity.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * banner广告单例
 * 
 * 
 */
public class BannerPoster {
	private static final int MSG_SHOW_AD = 0;
	private static Context context;
	private static BannerPoster instance = null;
	private static boolean hasInit = false;
	private RelativeLayout parentView;
	private RelativeLayout closeView;
	private RelativeLayout bannerView;
	private List<RApp> bannerAppList;
	/**
	 * Static, so the rotation position carries over between shows; it always points at the next
	 * app to paint.
	 */
	private static int curIndex = 0;
	/**
	 * Seconds between frames; the repost delay is timescale * 1000 ms.
	 */
	private int timescale = Constant.BANNER_TIME;
	/**
	 * 0 downloads in the app, 1 uses the browser, and any other value only shows an error toast on
	 * tap.
	 */
	private int downloadType = 0;
	private boolean autoOpenDownloadFile = false;

	private BannerPoster() {

	}

	/**
	 * Keeps one instance but replaces the stored context on every call, so close() stops the banner
	 * that show() started.
	 */
	public static BannerPoster getInstance(Context context) {
		BannerPoster.context = context;
		if (instance == null) {
			instance = new BannerPoster();
		}
		return instance;
	}

	/**
	 * 显示广告
	 * 
	 * @param position
	 *            1:Top 0:Bottom
	 * @param downloadType
	 *            0:使用 app下载, 1:使用浏览器下载
	 * @param autoOpenDownloadFile
	 *            是否自动打开安装
	 */
	public void show(int position, int downloadType, boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.autoOpenDownloadFile = autoOpenDownloadFile;

		// The options are saved before this check, but with BANNER_OPEN at 0 no views are built
		// and a banner that is already running is not stopped.
		if (Constant.BANNER_OPEN == 0) {
			return;
		}

		// Hides the banner of an earlier show and stops its timer, so one chain runs.
		close();
		// Each call attaches a new full-screen layer to the Activity; earlier layers stay attached
		// but hidden.
		init(position);
		// Paints the first frame at once instead of waiting one interval.
		handler.sendEmptyMessage(MSG_SHOW_AD);
	}

	/**
	 * 关闭广告
	 */
	public void close() {
		if (parentView != null) {
			parentView.setVisibility(View.GONE);
		}

		handler.removeMessages(MSG_SHOW_AD);
	}

	/**
	 * 处理各种条件下信息的显示
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, then the switch below handles MSG_SHOW_AD.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				// The repost below also runs when the list is null or empty, so the timer keeps
				// ticking until close() is called.
				if (bannerAppList != null && bannerAppList.size() > 0) {
					// The list is refreshed in place and may have shrunk below the index.
					if (curIndex >= bannerAppList.size()) {
						curIndex = 0;
					}
					Drawable drawable = ResourceLoader
							.getBitmapDrawable(bannerAppList.get(curIndex));

					// A missing picture hides the banner, but the index still advances, so the
					// next frame tries the next app.
					if (drawable == null) {
						bannerView.setVisibility(View.GONE);
					} else {
						bannerView.setVisibility(View.VISIBLE);
						bannerView.setBackgroundDrawable(drawable);
					}

					// 广告循环
					curIndex++;
					// Example: with 3 apps, painting index 2 moves curIndex to 3, which wraps to
					// 0.
					if (curIndex == bannerAppList.size()) {
						curIndex = 0;
					}
				}

				// 循环更新广告画面
				sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);
				break;
			default:
				break;
			}
		}
	};

	private void setClickListener() {
		// Hides only the banner; the timer keeps running, and the next frame that has a picture
		// makes it visible again.
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bannerView.setVisibility(View.GONE);
			}
		});

		bannerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 当前显示的是上一次取出的广告
				int i = curIndex - 1;
				// Example: with 3 apps, after index 2 is painted curIndex wraps to 0, so the app
				// on screen is at index 2, which is size - 1.
				if (curIndex == 0) {
					i = bannerAppList.size() - 1;
				}
				RApp ra = bannerAppList.get(i);

				if (downloadType == 0) {
					DownloadUtils.downloadByApp(context, ra,
							autoOpenDownloadFile);
				} else if (downloadType == 1) {
					DownloadUtils.downloadByBrowser(context, ra);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 初始化界面
	 * 
	 * @param position
	 */
	private void init(int position) {
		// 取得需要展示的广告数据
		bannerAppList = RAppService.getBannerApps(context);

		bannerView = new RelativeLayout(context);
		RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The banner spans the screen width at a 5:1 ratio; a 720 px wide display gives a height
		// of 144 px.
		bannerViewParams.width = wm.getDefaultDisplay().getWidth();
		bannerViewParams.height = bannerViewParams.width / 5;
		// Any position other than 0 or 1 adds no vertical rule, so the banner takes the layout's
		// default place.
		if (position == 1) {
			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		if (position == 0) {
			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		closeView = new RelativeLayout(context);
		RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A 35 by 35 px tap area in the banner's right corner acts as the close button.
		closeViewParams.width = 35;
		closeViewParams.height = 35;
		closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bannerView.addView(closeView, closeViewParams);

		// A full-screen transparent layer on top of the Activity's content holds the banner.
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		((Activity) context).addContentView(parentView, parentParams);
		parentView.addView(bannerView, bannerViewParams);

		// Stays hidden until the first frame has a picture to show.
		bannerView.setVisibility(View.GONE);

		// Must run after the views above exist, because the listeners are set on them.
		setClickListener();
	}

}
