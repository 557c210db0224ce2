package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	public static int dip2px(Context ctx, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, ctx.getResources().getDisplayMetrics());
	}

	public static Bitmap getBitmap(Context ctx, String bmpName) {
		Bitmap bitmap = null;

		InputStream IS = getAssertIs(ctx, bmpName);
		if (IS != null) {
			bitmap = BitmapFactory.decodeStream(IS);
			try {
				IS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public static InputStream getAssertIs(Context ctx, String name) {
		InputStream is = null;
		AssetManager asseets = ctx.getAssets();
		try {
			is = asseets.open(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}
}
