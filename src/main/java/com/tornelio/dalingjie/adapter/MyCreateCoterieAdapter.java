/*
 * Renders circle rows from RecommendItem entries, reading title, member count, introduction,
 * keywords and picture path from each item's mapData. Rows are inflated once, their five child
 * views are cached in a ViewHolder, and every getView rebinds them. Keywords become the tag list
 * handed to DynamicAddTagLinearlayout, with a shared default list as the fallback. The avatar is
 * loaded through the ImageLoader singleton using the application's shared display options.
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
import com.tornelio.dalingjie.widget.view.DynamicAddTagLinearlayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCreateCoterieAdapter extends BaseAdapter{
	/**
	 * 数据源
	 */
	public List<RecommendItem> list=null;	
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The four default tags, shown for a row whose keyword is blank. A row with keywords gets a
	 * list of its own.
	 */
	private List<String> items=new ArrayList<String>(Arrays.asList(
			"理念","活动","学习","朋友"));;
	/**
	 * The list is held by reference, so changes the caller makes to it show up once the adapter is
	 * notified of a data change.
	 */
	public MyCreateCoterieAdapter(Context context,List<RecommendItem> list) {
		this.mContext = context;		
		this.list=list;
		inflater=LayoutInflater.from(context);		
	}
	/**
	 * 数据源的长度
	 */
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
		ViewHolder holder=null;
		if (convertView==null) {
			 convertView=inflater.inflate(R.layout.adapter_create_coterie_item, parent,false);
			 holder=new ViewHolder();
			 holder.addTagLinearlayout = (DynamicAddTagLinearlayout) convertView.findViewById(R.id.my_circle_tags);
			 holder.circleTitle = (TextView) convertView.findViewById(R.id.my_circle_title);
			 holder.personNum = (TextView) convertView.findViewById(R.id.my_circle_person_num);
			 holder.circleContent = (TextView) convertView.findViewById(R.id.my_circle_contain);
			 holder.circleHead = (ImageView) convertView.findViewById(R.id.my_circle_avatar);
			 convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();			
		}
		RecommendItem item = list.get(position);
		// A missing keyword is blank, so the row shows the default tags.
		String keyword= item.mapData.get("keyword") == null ? "" : item.mapData.get("keyword")+"";
		// keyword is comma separated, so "a,b" gives two tags. When it is blank, the default
		// tags are shown.
		List<String> tags = items;
		// Every blank-keyword row receives the same items instance. A row with keywords gets a
		// fresh list on each bind, so its tags never mix into the defaults.
		if(StringUtil.isNotBlank(keyword)){
			tags = new ArrayList<String>();
			String[] key = StringUtil.splitString(keyword,",");
			for(String value:key){
				tags.add(value);
			}
		}
		// Each + "" shows a missing value as the text "null". Every field is set again on each
		// bind, so a recycled row carries nothing over from its previous item.
		holder.circleTitle.setText(item.mapData.get("title")+"");
		holder.personNum.setText(item.mapData.get("member_num")+"");
		holder.circleContent.setText(item.mapData.get("introduction")+"");
		holder.addTagLinearlayout.setListValues(tags);
		// The picture path is appended to a fixed host prefix, so pic_url has to be a relative
		// path. A missing pic_url gives a URL ending in "null".
		ImageLoader.getInstance().displayImage("http://interface.app.example/"+item.mapData.get("pic_url")
				, holder.circleHead,MSYApplication.options);
		return convertView;
	}
	/**
	 * 内部类以便多次复用item
	 *
	 */
	class ViewHolder{		
		private TextView circleTitle;
		private TextView  personNum;
		private TextView circleContent;
		private ImageView circleHead;
		private DynamicAddTagLinearlayout addTagLinearlayout;
	}

}
