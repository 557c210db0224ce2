/*
 * Shows an exit prompt that rotates through the exit-app images, one per call. getInstance swaps
 * in the caller's context and, for a new context, makes the next show fetch the list again and add
 * a new dimmed full-screen layer to that Activity. show takes the image at curIndex and shows an
 * image dialog over the dimmed layer, or a plain text dialog when the image does not load, then
 * advances the index with wrap-around. Confirming either dialog ends the process with
 * System.exit(0).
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

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;
import mobi.zendanix.sdk.view.ExitDialog;

public class NewExitPoster {

	private static Context context;
	private static NewExitPoster instance = null;
	/**
	 * Static, so the rotation continues across instances and context changes.
	 */
	private static int curIndex = 0;
	private List<RApp> exitAppList;
	private Drawable drawable;
	private RelativeLayout parentView;
	private int downloadType = 0;
	private static boolean hasInit = false;

	private NewExitPoster() {
	}

	/**
	 * A context other than the last one builds the overlay again on the next show.
	 */
	public static NewExitPoster getInstance(Context c) {
		if (c != context) {
			hasInit = false;
		}
		context = c;
		if (instance == null) {
			instance = new NewExitPoster();
		}
		return instance;
	}

	public void show(int type) {
		this.downloadType = type;
		if (!hasInit) {
			init();
		}
		hasInit = true;
		// The list must be non-empty, since get on an empty list throws IndexOutOfBoundsException.
		// It is refreshed in place and may have shrunk below the index.
		if (curIndex >= exitAppList.size()) {
			curIndex = 0;
		}
		drawable = ResourceLoader.getBitmapDrawable(exitAppList.get(curIndex));
		if (drawable == null) {
			showDialog();
		} else {
			showExitDialog(drawable);
		}
		// With 3 apps, successive calls use indexes 0, 1, 2 and then 0 again.
		curIndex++;
		if (curIndex == exitAppList.size()) {
			curIndex = 0;
		}

	}

	private void init() {
		exitAppList = RAppService.getExitApps(context);
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		((Activity) context).addContentView(parentView, parentParams);
		// Grey at alpha 200 of 255, dimming the Activity behind the dialog.
		parentView.setBackgroundColor(Color.argb(200, 150, 150, 150));
		// Stays hidden until showExitDialog; the plain text dialog path never shows it.
		parentView.setVisibility(View.GONE);
	}

	/**
	 * 说明：退出时弹出的对话框
	 * 
	 * @param drawable
	 *            广告图片
	 */
	private void showExitDialog(Drawable drawable) {
		parentView.setVisibility(View.VISIBLE);
		ExitDialog dialog = new ExitDialog(context, "您确定要退出吗？");
		dialog.setDrawableImage(drawable);
		// Not cancelable, so back or an outside tap cannot close it; only the two buttons can, and
		// only the negative one hides the layer again.
		dialog.setCancelable(false);
		dialog.setPositiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
		dialog.setNegitiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentView.setVisibility(View.GONE);
				Toast.makeText(context, "取消退出", Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}

	private void showDialog() {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("亲，您忍心离开吗？").setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
}
