/*
 * Lists comments on a topic, each row built from a string map with the keys "topic_name",
 * "topic_company", "topic_detail" and "topic_time". getView inflates a row once, keeps its three
 * TextViews in a ViewHolder tag and refills them for whatever position is bound.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornelio.dalingjie.R;

import java.util.List;
import java.util.Map;

/**
 * 话题详情里的评论：评论人、公司、时间和内容。
 */
public class TopicListViewAdapter extends BaseAdapter {
	/**
	 * Held by reference; edits made by the caller appear after the adapter is notified.
	 */
	private List<Map<String, String>> list;
	private LayoutInflater inflater;

	public TopicListViewAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.adapter_item_topic, parent, false);
			holder = new ViewHolder();
			holder.topicName = (TextView) convertView.findViewById(R.id.topic_name);
			holder.topicDetail = (TextView) convertView.findViewById(R.id.topic_detail);
			holder.topicTime = (TextView) convertView.findViewById(R.id.topic_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = list.get(position);
		// 名字后面跟公司
		holder.topicName.setText(map.get("topic_name") + "  " + map.get("topic_company"));
		holder.topicDetail.setText(map.get("topic_detail"));
		// The time is shown exactly as stored, with no date formatting.
		holder.topicTime.setText(map.get("topic_time"));
		return convertView;
	}

	class ViewHolder {
		TextView topicName;		//评论人和公司
		TextView topicDetail;	//内容
		TextView topicTime;		//时间
	}
}
