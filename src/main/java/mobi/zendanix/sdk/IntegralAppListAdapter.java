/*
 * Turns a List<RApp> into list rows and starts a download when a row's download button is clicked.
 * setData swaps the list reference. getView binds each row and stores its RApp in the download
 * button's tag, and onClick reads that tag back to pick a download path from
 * IntegralWallPoster.downloadType. getRAs reads the list as a ring starting at mCurRAsIndex.
 * downloadAppByNid finds an app by id and sends it through the same onClick path.
 */
package mobi.zendanix.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.telrilin.fkcaidianshi.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.IntegralWallPoster;
import mobi.zendanix.sdk.poster.RatingView;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * <p>类描述：	应用推荐列表适配器
 */
public class IntegralAppListAdapter extends BaseAdapter implements View.OnClickListener{

	List<RApp>	mArrayList;
	Context		mContext;
	/**
	 * This is where the next getRAs batch starts. It only ever grows, and the modulo is applied
	 * when it is read.
	 */
	int         mCurRAsIndex = 0;
	
	public IntegralAppListAdapter(Context ctx)
	{
		mContext = ctx;
	}
	
	public synchronized void setData(List<RApp> newList){
		mArrayList = newList;
	}
	
	public List<RApp> getData(){
		return mArrayList;
	}
	
	/**
	 * num is capped at the list size, so one batch never repeats an item. For example, with size
	 * 5, index 3 and num 4 the batch is items 3, 4, 0 and 1, and the index becomes 7. An empty
	 * list gives an empty array because the loop never runs, and a null list gives null.
	 */
	public RApp[] getRAs(int num){
		if (null != mArrayList) {
			if (num > mArrayList.size()) {
				num = mArrayList.size();
			}
			
			//从mcurRAs开始取num个RA
			RApp[] ras = new RApp[num];
			int arraySize = mArrayList.size();
			for (int i = 0; i < num; i++) {
				ras[i] = mArrayList.get((mCurRAsIndex + i) % arraySize);
			}
			mCurRAsIndex += num;
			
			return ras;
		} else {
			return null;
		}
	}
	
	/**
	 * This needs a non-null, non-empty list, or the call or the modulo fails. For example, with
	 * size 5, mCurRAsIndex 7 and index 3, the result is (7 - 3 + 5) % 5 = 4.
	 */
	public int getRAIndexOffset(int index){
		int size = mArrayList.size();
		return (mCurRAsIndex - index+ size) % size;
	}
	
	public int getCurRAsIndex(){
		return mCurRAsIndex;
	}
	
	
	@Override
	public int getCount() {
		if (mArrayList == null) {
			return 0;
		} else {
			return mArrayList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mArrayList == null) {
			return null;
		} else {
			return mArrayList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		if (mArrayList == null) {
			return 0;
		} else {
			return mArrayList.get(position).getId();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows are reused. Every bound field is overwritten whenever the item is
		// non-null, so old data does not show through.
		if(convertView == null)
		{
			convertView =  LayoutInflater.from(mContext).inflate(R.layout_recommend_app_list_item, null);
		}

		TextView		title = (TextView) convertView.findViewById(R.id_title);
		TextView        point = (TextView) convertView.findViewById(R.id_point);
		TextView		summary = (TextView) convertView.findViewById(R.id_summary);
		ImageView		image = (ImageView) convertView.findViewById(R.id_image);
		ImageView		download = (ImageView) convertView.findViewById(R.id_download_button);
		RatingView      rating = (RatingView) convertView.findViewById(R.id_rating);
		
		RApp ra = (RApp)getItem(position);
		if (ra != null) {
			title.setText(ra.getName());
			point.setText("+" + ra.getPoint() + ra.getPointTag());
			summary.setText(ra.getDesc() + " (下载即送" + ra.getPoint() + ra.getPointTag() + ")");
			
			boolean hasImage = false;
			// A null or empty image string falls back to the downloading placeholder drawable.
			if (ra.getImage() != null && !ra.getImage().equals("")) {
				hasImage = true;
				image.setImageDrawable(ResourceLoader.getBitmapDrawable(ra));
			}
			if (!hasImage) {
				System.out.println("flating-->" + R.drawable_downloading);
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable_downloading));
			}
			
			rating.setRating(ra.getRating());
			Logs.d("星级设置", "适配星级为：" + ra.getRating());
			
			// The tag carries the app to onClick. The listener itself is set on every row, even
			// one with no item.
			download.setTag(ra);
		}
		
		download.setOnClickListener(this);
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		
		RApp	   ra = (RApp)v.getTag();
		// Nothing happens for a null app or an empty file URL. downloadType 0 downloads in the
		// app, using the auto-open flag, 1 opens the browser, and any other value only shows a
		// toast.
		if (ra != null && ra.getFileUrl()!= null && !ra.getFileUrl().equals("")){
			if (IntegralWallPoster.downloadType == 0){
				DownloadUtils.downloadByApp(mContext, ra, IntegralWallPoster.autoOpenDownloadFile);
			} else if (IntegralWallPoster.downloadType == 1){
				DownloadUtils.downloadByBrowser(mContext, ra);
			} else {
				Toast.makeText(mContext, "下载错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * This is a linear search that returns the first app with a matching id, or null. It shares
	 * the adapter's monitor with setData.
	 */
	public synchronized RApp getRecommendAppByNid(int nid){
    	for (int i = 0; i < mArrayList.size(); i++){
    		RApp ra = mArrayList.get(i);
    		if (ra.getId() == nid){
    			return ra;
    		}
    	}
    	return null;
    }

	/**
	 * The throwaway View exists only to carry the tag, so onClick applies its usual checks. An
	 * unknown nid gives a null tag, and onClick then does nothing.
	 */
	public void downloadAppByNid(int nid) {
		RApp ra = getRecommendAppByNid(nid);
		View v = new View(mContext);
		v.setTag(ra);
		this.onClick(v);
	}
}
