package mobi.zendanix.sdk.utils;

import android.content.Context;

public class R {

	public static int layout_recommend_app_list_item;
	public static int id_app_recommend_listview;
	public static int id_title,id_title_right;
	public static int id_summary;
	public static int id_image;
	public static int id_download_button;
	public static int layout_recommend_app_list;
	public static int id_rating;
	public static int id_point;
	public static int drawable_downloads_section;
	public static int drawable_downloading;
	public static int drawable_star;
	public static int drawable_star_gray;
	
	public static int id_notification_icon;
	public static int id_notification_rate;
	public static int id_notification_content;
	public static int id_notification_progress_bar;
	
	public static int layout_notification_for_recommend_app;

	public static void init(Context context) {
		Class<?> layoutClass = null;
		Class<?> idClass = null;
		Class<?> drawableClass = null;
		String mPackage = context.getApplicationInfo().packageName;
		try {
			layoutClass = Class.forName(mPackage+".R$layout");
			idClass = Class.forName(mPackage+".R$id");
			drawableClass = Class.forName(mPackage+".R$drawable");
			layout_recommend_app_list_item = layoutClass.getField("zendanix_recommend_app_list_item").getInt(layoutClass);
			layout_recommend_app_list = layoutClass.getField("zendanix_recommend_app_list").getInt(layoutClass);
			layout_notification_for_recommend_app = layoutClass.getField("zendanix_notification_for_recommend_app").getInt(layoutClass);
			
			id_app_recommend_listview = idClass.getField("zendanix_list_app_recommend_listview").getInt(idClass);
			id_title = idClass.getField("zendanix_list_item_title").getInt(idClass);
			id_title_right = idClass.getField("zendanix_list_app_recommend_title_right").getInt(idClass);
			id_summary = idClass.getField("zendanix_list_item_summary").getInt(idClass);
			id_image = idClass.getField("zendanix_list_item_image").getInt(idClass);
			id_download_button = idClass.getField("zendanix_list_item_download_button").getInt(idClass);
			id_rating = idClass.getField("zendanix_list_item_rating").getInt(idClass);
			id_point = idClass.getField("zendanix_list_item_point").getInt(idClass);
			id_notification_icon = idClass.getField("zendanix_notification_icon").getInt(idClass);
			
			drawable_downloads_section = drawableClass.getField("zendanix_downloads_section").getInt(drawableClass);
			drawable_downloading = drawableClass.getField("downloading").getInt(drawableClass);
			drawable_star = drawableClass.getField("star").getInt(drawableClass);
			drawable_star_gray = drawableClass.getField("star_gray").getInt(drawableClass);
			
			id_notification_content = idClass.getField("zendanix_notification_content").getInt(idClass);
			id_notification_rate = idClass.getField("zendanix_notification_rate").getInt(idClass);
			id_notification_progress_bar = idClass.getField("zendanix_notification_progress_bar").getInt(idClass);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}
}
