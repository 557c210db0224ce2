package mobi.zendanix.sdk.track.http;

/**
 * 描述：请求回调，失败时 response 为 null
 */
public interface ServerCallback<T> {

	public void onResonse(T response);
}
