/*
 * Shows members for management as rows with avatar, position, company, name and an action label
 * chosen by check_status. Each row is inflated once and its views cached in a ViewHolder tag.
 * getView rebinds them from the map at that position and loads the avatar through the shared
 * ImageLoader with the application's display options. Unlike the circle member list, the labels
 * here use the button_exchange and button_accept backgrounds, and the default label reads "申请交换".
 */
package com.tornelio.dalingjie.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.StringUtil;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ManageMemberListViewAdapter extends BaseAdapter {
	/**
	 * Public and read directly by getCount and getView, so an outside change shows after
	 * notifyDataSetChanged.
	 */
	public List<Map<String, Object>> list;

	private LayoutInflater inflater;
	
	private Resources resource;
	
	public boolean isCricleMember = false;
	
	public ManageMemberListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		resource = context.getResources();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Both return placeholders, so item lookup has to go through the public list.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_manage_member, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.profession = (TextView) convertView
					.findViewById(R.id.tv_position);
			holder.detail = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.message = (TextView) convertView
					.findViewById(R.id.tv_check_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.profession.setText(map.get("position")+"");
		holder.detail.setText(map.get("company")+"");
		holder.name.setText(map.get("name")+"");
		// Status 1 maps to "同意", 2 and 4 to "已交换", and 3 to "等待验证"; 0 and every other value take
		// the default.
		int checkStatus = StringUtil.String2Int(map.get("check_status")+"", 0);
		switch (checkStatus) {
		case 1:
			holder.message.setText("同意");
			holder.message.setTextColor(resource.getColor(R.color.font_white));
			holder.message.setBackgroundResource(R.drawable.button_exchange);
			break;
		case 2:
			// Every case sets text, color and background, so a recycled row never keeps the
			// previous member's style.
			holder.message.setTextColor(resource.getColor(R.color.font_blackGray));
			holder.message.setText("已交换");
			// setBackground needs API 16, which the NewApi suppression on the class lets past
			// lint.
			holder.message.setBackground(null);
			break;
		case 3:
			holder.message.setText("等待验证");
			holder.message.setTextColor(resource.getColor(R.color.font_blackGray));
			holder.message.setBackground(null);
			break;
		case 4:
			holder.message.setText("已交换");
			holder.message.setTextColor(resource.getColor(R.color.font_blackGray));
			holder.message.setBackground(null);
			break;
		default:
			// Any value outside 1 to 4 ends here, for example 0 or 5.
			holder.message.setText("申请交换");
			holder.message.setTextColor(resource.getColor(R.color.font_white));
			holder.message.setBackgroundResource(R.drawable.button_accept);
			break;
		}
		// A missing pic_url is appended as "null" to the base address.
		ImageLoader.getInstance().displayImage(
				"http://interface.cardapp.example/"+
				map.get("pic_url"), holder.avatar,
				MSYApplication.options);

		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView profession;
		TextView detail;
		TextView name;
		TextView message;
	}

}
