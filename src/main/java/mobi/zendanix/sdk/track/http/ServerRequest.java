package mobi.zendanix.sdk.track.http;

/**
 * 描述：一次 POST 请求，应答映射为 responseClass
 */
public class ServerRequest<T> {

	private String url;
	private byte[] postData;
	private Class<T> responseClass;

	public ServerRequest(String url, byte[] postData, Class<T> responseClass) {
		this.url = url;
		this.postData = postData;
		this.responseClass = responseClass;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getPostData() {
		return postData;
	}

	public Class<T> getResponseClass() {
		return responseClass;
	}
}
