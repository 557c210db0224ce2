package mobi.zendanix.sdk.track.util;

import com.google.gson.Gson;

/**
 * 描述：一个已安装的应用
 */
public class AppInfo {

	private String name;
	private String packageName;
	private String version;

	public AppInfo(String name, String packageName, String version) {
		this.name = name;
		this.packageName = packageName;
		this.version = version;
	}

	public String toJSON() {
		return new Gson().toJson(this);
	}
}
