/*
 * Shows MessageItem entries as list rows, each with a title, a formatted update time, content text
 * and a head icon loaded from the network. getView inflates a row only when no recycled row is
 * offered. It caches the row's four child views in a ViewHolder stored as the row's tag and reads
 * that tag back on reuse. The list is held by reference in a public field, so changes to it appear
 * only after the adapter is notified.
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
import com.tornelio.dalingjie.bean.MessageItem;
import com.tornelio.dalingjie.util.DateUtil;

import java.util.List;

/**
 * 圈子消息、活动消息：和名片消息一样显示名字、时间、内容和头像。
 */
public class MessageCoterieAndActivityAdapter extends BaseAdapter {
	/**
	 * Shared by reference with the caller; getCount and getView read it directly, so a null list
	 * throws on first use.
	 */
	public List<MessageItem> messageList = null;
	private LayoutInflater inflater;

	public MessageCoterieAndActivityAdapter(Context context, List<MessageItem> messageList) {
		this.messageList = messageList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever items are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as tag, so only new rows pay for inflation
		// and findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_message_item, parent, false);
			holder = new ViewHolder();
			holder.imgHeadIcon = (ImageView) convertView.findViewById(R.id.img_head);
			holder.tvMsgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tvMsgTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_comtent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageItem msgItem = messageList.get(position);
		holder.tvMsgTitle.setText(msgItem.msgTitle);
		// The raw update time string is turned into display text by DateUtil.
		holder.tvMsgTime.setText(DateUtil.getDateTimeString(msgItem.msgUpdateTime));
		holder.tvMsgContent.setText(msgItem.msgContent);
		// msgHeadIcon is appended to a fixed base address, so it is treated as a relative path;
		// ImageLoader loads it asynchronously with the shared display options.
		ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + msgItem.msgHeadIcon,
				holder.imgHeadIcon, MSYApplication.options);
		return convertView;
	}

	class ViewHolder {
		ImageView imgHeadIcon;	//头像
		TextView tvMsgTitle;	//昵称
		TextView tvMsgTime;		//时间
		TextView tvMsgContent;	//内容
	}
}
