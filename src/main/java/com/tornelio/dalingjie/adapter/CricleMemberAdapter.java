/*
 * Shows circle members as rows with avatar, position, company, name and a status label. The
 * label's text, color and background come from the member's check_status value. Rows are inflated
 * once, their views cached in a ViewHolder tag and rebound on each getView call. The avatar is
 * loaded by the shared ImageLoader with the application's display options.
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
public class CricleMemberAdapter extends BaseAdapter {
	/**
	 * Public, and read on every getCount and getView call, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	public List<Map<String, Object>> list;

	private LayoutInflater inflater;
	
	private Resources resource;
	
	public boolean isCricleMember = false;
	
	

	public CricleMemberAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		resource = context.getResources();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so a click handler must
		// look up the member in list by index.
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
		// A missing key is shown as the text "null" because of the string concatenation.
		holder.profession.setText(map.get("position")+"");
		holder.detail.setText(map.get("company")+"");
		holder.name.setText(map.get("name")+"");
		// The button state follows the member's relation to me (check_status): 1 shows "同意", 3 shows
		// "等待验证", 2 and 4 show "已交换", anything else "交换". Each branch sets text, color and
		// background so a recycled row carries no old style.
		int checkStatus = StringUtil.String2Int(map.get("check_status")+"", 0);
		if(checkStatus == 1){
			holder.message.setText("同意");
			holder.message.setTextColor(resource.getColor(R.color.font_white));
			holder.message.setBackgroundResource(R.drawable.round_green_clickable_background);
		}else if(checkStatus >= 2 && checkStatus <= 4){
			holder.message.setText(checkStatus == 3 ? "等待验证" : "已交换");
			holder.message.setTextColor(resource.getColor(R.color.font_blackGray));
			// setBackground was added in API 16; the NewApi suppression on the class lets this
			// call pass lint.
			holder.message.setBackground(null);
		}else{
			holder.message.setText("交换");
			holder.message.setTextColor(resource.getColor(R.color.font_white));
			holder.message.setBackgroundResource(R.drawable.round_red_clickable_background);
		}
		// The avatar address is the service base plus pic_url; a missing pic_url gives an address
		// ending in "null".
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
