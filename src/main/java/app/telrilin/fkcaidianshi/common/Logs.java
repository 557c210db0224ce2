package app.telrilin.fkcaidianshi.common;

import android.util.Log;

/**
 * 为了更加方便调试日志，此处用包式的方式来实现输出日志
 * 
 * 
 */
public class Logs {

	/**
	 * Constant switch: when false, every wrapper returns 0 and logs nothing.
	 */
	public static final boolean DEBUG	= true;

	public static int d(String tag, String msg) {
		if(DEBUG)
			return Log.d(tag, msg);
		else
			return 0;
	}

	public static int e(String tag, String msg) {
		if(DEBUG)
			return Log.e(tag, msg);
		else
			return 0;
	}

	public static int i(String tag, String msg) {
		if(DEBUG)
			return Log.i(tag, msg);
		else
			return 0;
	}

	public static int v(String tag, String msg) {
		if(DEBUG)
			return Log.v(tag, msg);
		else
			return 0;
	}

	public static int w(String tag, String msg) {
		if(DEBUG)
			return Log.w(tag, msg);
		else
			return 0;
	}
}
