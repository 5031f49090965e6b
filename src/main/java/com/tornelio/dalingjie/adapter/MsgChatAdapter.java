/*
 * Shows chat messages held as string maps, one row per map, each with the sender name and the
 * message text. Each row is inflated once and recycled through a ViewHolder kept in its tag.
 * getView logs whether it created a row or only redrew one.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornelio.dalingjie.R;

import java.util.HashMap;
import java.util.List;

public class MsgChatAdapter extends BaseAdapter {

	/**
	 * 数据源
	 */
	public List<HashMap<String,String>> msgChatList;
	private LayoutInflater inflater;
	public MsgChatAdapter(Context context,List<HashMap<String,String>> list) {
		msgChatList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgChatList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder=null;
		if (convertView==null)
		{
			Log.d("adapter","create");
			convertView=inflater.inflate(R.layout.adapter_msg_item, null);
			holder=new ViewHolder();
			holder.content=(TextView)convertView.findViewById(R.id.tv_msg_content);
			holder.name=(TextView)convertView.findViewById(R.id.tv_msg_name);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();			
		}	
		Log.d("adapter","draw");
		// Appending "" turns a missing key into the text "null" instead of passing null to
		// setText. For example, {name=A, content=hi} shows "A：" and "hi".
		HashMap<String,String> map = msgChatList.get(position);	
		holder.content.setText(map.get("content")+"");
		holder.name.setText(map.get("name")+"：");
		return convertView;
	}
	class ViewHolder{		
		TextView content;
		TextView name;
	}
}
