/*
 * Binds a list of MessageItem objects to message rows showing a head icon, title, formatted update
 * time and content. getView inflates a row only when no recycled view is given, caching its views
 * in a ViewHolder tag. It then fills them from the item at that position and passes the icon
 * address to the shared ImageLoader.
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
import com.tornelio.dalingjie.bean.MessageItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.DateUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Public and read on every getCount, getItem and getView call, so a change to it shows only
	 * after notifyDataSetChanged on this adapter.
	 */
	public List<MessageItem> messageList = null;
	private Context mContext;
	private LayoutInflater inflater;
	
	public MessageAdapter(Context mContext, List<MessageItem> messageList) {
		this.mContext = mContext;
		this.messageList = messageList;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return messageList.size();
	}

	public Object getItem(int position) {
		return messageList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are added or removed.
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		
		ViewHolder viewHolder = null;
		if (view == null) {
			// Passing the parent with attachToRoot false applies the row root's layout params for
			// the list without adding the row to the list.
			view = inflater.inflate(R.layout.adapter_message_item, arg2, false);
			viewHolder = new ViewHolder();
			viewHolder.imgHeadIcon = (ImageView)view.findViewById(R.id.img_head);
			viewHolder.tvMsgTitle = (TextView)view.findViewById(R.id.tv_msg_title);
			viewHolder.tvMsgTime = (TextView)view.findViewById(R.id.tv_msg_time);
			viewHolder.tvMsgContent = (TextView)view.findViewById(R.id.tv_msg_comtent);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		MessageItem msgItem = messageList.get(position);
		viewHolder.tvMsgTitle.setText(msgItem.msgTitle);
		// DateUtil turns the raw update time into display text before binding.
		viewHolder.tvMsgTime.setText(DateUtil.getDateTimeString(msgItem.msgUpdateTime));
		viewHolder.tvMsgContent.setText(msgItem.msgContent);
		
		ImageLoader.getInstance().displayImage(
				"http://interface.cardapp.example/"+
				msgItem.msgHeadIcon, viewHolder.imgHeadIcon,
				MSYApplication.options);
		
		return view;
	}

	class ViewHolder {
		ImageView imgHeadIcon; 		//头像
		TextView tvMsgTitle;		//昵称
		TextView tvMsgTime;			//时间
		TextView tvMsgContent;		//内容
	}
	
}
