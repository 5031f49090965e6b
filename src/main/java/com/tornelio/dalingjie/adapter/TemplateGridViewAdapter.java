/*
 * Fills a grid with one template image per cell. Each list entry is a map whose "jsondata" value
 * holds a JSON string. getView parses that string with JsonUtil on every bind, reads
 * "template_img" and hands the resulting address to ImageLoader with the template display options.
 * Cells reuse a ViewHolder kept in the view tag.
 */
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
import com.tornelio.dalingjie.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 名片模版格子：每格一张模版图片（数据库 templates 行，jsondata 里的 template_img）。
 */
public class TemplateGridViewAdapter extends BaseAdapter {
	/**
	 * Each row is a key-value map; only the "jsondata" key is read here.
	 */
	public ArrayList<HashMap<String, Object>> templateList = null;
	private LayoutInflater inflater;

	public TemplateGridViewAdapter(Context context, ArrayList<HashMap<String, Object>> templateList) {
		this.templateList = templateList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return templateList.size();
	}

	@Override
	public Object getItem(int position) {
		return templateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_template_item, parent, false);
			holder = new ViewHolder();
			holder.imgTemplate = (ImageView) convertView.findViewById(R.id.img_template);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The "" + prefix turns a missing value into the text "null" rather than a null argument;
		// parsing runs again each time a cell is rebound, since nothing is cached.
		Map mapData = JsonUtil.jsonStrToMap("" + templateList.get(position).get("jsondata"));
		// template_img is appended to a fixed base address; a missing key puts the text "null"
		// into the path.
		ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + mapData.get("template_img"),
				holder.imgTemplate, MSYApplication.templateOptions);
		return convertView;
	}

	class ViewHolder {
		ImageView imgTemplate;	//模版图片
	}
}
