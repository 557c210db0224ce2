/*
 * Builds a rotating banner of app images and pins it to the top or bottom of an Activity. show
 * reads the banner list from RAppService, puts one slide per app whose image loads into a
 * ViewFlipper, sets the slide animations, then wraps the flipper in a full-screen layer added to
 * the Activity and starts flipping. Each slide downloads its app on tap, by the route that
 * downloadType selects, and carries a small close area that hides the whole flipper. Nothing is
 * built when Constant.BANNER_OPEN is 0.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class NewBannerPoster {
	public static final int TO_UP = 1; // 上
	public static final int TO_DOWN = 2; // 下
	public static final int TO_LEFT = 3; // 左
	public static final int TO_RIGHT = 4; // 右
	/**
	 * Holds only the last slide's close area, since every slide built by addSlideShow overwrites
	 * it.
	 */
	private RelativeLayout closeView;
	private boolean autoOpenDownloadFile = false;
	private RelativeLayout flipperView; // flipperView是放在父card上的小View
	private RelativeLayout parentView; // 将控件添加到acvitity
	private List<RApp> bannerAppList;
	private static NewBannerPoster instance = null;
	private static Context context;

	/**
	 * Seconds between slides, turned into milliseconds in init; for example, a value of 5 gives a
	 * 5000 ms flip interval.
	 */
	private int timescale = Constant.BANNER_TIME;
	private int downloadType = 0;
	/**
	 * Values other than 0 and 1 add neither alignment rule, so the strip stays at the layer's
	 * top-left default.
	 */
	private int position = 0; // BOTTOM = 0; // 底部;TOP = 1; //顶部
	/**
	 * Pixels, because it is written straight into layout params; both the strip and each slide use
	 * it.
	 */
	private int height = 80;
	ViewFlipper flipper;

	private NewBannerPoster() {

	}

	/**
	 * Unlike the other posters, each call builds a fresh instance, while the static context is
	 * shared by all of them.
	 */
	public static NewBannerPoster getInstance(Context c) {
		context = c;
		instance = new NewBannerPoster();
		return instance;
	}

	public void show(int position, int downloadType, int animationDirection,
			boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.position = position;
		this.autoOpenDownloadFile = autoOpenDownloadFile;
		// init must run before chooseDirection, because the animations are set on the flipper that
		// init creates.
		if (Constant.BANNER_OPEN != 0) {
			init(position);
			chooseDirection(animationDirection);
			flipperView = new RelativeLayout(context);
			RelativeLayout.LayoutParams flipperViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Replaces FILL_PARENT with the display width in pixels.
			flipperViewParams.width = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();
			flipperViewParams.height = height;
			if (position == 1) {
				flipperViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			if (position == 0) {
				flipperViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			parentView = new RelativeLayout(context);
			// The full-screen layer lets the strip align to the Activity's top or bottom whatever
			// the existing layout is; every call adds another layer.
			RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			((Activity) context).addContentView(parentView, parentParams);
			parentView.addView(flipperView, flipperViewParams);
			flipperView.addView(flipper);
			flipper.startFlipping();
		}
	}

	public void close() {
		// Does nothing when show never built the layer on this instance, for example when
		// BANNER_OPEN is 0.
		if (parentView != null)
			parentView.setVisibility(View.GONE);
	}

	private void init(int position) {
		bannerAppList = RAppService.getBannerApps(context);// 获取Banner应用列表
		flipper = new ViewFlipper(context);
		flipper.setFlipInterval(timescale * 1000);
		for (final RApp app : bannerAppList) {
			Drawable drawable = ResourceLoader.getBitmapDrawable(app);
			// Apps whose image does not load are skipped, so an empty list, or one with no
			// loadable images, gives an empty flipper that shows nothing.
			if (drawable != null)
				addSlideShow(drawable, app);
		}
	}

	private void addSlideShow(Drawable drawable, final RApp app) {
		// 底层View
		RelativeLayout mainView = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainView.setLayoutParams(params);

		// 论播图滚动区
		RelativeLayout imageLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.width = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		imageLayoutParams.height = height;
		imageLayout.setBackgroundDrawable(drawable);
		imageLayout.setLayoutParams(imageLayoutParams);
		// The listener reads downloadType and autoOpenDownloadFile from the instance when tapped,
		// not when the slide is built.
		imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0：应用内下载；1：浏览器下载
				if (downloadType == 0) {
					DownloadUtils.downloadByApp(context, app,
							autoOpenDownloadFile);
				} else if (downloadType == 1) {
					DownloadUtils.downloadByBrowser(context, app);
				} else {
					// Any downloadType other than 0 or 1 only shows an error toast.
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 关闭按钮区域，放在图片右上角
		closeView = new RelativeLayout(context);
		RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A 35 by 35 pixel tap area on the image's right edge; nothing here gives it a background,
		// so it covers the corner of the picture.
		closeViewParams.width = 35;
		closeViewParams.height = 35;
		closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageLayout.addView(closeView, closeViewParams);

		mainView.addView(imageLayout);
		flipper.addView(mainView);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the whole flipper rather than one slide, while the full-screen layer stays
				// attached.
				flipper.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 根据方向设置切换动画
	 * 
	 * @param direction
	 */
	private void chooseDirection(int direction) {
		// The TranslateAnimation arguments are from-X, to-X, from-Y and to-Y as fractions of the
		// view's own size; for TO_UP the incoming slide moves from Y = 1 (one height below) to 0
		// and the outgoing one from 0 to -1, each over 1000 ms. An unknown direction sets no
		// animation, leaving the flipper's defaults.
		switch (direction) {
		case TO_UP:
			// 动画效果，这里是从下方滑入显示
			Animation inAnimation_UP = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			inAnimation_UP.setDuration(1000L);
			flipper.setInAnimation(inAnimation_UP);
			// 动画效果，这里是移动到屏幕上方，进行隐藏
			Animation outAnimation_UP = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f);
			outAnimation_UP.setDuration(1000L);
			flipper.setOutAnimation(outAnimation_UP);
			break;
		case TO_DOWN:
			// 动画效果，这里是从上方滑入显示
			Animation inAnimation_DOWN = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			inAnimation_DOWN.setDuration(1000L);
			flipper.setInAnimation(inAnimation_DOWN);
			// 动画效果，这里是移动到屏幕下方，进行隐藏
			Animation outAnimation_DOWN = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f);
			outAnimation_DOWN.setDuration(1000L);
			flipper.setOutAnimation(outAnimation_DOWN);
			break;
		case TO_LEFT:
			// 动画效果，这里是从右方滑入显示
			Animation inAnimation_LEFT = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			inAnimation_LEFT.setDuration(1000L);
			flipper.setInAnimation(inAnimation_LEFT);
			// 动画效果，这里是移动到屏幕左方，进行隐藏
			Animation outAnimation_LEFT = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0f);
			outAnimation_LEFT.setDuration(1000L);
			flipper.setOutAnimation(outAnimation_LEFT);
			break;
		case TO_RIGHT:
			// 动画效果，这里是从左方滑入显示
			Animation inAnimation_RIGHT = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			inAnimation_RIGHT.setDuration(1000L);
			flipper.setInAnimation(inAnimation_RIGHT);
			// 动画效果，这里是移动到屏幕右方，进行隐藏
			Animation outAnimation_RIGHT = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0f);
			outAnimation_RIGHT.setDuration(1000L);
			flipper.setOutAnimation(outAnimation_RIGHT);
			break;
		}

	}

}
