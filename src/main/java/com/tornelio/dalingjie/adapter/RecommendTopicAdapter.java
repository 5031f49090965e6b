/*
 * Fills recommended-topic rows from RecommendItem objects, each row showing an avatar, name,
 * position, company, content and comment count read from the item's mapData. Views are reused
 * through a tag-stored holder, and the avatar loads through the shared image loader options.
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

import java.util.List;

public class RecommendTopicAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater;
	/**
	 * Public list shared with the caller; it must be non-null because getCount reads its size.
	 */
	public List<RecommendItem> list = null;

	public RecommendTopicAdapter(Context context, List<RecommendItem> list) {
		this.mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Holds the six child views for one row, kept as the row's tag so recycled rows skip the
	 * lookups.
	 */
	class ViewHolder {
		ImageView imgHeadIcon;
		TextView topicName; 
		TextView topicProfession;
		TextView topicDetail;
		TextView messageNum;
		TextView topicContain;
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_recommend_topic_item, parent, false);
			holder = new ViewHolder();

			holder.imgHeadIcon = (ImageView) convertView .findViewById(R.id.recommend_topic_avatar);
			holder.topicName = (TextView) convertView.findViewById(R.id.recommend_topic_name);
			holder.topicProfession  = (TextView)convertView.findViewById(R.id.recommend_topic_profession );
			holder.topicDetail = (TextView)convertView.findViewById( R.id.recommend_topic_detail );
			holder.messageNum = (TextView) convertView .findViewById(R.id.leaving_message_num);
			holder.topicContain = (TextView)convertView.findViewById( R.id.recommend_topic_contain );
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		RecommendItem item = list.get(position);
		// comment_num is shown as raw text, not parsed as in the activity adapter, so a missing
		// key shows "null".
		holder.messageNum.setText(""+item.mapData.get("comment_num")+""); 
		holder.topicContain.setText( ""+ item.mapData.get("content")  );
		// Key-to-view mapping to watch: company goes into topicDetail and position into
		// topicProfession.
		holder.topicDetail.setText( ""+item.mapData.get("company")   );
		holder.topicProfession.setText( ""+item.mapData.get("position")  );
		holder.topicName.setText(""+item.mapData.get("name") );
		// The avatar URL is the API host followed by pic_url, loaded asynchronously with the
		// application's shared options.
		ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + item.mapData.get("pic_url"), holder.imgHeadIcon, MSYApplication.options);
		return convertView;
	}
 
}
