/*
 * List adapter that puts each string of textList into the TextView of adapter_text_item. Rows are
 * reused through a ViewHolder stored in the view tag.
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

/**
 * 一行一个文字（筛选的行业、职能、省份）。
 */
public class CommonTextAdapter extends BaseAdapter {
	/**
	 * Must be assigned before the list first asks for a count, because getCount reads its size
	 * directly.
	 */
	public List<String> textList = null;
	private LayoutInflater inflater;

	public CommonTextAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return textList.size();
	}

	@Override
	public Object getItem(int position) {
		return textList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_text_item, parent, false);
			holder = new ViewHolder();
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
			// The holder is stored in the tag so that recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvText.setText(textList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvText;
	}
}
