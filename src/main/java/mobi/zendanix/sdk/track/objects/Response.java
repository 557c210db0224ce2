package mobi.zendanix.sdk.track.objects;

/**
 * 描述：统计服务器的应答
 */
public class Response {

	public String status;
	public String device_id;
	public int packages;

	@Override
	public String toString() {
		return "{status=" + status + ", device_id=" + device_id + ", packages=" + packages + "}";
	}
}
