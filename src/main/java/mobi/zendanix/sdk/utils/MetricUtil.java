package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.util.TypedValue;

public class MetricUtil {
	
	public static int getDip(Context context,float dip){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
	
}
