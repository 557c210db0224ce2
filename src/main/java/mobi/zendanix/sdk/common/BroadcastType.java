/*
 * Groups the download broadcast action name with four integer stages, 0 to 3: begin, progress,
 * finish and fail.
 */
package mobi.zendanix.sdk.common;

/**
 * 发送广播使用的常量字段
 * 
 * 
 */
public class BroadcastType {

	public static final int ACTION_TYPE_DOWNLOAD_BEGIN = 0;

	public static final int ACTION_TYPE_DOWNLOAD_PROGRESS = 1;

	public static final int ACTION_TYPE_DOWNLOAD_FINISH = 2;

	public static final int ACTION_TYPE_DOWNLOAD_FAIL = 3;

	public static final String ACTION_DOWNLOAD = "mobi.zendanix.sdk.download";

}
