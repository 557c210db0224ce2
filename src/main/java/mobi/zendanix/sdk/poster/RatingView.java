/*
 * Draws a row of five stars: filled stars for the rating, then gray stars for the rest. Both
 * bitmaps are static, decoded and halved once when the class loads, using the context from
 * ZendaNixSDK.getContext. That context must therefore exist before this class is first touched.
 */
package mobi.zendanix.sdk.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class RatingView extends View {

	static Context mContext = ZendaNixSDK.getContext();

	private static final Bitmap mStar = zoomBitmap(ResourceLoader
			.DrawableToBitmap(mContext.getResources().getDrawable(
					R.drawable_star)));

	private static final Bitmap mStarGray = zoomBitmap(ResourceLoader
			.DrawableToBitmap(mContext.getResources().getDrawable(
					R.drawable_star_gray)));

	int mRating = 0;
	Paint mPaint;
	int mWidth;
	int mHeight;

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		// Step per star is the scaled width plus a 2-pixel gap; a 20-pixel star gives 22, so
		// rating 3 draws filled stars at x 0, 22, 44 and gray stars at 66, 88.
		mWidth = mStar.getWidth() + 2;
		mHeight = mStar.getHeight();
	}

	public RatingView(Context context) {
		this(context, null);
		System.out.println("mStar-->" + mStar);
		System.out.println("mStarGray-->" + mStarGray);
	}

	/**
	 * Clamps the rating to 0..5 without invalidating the view, so the change shows on the next
	 * draw.
	 */
	public void setRating(int rating) {
		mRating = rating;
		if (mRating > 5) {
			mRating = 5;
		} else if (mRating < 0) {
			mRating = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i = 0;
		// Centers the row vertically; this is negative if the view is shorter than a star.
		int top = (getHeight() - mHeight) / 2;
		for (; i < mRating; i++) {
			canvas.drawBitmap(mStar, i * mWidth, top, mPaint);
		}
		for (int j = 0; j < 5 - mRating; j++) {
			canvas.drawBitmap(mStarGray, (i + j) * mWidth, top, mPaint);
		}
	}

	private static Bitmap zoomBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		float widthScale = 0.5f;
		float heightScale = 0.5f;

		matrix.postScale(widthScale, heightScale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
