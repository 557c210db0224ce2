package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class NinePatchUtils {

	/**
	 * 从 assets 读取图片。带 .9 数据块（编译过的 .9.png）时返回 NinePatchDrawable，否则返回
	 * BitmapDrawable；读不到时返回 null。
	 */
	public static Drawable decodeDrawableFromAsset(Context context, String name) {
		Bitmap bitmap = ImageUtil.getBitmap(context, name);
		if (bitmap == null) {
			return null;
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
