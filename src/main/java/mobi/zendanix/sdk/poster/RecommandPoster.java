/*
 * Singleton that keeps the last context and stores download options in static fields, which
 * RecommendListAdapter.onClick reads when a row is tapped. It then starts RecommendListActivity.
 */
package mobi.zendanix.sdk.poster;

import android.content.Context;
import android.content.Intent;

import mobi.zendanix.sdk.RecommendListActivity;

public class RecommandPoster{
	private static Context context=null;
	
	public static int downloadType = 0;
	public static boolean autoOpenDownloadFile = false;
	
	private static RecommandPoster instance=null;
	
	public static RecommandPoster getInstance(Context ctx){
		context=ctx;
		if(instance==null){
			instance = new RecommandPoster();
		}
		return instance;
	}
	
	private RecommandPoster(){
	}
	
	public void show(int downloadType, boolean autoOpenDownloadFile) {
		RecommandPoster.downloadType = downloadType;
		RecommandPoster.autoOpenDownloadFile = autoOpenDownloadFile;
		
		
		Intent intent = new Intent(context,RecommendListActivity.class);
		// Starts the activity from the context of the latest getInstance call.
		context.startActivity(intent);
	}
	
	public static Context getContext(){
		return RecommandPoster.context;
	}

}
