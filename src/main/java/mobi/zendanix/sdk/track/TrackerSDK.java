package mobi.zendanix.sdk.track;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.List;

import mobi.zendanix.sdk.track.http.AsyncRequest;
import mobi.zendanix.sdk.track.http.ServerCallback;
import mobi.zendanix.sdk.track.http.ServerRequest;
import mobi.zendanix.sdk.track.id.Identity;
import mobi.zendanix.sdk.track.objects.Response;
import mobi.zendanix.sdk.track.util.AppInfo;
import mobi.zendanix.sdk.track.util.Base64;
import mobi.zendanix.sdk.track.util.DeviceInfoUtil;
import mobi.zendanix.sdk.track.util.LogUtil;

public class TrackerSDK {

	private static TrackerSDK instance = null;
	private Context context;

	private enum State {
		NOT_INITIALIZED, INITIALIZING, INITIALIZED
	}

	private State state;

	private TrackerSDK(Context context) {
		this.context = context;
		this.state = State.NOT_INITIALIZED;

		LogUtil.d("not init");
	}

	public static TrackerSDK getInstance(Context context) {
		LogUtil.d("instance");

		if (context == null) {
			throw new IllegalArgumentException("context can not be null!");
		}

		if (instance == null) {
			instance = new TrackerSDK(context.getApplicationContext());
		}
		return instance;
	}

	public void initialize() {
		if (this.state == State.NOT_INITIALIZED) {
			LogUtil.d("INITIALIZING");

			this.state = State.INITIALIZING;

			StringBuilder sb = new StringBuilder(2 * 1024);
			final String deviceId = Identity.getIdentify(context);
			List<AppInfo> packages = DeviceInfoUtil.getPackages(context);

			sb.append('{').append('"').append("device_id").append('"')
					.append(':').append('"').append(deviceId).append('"')
					.append(',');
			sb.append('"').append("packages").append('"').append(':')
					.append('[');

			String separator = "";
			if (packages != null) {
				for (AppInfo app : packages) {
					sb.append(separator).append(app.toJSON());
					separator = ",";
				}
			}

			sb.append(']').append('}');

			LogUtil.d(sb.toString());

			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream(
						2 * 1024);
				bos.write(sb.toString().getBytes("UTF-8"));
				bos.close();
				byte[] postData = Base64.encodeToBytes(bos.toByteArray());

				ServerRequest<Response> request = new ServerRequest<Response>(
						String.format("http://www.tracker.example/api/track/%s", "init"), postData,
						Response.class);

				AsyncRequest.makeRequest(request,
						new ServerCallback<Response>() {

							@Override
							public void onResonse(Response response) {
								state = (response != null ? State.INITIALIZED
										: State.NOT_INITIALIZED);
								LogUtil.d("Response:" + response);
							}
						});
			} catch (Exception ex) {
				LogUtil.d(ex.toString());

				this.state = State.NOT_INITIALIZED;
			}
		}
	}
}
