/*
 * Adapter for the main screen's bottom tab bar. Labels and the cell count come from
 * Configuration.mTextViewArray, and normal and selected icons come from two parallel arrays read
 * by the same index, so all three arrays must have at least as many entries as the labels.
 * setSelected stores one index and redraws every cell, so one tab is highlighted at a time.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.R;

/**
 * 主界面底部的标签栏：每格一个图标和标签，选中的标签用选中图标和红色文字。
 */
public class GridViewAdapter extends BaseAdapter {
	/**
	 * Colours are ARGB with full alpha, 0xFF in the top byte.
	 */
	private static final int COLOR_SELECT = 0xFFC0392B;	// 选中文字颜色
	private static final int COLOR_UNSELECT = 0xFF808080;	// 未选中文字颜色

	private LayoutInflater inflater;
	/**
	 * -1 matches no position, so every tab shows as unselected until setSelected is called.
	 */
	private int selectedPosition = -1;

	public GridViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 选中某个标签并刷新
	 */
	public void setSelected(int position) {
		// An index outside the tab range highlights no tab.
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Configuration.mTextViewArray.length;
	}

	@Override
	public Object getItem(int position) {
		return Configuration.mTextViewArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_menu_item, parent, false);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itemText.setText(Configuration.mTextViewArray[position]);
		// Both branches set the icon and the colour, so a recycled cell never keeps the state of
		// the tab it showed before.
		if (position == selectedPosition) {
			holder.itemImage.setImageResource(Configuration.mSelectImageViewArray[position]);
			holder.itemText.setTextColor(COLOR_SELECT);
		} else {
			holder.itemImage.setImageResource(Configuration.mImageViewArray[position]);
			holder.itemText.setTextColor(COLOR_UNSELECT);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView itemImage;	//图标
		TextView itemText;		//标签
	}
}
