/*
 * Grid adapter for recommended items: each cell shows the item's picture and a name taken from its
 * mapData. Cells are reused through a ViewHolder kept in the view tag.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.RecommendItem;

import java.util.List;

/**
 * 推荐圈子、活动、话题的格子：图片和名称。
 */
public class CoterieAdapter extends BaseAdapter {
	public List<RecommendItem> list = null;
	private LayoutInflater inflater;

	public CoterieAdapter(Context context, List<RecommendItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list passed in at construction, or later assigned to the public field, supplies the
		// count.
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
			convertView = inflater.inflate(R.layout.adapter_recommend_item, parent, false);
			holder = new ViewHolder();
			holder.imgRecommand = (ImageView) convertView.findViewById(R.id.img_recommand);
			holder.tvRecommandName = (TextView) convertView.findViewById(R.id.tv_recommand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecommendItem item = list.get(position);
		// 圈子和活动有 title，话题没有 title，显示发起人 name
		Object title = item.mapData.get("title");
		// Falls back to "name" when there is no title; if both are missing, the cell shows "null".
		if (title == null) {
			title = item.mapData.get("name");
		}
		holder.tvRecommandName.setText("" + title);
		// "pic_url" is appended to a fixed base of its own; a failed or empty load shows the
		// default head icon from MSYApplication.options.
		ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + item.mapData.get("pic_url"),
				holder.imgRecommand, MSYApplication.options);
		return convertView;
	}

	class ViewHolder {
		ImageView imgRecommand;		//图片
		TextView tvRecommandName;	//名称
	}
}
