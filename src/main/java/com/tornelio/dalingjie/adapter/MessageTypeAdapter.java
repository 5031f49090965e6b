/*
 * Shows a list of message categories, with one row for each list entry. Each row's icon and title
 * are chosen by its position alone. getCount and getItem use the list, but getView never reads a
 * MessageItem, so the list only decides how many rows appear. Rows are inflated once and then
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.tornelio.dalingjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.MessageItem;

import java.util.List;

public class MessageTypeAdapter extends BaseAdapter{
	/**
	 * 数据源
	 */
	public List<MessageItem> list=null;	
	private Context mContext;
	private LayoutInflater inflater;
	public MessageTypeAdapter(Context context,List<MessageItem> list) {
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
		// A null convertView means there is no row to recycle. The row is inflated against parent
		// so it gets layout params, but with attachToRoot false because the list adds the row
		// itself. Its two child views are then cached in the tag.
		if (convertView==null) {
			 convertView=inflater.inflate(R.layout.adapter_message_type_item, parent,false);
			 holder=new ViewHolder();
			 holder.msgTypeImageView=(ImageView)convertView.findViewById(R.id.image_msg_type);
			 holder.msgTypeTitle=(TextView)convertView.findViewById(R.id.tv_message_type);
			 convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();			
		}
		// Positions 0 to 4 map to fixed categories, and positions 0 and 1 share the card-message
		// icon. Any position above 4 sets nothing, so the row keeps whatever icon and title the
		// recycled view last showed.
		if(position==2){
			holder.msgTypeImageView.setImageResource(R.drawable.message_coterie_selector);
			holder.msgTypeTitle.setText("圈子消息");
		}else if(position==3){
			holder.msgTypeImageView.setImageResource(R.drawable.mesage_topic_selector);
			holder.msgTypeTitle.setText("话题消息");
		}else if(position==4){
			holder.msgTypeImageView.setImageResource(R.drawable.message_activity_selector);
			holder.msgTypeTitle.setText("活动消息");
		}else if(position==1){
			holder.msgTypeImageView.setImageResource(R.drawable.message_card_message_selector);
			holder.msgTypeTitle.setText("名片消息");
		}else if(position==0){
			holder.msgTypeImageView.setImageResource(R.drawable.message_card_message_selector);
			holder.msgTypeTitle.setText("推荐消息");
		}
	
		return convertView;
	}
	
	/**
	 * 内部类以便多次复用item
	 *
	 */
	class ViewHolder{		
		ImageView msgTypeImageView;
		TextView msgTypeTitle;
	}

}
