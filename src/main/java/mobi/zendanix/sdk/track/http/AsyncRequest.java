package mobi.zendanix.sdk.track.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zendanix.sdk.track.util.LogUtil;

/**
 * 描述：后台线程发送请求，结果回到主线程
 */
public class AsyncRequest {

	private static Handler handler = new Handler(Looper.getMainLooper());

	public static <T> void makeRequest(final ServerRequest<T> request, final ServerCallback<T> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final T response = post(request);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResonse(response);
					}
				});
			}
		}).start();
	}

	// 任何失败都返回 null
	private static <T> T post(ServerRequest<T> request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain");
			OutputStream out = conn.getOutputStream();
			out.write(request.getPostData());
			out.close();
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				LogUtil.d("http " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new Gson().fromJson(bos.toString("UTF-8"), request.getResponseClass());
		} catch (Exception e) {
			LogUtil.d(e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
