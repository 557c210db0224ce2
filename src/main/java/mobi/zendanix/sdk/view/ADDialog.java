/*
 * Shows a FullView as a centered, translucent dialog with no title bar, and passes its two button
 * taps to listeners the caller supplies. Each button first dismisses the dialog and then calls its
 * listener if one is set. The left button maps to the negative listener and the right button to
 * the positive one. The image is supplied after construction through setDrawableImage.
 */
package mobi.zendanix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import mobi.zendanix.sdk.utils.MetricUtil;

public class ADDialog extends Dialog {
	/**
	 * Both listeners are read at click time, so they can be set or replaced any time before the
	 * tap. A null listener means the tap only dismisses the dialog.
	 */
	private View.OnClickListener negitiveButtonListener;
	private View.OnClickListener positiveButtonListener;

	private FullView fullView;

	public ADDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		fullView = new FullView(context);

		fullView.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (negitiveButtonListener != null) {
					negitiveButtonListener.onClick(fullView.getLeftBtn());
				}
			}
		});

		fullView.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (positiveButtonListener != null) {
					positiveButtonListener.onClick(fullView.getRightBtn());
				}
			}
		});
		// The content is a fixed 300 by 320 box sized through MetricUtil.getDip. The window then
		// wraps that content and is centered on screen.
		setContentView(fullView, new RelativeLayout.LayoutParams(MetricUtil.getDip(context, 300), MetricUtil.getDip(context, 320)));

		Window window = this.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	public void setDrawableImage(Drawable drawable) {
		// The drawable becomes the image view's background, so it is stretched to fill that view's
		// fixed 220-dip square.
		fullView.getShowIv().setBackgroundDrawable(drawable);
	}

	public void setPositiveButtonListener(View.OnClickListener positiveButtonListener) {
		this.positiveButtonListener = positiveButtonListener;
	}

	public void setNegitiveButtonListener(View.OnClickListener negitiveButtonListener) {
		this.negitiveButtonListener = negitiveButtonListener;
	}
}
