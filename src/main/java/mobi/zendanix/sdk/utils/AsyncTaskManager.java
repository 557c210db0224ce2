package mobi.zendanix.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zendanix.sdk.common.BroadcastType;
import mobi.zendanix.sdk.model.RApp;

/**
 * 描述：在后台线程执行 Behavior，回调回到主线程
 */
public class AsyncTaskManager {

	/** 下载应用：data[0] 为文件地址，data[1] 为 RApp */
	public static final int TYPE_DOWNLOAD = 1004;

	private static AsyncTaskManager instance = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	private AsyncTaskManager() {
	}

	public static synchronized AsyncTaskManager getInstance() {
		if (instance == null) {
			instance = new AsyncTaskManager();
		}
		return instance;
	}

	public void execute(final BehaviorManager.Behavior b) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (b.type == TYPE_DOWNLOAD) {
					download(b);
				}
				BehaviorManager.getInstance().removeBehavior(b);
			}
		}).start();
	}

	private void download(BehaviorManager.Behavior b) {
		post(b, BroadcastType.ACTION_TYPE_DOWNLOAD_BEGIN, 0);
		File file = new File(Utils.getRecommendAppLocalPath((RApp) b.data[1]));
		HttpURLConnection conn = null;
		try {
			Utils.createAppDataDir();
			conn = (HttpURLConnection) new URL((String) b.data[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				post(b, BroadcastType.ACTION_TYPE_DOWNLOAD_FAIL, code);
				return;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// 百分比变化时才通知
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last) {
						last = percent;
						post(b, BroadcastType.ACTION_TYPE_DOWNLOAD_PROGRESS, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			post(b, BroadcastType.ACTION_TYPE_DOWNLOAD_FINISH, 0);
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			post(b, BroadcastType.ACTION_TYPE_DOWNLOAD_FAIL, -1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void post(final BehaviorManager.Behavior b, final int what, final int arg) {
		if (b.callBack == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (what) {
				case BroadcastType.ACTION_TYPE_DOWNLOAD_BEGIN:
					b.callBack.onStart(b);
					break;
				case BroadcastType.ACTION_TYPE_DOWNLOAD_PROGRESS:
					b.callBack.onInfo(b, arg);
					break;
				case BroadcastType.ACTION_TYPE_DOWNLOAD_FINISH:
					b.callBack.onFinished(b);
					break;
				default:
					b.callBack.onFailed(b, arg);
					break;
				}
			}
		});
	}
}
