package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;

import java.util.List;

/**
 * 活动成员头像格子（pic_list 里的图片路径）。
 */
public class CirclePictureGridViewAdapter extends BaseAdapter {
	/** 图片路径，设置前为 null */
	public List<String> imageList = null;
	private LayoutInflater inflater;

	public CirclePictureGridViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item_circle_picture, parent, false);
			holder = new ViewHolder();
			holder.memberAvatar = (ImageView) convertView.findViewById(R.id.activity_member_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://api.example/" + imageList.get(position),
				holder.memberAvatar, MSYApplication.options);
		return convertView;
	}

	class ViewHolder {
		ImageView memberAvatar;	//成员头像
	}
}
