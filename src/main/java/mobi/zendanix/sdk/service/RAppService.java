package mobi.zendanix.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.telrilin.fkcaidianshi.common.Logs;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.HttpUtils;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;
import mobi.zendanix.sdk.utils.StringUtil;
import mobi.zendanix.sdk.utils.Utils;

/**
 * 描述：广告数据服务。先读数据库，再在后台向广告服务器要更新的列表。
 * 每种广告只有一个列表对象，海报拿到后一直持有，更新时在主线程里就地替换内容。
 */
public class RAppService {
	private static final String TAG = "RAppService";
	private static final int TYPE_COUNT = 5; // 0 列表, 1 banner, 2 退出, 3 弹窗, 4 通知

	private static final List<List<RApp>> appLists = new ArrayList<List<RApp>>();
	static {
		for (int i = 0; i < TYPE_COUNT; i++) {
			appLists.add(new ArrayList<RApp>());
		}
	}

	private static Handler handler = new Handler(Looper.getMainLooper());

	/** 服务器的应答：newer 为 false 时没有更新的数据 */
	private static class Answer {
		boolean newer;
		long version;
		List<RApp> apps;
	}

	public static void init(Context ctx) {
		final Context context = ctx.getApplicationContext();
		final DatabaseHelper db = DatabaseHelper.getInstance(context);
		for (int type = 0; type < TYPE_COUNT; type++) {
			refresh(type, db.getRecommendAppData(type));
		}
		if (!HttpUtils.isConnectNetwork(context)) {
			return;
		}
		final long version = db.getRecommendAppVarsion();
		new Thread(new Runnable() {
			@Override
			public void run() {
				update(context, db, version);
			}
		}).start();
	}

	// 后台线程：取列表、存库、下载图片，最后回到主线程刷新列表并发广播
	private static void update(final Context context, DatabaseHelper db, long version) {
		final List<List<RApp>> lists = new ArrayList<List<RApp>>();
		boolean ok = false;
		try {
			String json = new String(get(String.format(Constant.SERVER_URL, "apps?version=" + version)), "UTF-8");
			Answer answer = new Gson().fromJson(json, Answer.class);
			for (int type = 0; type < TYPE_COUNT; type++) {
				if (answer.newer) {
					List<RApp> list = new ArrayList<RApp>();
					for (RApp ra : answer.apps) {
						if (ra.getAppType() == type) {
							list.add(ra);
						}
					}
					db.insertRecommendApp(list, type, answer.version);
				}
				lists.add(db.getRecommendAppData(type));
			}
			for (List<RApp> list : lists) {
				for (RApp ra : list) {
					fetchImage(ra);
				}
			}
			if (lists.get(4).size() > 0) {
				ReadWriteObjectUtil.writeObject("data", lists.get(4));
			} else {
				ReadWriteObjectUtil.deleteFile("data");
			}
			ok = true;
		} catch (Exception e) {
			Logs.e(TAG, "update failed: " + e);
		}
		final boolean hasData = ok;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (hasData) {
					for (int type = 0; type < TYPE_COUNT; type++) {
						refresh(type, lists.get(type));
					}
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putBoolean("hasInitData", true).commit();
				}
				context.sendBroadcast(new Intent("mobi.zendanix.SDK.RAppService"));
			}
		});
	}

	// 就地替换，海报持有的列表对象不变
	private static void refresh(int type, List<RApp> list) {
		List<RApp> apps = appLists.get(type);
		apps.clear();
		apps.addAll(list);
	}

	// 图片不在数据目录时下载；先写临时文件再改名，读到的总是完整的图片
	private static void fetchImage(RApp ra) {
		if (StringUtil.isEmpty(ra.getImage())) {
			return;
		}
		File file = new File(Utils.getRecommendAppImagePath(ra));
		if (file.exists()) {
			return;
		}
		try {
			Utils.createAppDataDir();
			File tmp = new File(file.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(get(ra.getImage()));
			out.close();
			tmp.renameTo(file);
		} catch (Exception e) {
			Logs.e(TAG, "image failed: " + ra.getImage() + " " + e);
		}
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("http " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	public static List<RApp> getRecommendApps(Context context) {
		return appLists.get(0);
	}

	public static List<RApp> getBannerApps(Context context) {
		return appLists.get(1);
	}

	public static List<RApp> getExitApps(Context context) {
		return appLists.get(2);
	}

	public static List<RApp> getPopupApps(Context context) {
		return appLists.get(3);
	}

	public static List<RApp> getNotificationApps(Context context) {
		return appLists.get(4);
	}
}
