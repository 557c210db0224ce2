/*
 * Shows an exit prompt, either as a plain confirm dialog or as a full-screen grey overlay. The
 * overlay holds a recommended-app picture, a download area and confirm and cancel areas. show
 * refreshes the app list and rebuilds the overlay through init, paints the app at curIndex and
 * advances the index, so each call shows the next app. With EXIT_OPEN at 0, an empty list or a
 * missing picture, it falls back to the dialog. Both confirm paths end the process with
 * System.exit(0). The static context is replaced on every getInstance call, and init casts it to
 * Activity.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * 退出时的广告单例
 * 
 */
public class ExitPoster {
	private static ExitPoster instance = null;
	private static Context context;
	private RelativeLayout exitView;
	private RelativeLayout parentView;
	private RelativeLayout cancelView;
	private RelativeLayout confirmView;
	private RelativeLayout downloadView;
	/**
	 * Static, so rotation continues across shows; it points at the next app to display.
	 */
	private static int curIndex = 0;
	private List<RApp> exitAppList;
	/**
	 * Holds the picture fetched by the latest show.
	 */
	private Drawable drawable;
	private int downloadType = 0;
	private boolean autoOpenDownloadFile = false;

	private ExitPoster() {

	}

	public static ExitPoster getInstance(Context context) {
		ExitPoster.context = context;
		if (instance == null) {
			instance = new ExitPoster();
		}

		return instance;
	}

	/**
	 * 显示广告
	 * 
	 * @param downloadType
	 *            0:使用 app下载, 1:使用浏览器下载
	 * @param autoOpenDownloadFile
	 *            是否自动打开安装
	 */
	public void show(int downloadType, boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.autoOpenDownloadFile = autoOpenDownloadFile;

		// With EXIT_OPEN at 0, no overlay is built and only the dialog appears.
		if (Constant.EXIT_OPEN == 0) {
			showDialog();
		} else {
			// Empties and hides the previous layer before dropping the reference; the layer itself
			// stays attached to the Activity's content.
			if (parentView != null) {
				parentView.removeAllViews();
				parentView.setVisibility(View.GONE);
				parentView = null;
			}

			// init always assigns a new parentView, so the calls below never see null.
			init();

			// init leaves the layer GONE, so this check normally changes nothing.
			if (parentView.getVisibility() == View.VISIBLE) {
				parentView.setVisibility(View.GONE);
			}

			// 取得需要展示的广告数据
			if (exitAppList == null || exitAppList.size() == 0) {
				// The index is not touched when there is nothing to show.
				showDialog();
				return;
			}
			// The list is refreshed in place and may have shrunk below the index.
			if (curIndex >= exitAppList.size()) {
				// A list refreshed in place may have shrunk below the stored index.
				curIndex = 0;
			}

			drawable = ResourceLoader
					.getBitmapDrawable(exitAppList.get(curIndex));

			// The dialog replaces a missing picture, and the index below still advances, so the
			// next exit tries the next app.
			if (drawable == null) {
				showDialog();
			} else {
				parentView.setVisibility(View.VISIBLE);
				exitView.setBackgroundDrawable(drawable);
			}

			// 广告循环
			curIndex++;
			// Example: with 2 apps, showing index 1 moves curIndex to 2, which wraps to 0.
			if (curIndex == exitAppList.size()) {
				curIndex = 0;
			}
		}
	}

	/**
	 * 关闭广告
	 */
	public void close() {
		// Only the children are removed; parentView stays attached and its visibility is
		// unchanged.
		if (parentView != null) {
			parentView.removeAllViews();
		}
	}

	/**
	 * 处理各种事件的触发
	 */
	private void setClickListener() {
		downloadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 当前显示的是上一次取出的广告
				int i = curIndex - 1;
				if (curIndex == 0) {
					i = exitAppList.size() - 1;
				}
				RApp ra = exitAppList.get(i);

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

		confirmView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ends the whole process at once with status 0.
				System.exit(0);
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only hides the layer; the next show builds a fresh one.
				parentView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		exitAppList = RAppService.getExitApps(context);

		// 设置广告板块
		exitView = new RelativeLayout(context);
		RelativeLayout.LayoutParams exitViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// All sizes are fixed pixels. The 550 px high panel fits the 354 px download area at its
		// top and the 120 px buttons at its bottom (354 + 120 = 474) without overlap.
		exitViewParams.width = 400;
		exitViewParams.height = 550;
		exitViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 设置下载板块
		downloadView = new RelativeLayout(context);
		RelativeLayout.LayoutParams downloadViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		downloadViewParams.width = 354;
		downloadViewParams.height = 354;
		downloadViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		exitView.addView(downloadView, downloadViewParams);

		// 设置确认按钮
		confirmView = new RelativeLayout(context);
		RelativeLayout.LayoutParams confirmViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmViewParams.width = 180;
		confirmViewParams.height = 120;
		confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		exitView.addView(confirmView, confirmViewParams);

		// 设置取消按钮
		cancelView = new RelativeLayout(context);
		RelativeLayout.LayoutParams cancelViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelViewParams.width = 180;
		cancelViewParams.height = 120;
		cancelViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		exitView.addView(cancelView, cancelViewParams);

		// 设置背景板块
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		((Activity) context).addContentView(parentView, parentParams);
		// An alpha of 200 out of 255 gives a mostly opaque grey backdrop behind the panel.
		parentView.setBackgroundColor(Color.argb(200, 150, 150, 150));
		parentView.addView(exitView, exitViewParams);
		// Kept hidden until show has a picture to display.
		parentView.setVisibility(View.GONE);

		setClickListener();
	}

	private void showDialog() {
		// Built on the current static context; the Cancel listener is empty, so that button only
		// dismisses the dialog.
		Dialog alertDialog = new AlertDialog.Builder(ExitPoster.context)
				.setTitle("温馨提示").setMessage("亲，您忍心离开吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

}
