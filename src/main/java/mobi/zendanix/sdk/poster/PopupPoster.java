package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * Singleton overlay that shows one popup ad image centred over the Activity's content, on a dimmed
 * grey backdrop.
 */
public class PopupPoster{
	private List<RApp> popupAppList;
	/** 每次显示的时间间隔 */
	private int timescale = Constant.POPUP_TIME;
	private static boolean hasInit = false;
	private static Context context=null;
	private static PopupPoster instance=null;
	
	private static final int MSG_SHOW_AD = 0;
	//关闭按钮
	private RelativeLayout closeView;
	//横幅
	private RelativeLayout popupView;
	//父容器
	private RelativeLayout parentView;
	
	private static int curIndex = 0; 
	
	private int downloadType=0;
	
	private boolean autoOpenDownloadFile=false;
	
	private int which=-1;
	
	private PopupPoster(){
	}

	/**
	 * The context is replaced on every call. init casts it to Activity, so the context in use when
	 * init runs must be an Activity. A context other than the last one builds the overlay again on
	 * the next show, so the popup appears on the Activity that shows it.
	 */
	public static PopupPoster getInstance(Context ctx){
		if(ctx!=context){
			hasInit = false;
		}
		context = ctx;
		if(instance==null){
			instance = new PopupPoster();
		}
		return instance;
	}

	/**
	 * Starts the rotating popup only once per Activity. Later calls just update the download options.
	 */
	public void show(int timescale, int downloadType, boolean autoOpenDownloadFile) {
		if(Constant.POPUP_OPEN!=0){
			this.downloadType = downloadType;
			this.autoOpenDownloadFile=autoOpenDownloadFile;
			
			if(!hasInit){
				init();
				adHandler.removeMessages(MSG_SHOW_AD);
				adHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, timescale*1000);
			}
			hasInit = true;
		}
	}

	/**
	 * Shows one chosen app after timescale seconds. curIndex is set to which+1 because the click
	 * handler downloads curIndex-1.
	 */
	public void show(int timescale, int downloadType, int which, boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.which = which;
		this.autoOpenDownloadFile=autoOpenDownloadFile;
		
		if(Constant.POPUP_OPEN!=0){
			if(!hasInit){
				init();
			}
			
			hasInit = true;
			
			if(which==-1){
				int num = popupAppList.size();
				// Math.random() is below 1, so this falls in 0..num-1. With num 4 it picks 0 to 3.
				this.which = (int)(Math.random()*num);
				
			}
			delayHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, timescale*1000);
			curIndex=this.which+1;
		}
	}
	
	//点击事件
	private void setClickListener(){
		//关闭
		closeView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				parentView.setVisibility(View.GONE);				
			}});
		
		//横幅
		popupView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				int downloadIndex;
				// curIndex has already moved past the shown app, so step back one. A value of 0
				// means the last app was shown: with 4 apps it downloads index 3.
				downloadIndex=curIndex-1;
				if(curIndex==0){
					downloadIndex=popupAppList.size()-1;
				}
				System.out.println("popupView::downloadIndex-->"+downloadIndex );
				RApp ra =popupAppList.get(downloadIndex);
				parentView.setVisibility(View.GONE);
				// 0 downloads inside the app, 1 uses the browser, and any other value shows an
				// error toast.
				if (downloadType == 0) {
					DownloadUtils.downloadByApp(context, ra,autoOpenDownloadFile);
				} else if (downloadType == 1) {
					DownloadUtils.downloadByBrowser(context, ra);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * The overlay is added to each Activity once. Later shows only toggle its visibility.
	 */
	private void init() {
		popupAppList = RAppService.getPopupApps(context);
		
		/*************************************创建横幅******************************************/
		popupView=new RelativeLayout(context);
		RelativeLayout.LayoutParams popupParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Sizes are raw pixels, not dp.
		popupParams.width=430;
		popupParams.height=480;
		popupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		/*************************************创建关闭按钮******************************************/
		closeView = new RelativeLayout(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		closeParams.width=80;
		closeParams.height=80;
		
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		popupView.addView(closeView, closeParams);
		
												
		/*************************************创建最外部父容器******************************************/
		parentView=new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		((Activity)context).addContentView(parentView, parentParams);
		// Alpha 200 of 255 keeps the backdrop partly transparent.
		parentView.setBackgroundColor(Color.argb(200, 150, 150, 150));
		parentView.addView(popupView, popupParams);
		parentView.setVisibility(View.GONE);
		setClickListener();
		
	}

	private Handler adHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				
				// When the image is unavailable, the overlay stays hidden this turn, but the index
				// still advances.
				// A one-shot show of the last app, or a list refreshed in place to fewer apps, leaves
				// the index at or past the end.
				if(curIndex>=popupAppList.size()){
					curIndex=0;
				}
				Drawable d =ResourceLoader.getBitmapDrawable(popupAppList.get(curIndex));
				
				if(d==null){
					parentView.setVisibility(View.GONE);
				}else{
					parentView.setVisibility(View.VISIBLE);
					popupView.setBackgroundDrawable(d);
				}
				//计算数据
				curIndex = curIndex + 1;
				if(curIndex == popupAppList.size()){
					curIndex = 0;
				}
				//继续执行
				sendEmptyMessageDelayed(MSG_SHOW_AD, timescale*1000);
				break;
			default:

				break;
			}
		}
	};
	
	
	/**
	 * One-shot. It reads which when it fires, so a show call made during the delay changes which
	 * image appears.
	 */
	private Handler delayHandler = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			// No app at which, as with an empty list offline before the first fetch: nothing shows.
			if(which>=popupAppList.size()){
				return;
			}
			parentView.setVisibility(View.VISIBLE);
			Drawable d =ResourceLoader.getBitmapDrawable(popupAppList.get(which));
			popupView.setBackgroundDrawable(d);
		}
	};

	
}
