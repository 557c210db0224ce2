package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.model.RApp;

public class ResourceLoader {

	/**
	 * 取应用的广告图片（RAppService 下载到数据目录）。图片还没有下载好时返回 null。
	 */
	public static BitmapDrawable getBitmapDrawable(RApp ra) {
		if (ra == null || StringUtil.isEmpty(ra.getImage())) {
			return null;
		}
		File file = new File(Utils.getRecommendAppImagePath(ra));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return null;
		}
		Context context = ZendaNixSDK.getContext();
		if (context == null) {
			return new BitmapDrawable(bitmap);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Drawable 转 Bitmap，大小取 Drawable 的固有宽高
	 */
	public static Bitmap DrawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
