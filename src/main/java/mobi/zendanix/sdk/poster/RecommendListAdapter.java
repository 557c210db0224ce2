/*
 * Backs a list of recommended apps, binding each RApp to a row whose download button carries the
 * app as its tag. Taps go to onClick, which downloads in-app or through the browser depending on
 * the static options set by RecommandPoster. getRAs separately hands out consecutive batches that
 * cycle through the same list.
 */
package mobi.zendanix.sdk.poster;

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
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class RecommendListAdapter extends BaseAdapter implements View.OnClickListener{

	Context mContext;
	
	List<RApp> mArrayList;

	
	/**
	 * Start of the next getRAs batch; it grows without wrapping, and reads take it modulo the list
	 * size.
	 */
	int mCurRAsIndex = 0;
	
	
	public RecommendListAdapter(Context ctx) {
		mContext = ctx;
	}
	
    public synchronized void setData(List<RApp> newList) {
        mArrayList = newList;
    }
    
    public List<RApp> getData() {
    	return mArrayList;
    }
	
	/**
	 * With five apps, index 3 and num 4, this returns apps 3, 4, 0, 1 and moves the index to 7.
	 * num is capped at the list size; an empty list yields an empty array, and a null list yields
	 * null.
	 */
	public RApp[] getRAs(int num) {
		if (mArrayList != null) {
			if (num > mArrayList.size()) {
				num = mArrayList.size();
			}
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
	 * With index 7, argument 2 and five apps: (7 - 2 + 5) % 5 = 0. An empty list divides by zero,
	 * and a null list throws.
	 */
	public int getRAIndexOffset(int index) {
		int size = mArrayList.size();
		return (mCurRAsIndex - index + size) % size;
	}
	
	/**
	 * 返回即将加载下一批广告的开始位置
	 */
	public int getCurRAsIndex() {
		return mCurRAsIndex;
	}
	
	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mArrayList == null ? 0 : mArrayList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and their child views are looked up again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout_recommend_app_list_item, null);
		}
		
			TextView title = (TextView) convertView.findViewById(R.id_title);
			TextView summary = (TextView) convertView.findViewById(R.id_summary);
			ImageView image = (ImageView) convertView.findViewById(R.id_image);
			ImageView download = (ImageView) convertView.findViewById(R.id_download_button);
			RatingView rating = (RatingView)convertView.findViewById(R.id_rating);
			
			RApp ra = (RApp) getItem(position);
			
			if (ra != null) {
				title.setText(ra.getName());
				summary.setText(ra.getDesc());
				boolean hasImage=false;
				// A null or empty image field falls through to the downloading placeholder.
				if(ra.getImage()!=null&&!ra.getImage().equals("")){
					hasImage=true;
					image.setImageDrawable(ResourceLoader.getBitmapDrawable(ra));
				}
				if(!hasImage){
					System.out.println("flating-->"+R.drawable_downloading);
					 image.setImageDrawable(mContext.getResources().getDrawable(R.drawable_downloading));
				}
				rating.setRating(ra.getRating());
				Logs.d("星级设置", "适配星级为："+ra.getRating());
				download.setTag(ra);
			}
			
			
			download.setOnClickListener(this);
		
		return convertView;
	}
	
	// 获取某特定Nid的RA
	public synchronized RApp getRecommendAppByNid(int nid) {
		for (int i = 0; i < mArrayList.size(); i++) {
			RApp ra = mArrayList.get(i);
			if (ra.getId() == nid) {
				return ra;
			}
		}
		return null;
	}
	
	// 触发点击某特定Nid的RA
	public void downloadAppByNid(int nid) {
		// A throwaway View carries the app as its tag through onClick; an unknown id gives a null
		// tag and no download.
		View v = new View(mContext);
		v.setTag(getRecommendAppByNid(nid));
		onClick(v);
	}
	
	@Override
	public void onClick(View v) {
		RApp ra = (RApp) v.getTag();
		if (ra != null) {
			// Apps with a null or empty file URL are ignored.
			if (ra.getFileUrl() != null && !ra.getFileUrl().equals("")) {
				if (RecommandPoster.downloadType == 0) {// 0为直接下载,1为浏览器下载
					DownloadUtils.downloadByApp(mContext, ra, RecommandPoster.autoOpenDownloadFile);
				} else if (RecommandPoster.downloadType == 1) {
					DownloadUtils.downloadByBrowser(mContext, ra);
				} else {
					Toast.makeText(mContext, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}		
	
}
