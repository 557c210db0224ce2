package mobi.zendanix.sdk.model;

import java.io.Serializable;

/**
 * 推荐应用。字段与 recommend_app 表的列一一对应；PosterNotifyService 读取序列化保存的列表。
 */
public class RApp implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String icon;
	private String imageUrl;
	private String fileUrl;
	private int rating;
	private int point;
	private String pointTag;
	private int type;
	private String desc;
	private int state;
	/** 0 列表, 1 banner, 2 退出, 3 弹窗, 4 通知 */
	private int appType;
	private long version;

	/** 下载进度：0-100，101 完成，-1 失败 */
	public int mDownloading;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** 广告图片地址，与 getImageUrl 相同 */
	public String getImage() {
		return imageUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getPointTag() {
		return pointTag;
	}

	public void setPointTag(String pointTag) {
		this.pointTag = pointTag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
