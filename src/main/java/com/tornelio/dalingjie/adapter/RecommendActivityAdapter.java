/*
 * Fills recommended-activity rows from RecommendItem objects, reading each field from the item's
 * mapData by key. Each row shows title, start–end time, address, introduction, comment count and a
 * picture loaded through the shared image loader options. Missing keys show as the text "null"
 * because every value is concatenated with "".
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.StringUtil;

import java.util.List;

public class RecommendActivityAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater;

	/**
	 * Public list shared with the caller; it must be non-null because getCount reads its size.
	 */
	public List<RecommendItem> list = null;

	public RecommendActivityAdapter(Context context, List<RecommendItem> list) {
		this.mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Holds the six child views looked up once per inflated row and kept as the row's tag.
	 */
	class ViewHolder {
		ImageView iv_head_icon;
		TextView tvActivityName; 
		TextView tvActivityTime;
		TextView tvActivityAddress;
		TextView recommendPersonNum;
		TextView tvActivityContent;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_recommend_activity_item, parent, false);
			holder = new ViewHolder();
			holder.iv_head_icon = (ImageView) convertView.findViewById(R.id.iv_head_icon);
			holder.tvActivityName = (TextView) convertView.findViewById(R.id.tv_activity_name);
			holder.tvActivityTime = (TextView)convertView.findViewById(R.id.tv_activity_time );
			holder.tvActivityAddress = (TextView)convertView.findViewById( R.id.tv_activity_address );
			holder.recommendPersonNum = (TextView) convertView .findViewById(R.id.recommend_activity_person_num);
			holder.tvActivityContent = (TextView)convertView.findViewById( R.id.tv_activity_content );
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		RecommendItem item = list.get(position);
 
		// Unlike the other fields, comment_number is parsed with StringUtil.String2Int, 0 as the
		// second argument, and converted back to text, so "12" shows as 12.
		holder.recommendPersonNum.setText(""+  StringUtil.String2Int("" + item.mapData.get("comment_number"),0));
 
		holder.tvActivityAddress.setText( "" + item.mapData.get("address")); 
		holder.tvActivityContent.setText( "" +item.mapData.get("introduction"));
		String start_time = "" + item.mapData.get("start_time");
		String end_time = "" + item.mapData.get("end_time");
		// Both ends are shown as raw text after the 活动时间： prefix and joined by " - "; a missing
		// end time shows as "null".
		holder.tvActivityTime.setText( "活动时间："+ start_time + " - "+ end_time );
		holder.tvActivityName.setText( "" + item.mapData.get("title")); 
		// The picture URL is the API host followed by pic_url, loaded asynchronously with
		// MSYApplication's shared options.
		ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + item.mapData.get("pic_url"), holder.iv_head_icon, MSYApplication.options);
		return convertView;
	}

}
