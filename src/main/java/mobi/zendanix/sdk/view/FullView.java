/*
 * Builds the ad dialog's panel entirely in code: a heading, a 220-dip image with a badge in its
 * top-right corner, a smaller left button, a larger right button and a bottom spacer. Margins, the
 * badge size and the image's height offset come from one of five screen-width tiers chosen at the
 * start of init. The children are stacked with RelativeLayout BELOW rules keyed on three fixed
 * ids. Each button swaps its nine-patch background while pressed, and the owner attaches click
 * handling through the getters.
 */
package mobi.zendanix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.zendanix.sdk.utils.DeviceInfoHelper;
import mobi.zendanix.sdk.utils.ImageUtil;
import mobi.zendanix.sdk.utils.NinePatchUtils;

public class FullView extends RelativeLayout {
	/**
	 * The BELOW rules use these ids to stack the heading, the image area and the button row. The
	 * ids must stay distinct within this layout or the stacking breaks.
	 */
	private final static int ID_NAME = 1;
	private final static int ID_IMG = 2;
	private final static int ID_BTN_LAYOUT = 3;
	private ImageView showIv;
	private TextView nameTv;
	private Button leftBtn;
	private Button rightBtn;
	private ImageView freeIv;

	public FullView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FullView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private void init(final Context context) {
		// Tier example: a width of 500 fails the 720 and 540 tests and passes the 480 one. That
		// gives an image-area margin of 10, an image margin of 8, a height offset of 100 and a
		// badge size of 50. A width of 320 lands one tier lower, with 10, 5, 75 and 50.
		int screenWidth = DeviceInfoHelper.getScreenResolution(context, "Width");
		int marginWidthImg = 10;
		int marginWidth = 10;
		int showImgMinWith = 100;
		int freeIconWidth = 60;
		if (screenWidth >= 720) {
			marginWidthImg = 16;
			marginWidth = 12;

			showImgMinWith = 105;
			freeIconWidth = 56;
		} else if (screenWidth >= 540) {
			marginWidthImg = 15;
			marginWidth = 10;

			showImgMinWith = 105;
			freeIconWidth = 55;
		} else if (screenWidth >= 480) {
			marginWidthImg = 10;
			marginWidth = 8;
			showImgMinWith = 100;
			freeIconWidth = 50;
		} else if (screenWidth >= 320) {
			marginWidthImg = 10;
			marginWidth = 5;
			showImgMinWith = 75;
			freeIconWidth = 50;
		} else if (screenWidth < 320) {
			marginWidthImg = 8;
			marginWidth = 4;

			showImgMinWith = 70;
			freeIconWidth = 48;
		}

		// A half-translucent nine-patch backdrop. The clickable flag makes touches on the panel
		// stop here instead of passing up to the parent.
		this.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context, "cw_halftranslate.9.png"));
		this.setClickable(true);

		// init name view
		nameTv = new TextView(context);
		// A fixed 28-dip-tall heading, centered horizontally 5 dip below the top edge. Its text
		// comes from the owner through getNameTv.
		LayoutParams nameTvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, ImageUtil.dip2px(context, 28));
		nameTvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nameTvParam.topMargin = ImageUtil.dip2px(context, 5);
		nameTv.setLayoutParams(nameTvParam);
		nameTv.setId(ID_NAME);
		nameTv.setTextColor(0xFFeeeeee);
		nameTv.setTextSize(18);
		this.addView(nameTv);

		// init img layout view
		RelativeLayout imgLayout = new RelativeLayout(context);
		LayoutParams imgLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imgLayoutParam.leftMargin = ImageUtil.dip2px(context, marginWidthImg);
		imgLayoutParam.rightMargin = ImageUtil.dip2px(context, marginWidthImg);
		// The image area sits below the heading and is clickable, so taps on the picture are
		// consumed by it. Its id anchors the button row.
		imgLayoutParam.addRule(RelativeLayout.BELOW, ID_NAME);
		imgLayout.setLayoutParams(imgLayoutParam);
		imgLayout.setId(ID_IMG);
		imgLayout.setClickable(true);
		this.addView(imgLayout);

		// init show img view
		showIv = new ImageView(context);
		LayoutParams showIvParam = new LayoutParams(ImageUtil.dip2px(context, 220), ImageUtil.dip2px(context, 220));
		showIvParam.topMargin = ImageUtil.dip2px(context, 5);
		showIvParam.leftMargin = ImageUtil.dip2px(context, marginWidth);
		showIvParam.rightMargin = ImageUtil.dip2px(context, marginWidth);
		showIvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The minimum height is the screen width less ImageUtil.dip2px of the tier offset. For
		// example, a width of 600 uses dip2px(105).
		showIv.setMinimumHeight(DeviceInfoHelper.getScreenResolution(context, "Width") - ImageUtil.dip2px(context, showImgMinWith));
		showIv.setLayoutParams(showIvParam);
		imgLayout.addView(showIv);

		// init FREE ICON
		freeIv = new ImageView(context);
		LayoutParams freeIvParam = new LayoutParams(ImageUtil.dip2px(context, freeIconWidth), ImageUtil.dip2px(context, freeIconWidth));
		// With only a right-alignment rule, the badge lands in the image area's top-right corner.
		// Being added after the image, it is drawn over it.
		freeIvParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		freeIv.setLayoutParams(freeIvParam);
		freeIv.setImageBitmap(ImageUtil.getBitmap(context, "cw_free.png"));
		imgLayout.addView(freeIv);

		// init bottom layout view
		RelativeLayout bottomLayout = new RelativeLayout(context);
		LayoutParams bottomLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The button row sits 5 dip below the image area and takes the full width.
		bottomLayoutParam.addRule(RelativeLayout.BELOW, ID_IMG);
		bottomLayoutParam.topMargin = ImageUtil.dip2px(context, 5);
		bottomLayout.setLayoutParams(bottomLayoutParam);
		bottomLayout.setId(ID_BTN_LAYOUT);
		this.addView(bottomLayout);

		leftBtn = new Button(context);
		// The left button is 80 by 32 dip against the right button's 110 by 38. The row therefore
		// takes its 38-dip height from the right button, and CENTER_VERTICAL centers the left one,
		// leaving 3 dip above and below it.
		LayoutParams leftBtnParam = new LayoutParams(ImageUtil.dip2px(context, 80), ImageUtil.dip2px(context, 32));
		leftBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftBtnParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		leftBtnParam.leftMargin = ImageUtil.dip2px(context, 20);
		leftBtn.setLayoutParams(leftBtnParam);
		leftBtn.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context, "cw_skip_nor.9.png"));
		bottomLayout.addView(leftBtn);
		leftBtn.setText("跳过");
		leftBtn.setTextColor(0xFFefefef);
		leftBtn.setTextSize(18);
		leftBtn.setShadowLayer(1, 0, 1, 0xFFA9A9A9);
		// Shows the selected nine-patch on press. Both UP and CANCEL restore the normal one, so a
		// gesture the system cancels does not leave the button looking pressed. Returning false
		// lets the button go on to handle the click.
		leftBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					leftBtn.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context, "cw_skip_sel.9.png"));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					leftBtn.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context, "cw_skip_nor.9.png"));
					break;
				}
				return false;
			}
		});

		rightBtn = new Button(context);
		LayoutParams rightBtnParam = new LayoutParams(ImageUtil.dip2px(context, 110), ImageUtil.dip2px(context, 38));
		// The right button sits 20 dip from the right edge. With no vertical rule it is
		// top-aligned, and since it is the taller button it sets the row's height.
		rightBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rightBtnParam.rightMargin = ImageUtil.dip2px(context, 20);
		rightBtn.setLayoutParams(rightBtnParam);
		rightBtn.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context, "cw_taste_nor.9.png"));
		rightBtn.setText("安装体验");
		rightBtn.setTextColor(0xFFFFFFFF);
		rightBtn.setTextSize(18);
		rightBtn.setShadowLayer(1, 0, 1, 0xFF6B1900);
		bottomLayout.addView(rightBtn);
		rightBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rightBtn.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context, "cw_taste_sel.9.png"));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					rightBtn.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context, "cw_taste_nor.9.png"));
					break;
				}
				return false;
			}
		});

		// An empty 10-dip strip placed below the button row to leave space under the buttons.
		LinearLayout bottomHieghtLayout = new LinearLayout(context);
		LayoutParams bottomHieghtLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, ImageUtil.dip2px(context, 10));
		bottomHieghtLayoutParam.addRule(RelativeLayout.BELOW, ID_BTN_LAYOUT);
		bottomHieghtLayout.setLayoutParams(bottomHieghtLayoutParam);
		this.addView(bottomHieghtLayout);

	}

	/**
	 * The getters expose the views built in init so the owning dialog can set the heading, the
	 * image and the button listeners.
	 */
	public TextView getNameTv() {
		return nameTv;
	}

	public ImageView getShowIv() {
		return showIv;
	}

	public Button getLeftBtn() {
		return leftBtn;
	}

	public Button getRightBtn() {
		return rightBtn;
	}

	public ImageView getFreeIv() {
		return freeIv;
	}

}
