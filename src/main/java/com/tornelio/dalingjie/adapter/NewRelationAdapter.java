/*
 * Lists card-exchange relations from string maps, showing avatar, name, company, position and a
 * status button on each row. The parsed check_status picks the button's text, colours, background
 * and whether it responds to taps. In the tappable states, a tap goes to the OnClickActionImpl set
 * through setOnClickActionImpl. The call passes a flag for the agree case, the status TextView so
 * the caller can update it, and the row's card_id. Rows are inflated once and rebound through a
 * ViewHolder cached in the view's tag.
 */
package com.tornelio.dalingjie.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.OnClickActionImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class NewRelationAdapter extends BaseAdapter {
	/**
	 * 数据源
	 */
	public List<HashMap<String, String>> newRelationList = null;
	private ViewHolder holder = null;
	private OnClickActionImpl onClickActionImpl = null;
	private Context mContext;
	private LayoutInflater inflater;

	public NewRelationAdapter(Context context,
			List<HashMap<String, String>> list) {
		this.mContext = context;
		this.newRelationList = list;
		inflater = LayoutInflater.from(context);
	}

	public OnClickActionImpl getOnClickActionImpl() {
		return onClickActionImpl;
	}

	public void setOnClickActionImpl(OnClickActionImpl onClickActionImpl) {
		this.onClickActionImpl = onClickActionImpl;
	}

	@Override
	public int getCount() {
		return newRelationList.size();
	}

	@Override
	public Object getItem(int position) {
		return newRelationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * NewApi is suppressed because setBackground, used below to clear the button background, needs
	 * API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_new_relation_item,
					parent, false);
			holder = new ViewHolder();
			holder.imgHeadIcon = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			holder.tvCheckStatus = (TextView) convertView
					.findViewById(R.id.tv_check_status);
			holder.tvPosition = (TextView) convertView
					.findViewById(R.id.tv_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> relationHashMap = newRelationList.get(position);
		// String.valueOf shows a missing key as the text "null".
		holder.tvNickName
				.setText(String.valueOf(relationHashMap.get("name")));
		holder.tvCompanyName
				.setText(String.valueOf(relationHashMap.get("content")));
		// These locals are final because the anonymous click listeners capture them, so each
		// listener carries its own row's card id and status view.
		final String targetCardId = String.valueOf(relationHashMap.get("card_id"));
		final int checkStatus = StringUtil.String2Int(String.valueOf(relationHashMap.get("check_status")),0);
		final TextView textViewStatus =  holder.tvCheckStatus;
		
		// Status 1 shows an agree button whose tap passes true. Statuses 2 and 4 both show
		// exchanged, and 3 shows awaiting verification. Any other value, 0 included, shows an
		// apply-for-exchange button whose tap passes false.
		switch (checkStatus) {
		case 1:
			holder.tvCheckStatus.setText(" 同意  ");
			holder.tvCheckStatus.setTextColor(mContext.getResources()
					.getColor(R.color.font_white));
			holder.tvCheckStatus.setBackgroundResource(R.drawable.button_exchange);
			holder.tvCheckStatus.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The listener is looked up when the tap happens, not when the row is bound. A
					// listener set after the rows are drawn still receives taps, and while none is
					// set, taps do nothing.
					if(getOnClickActionImpl() != null){
						getOnClickActionImpl().onClick(true,textViewStatus,targetCardId);
					}					
				}
			});

			break;
		case 2:
			holder.tvCheckStatus.setText(" 已交换 ");
			holder.tvCheckStatus.setTextColor(mContext.getResources()
					.getColor(R.color.font_blackGray));
			// Both the background and the listener are cleared because this row may be recycled
			// from a tappable state. Without this it would keep the button look and still fire the
			// previous row's callback.
			holder.tvCheckStatus.setBackground(null);
			holder.tvCheckStatus.setOnClickListener(null);
			break;
		case 3:
			holder.tvCheckStatus.setText(" 等待验证 ");
			holder.tvCheckStatus.setTextColor(mContext.getResources()
					.getColor(R.color.font_blackGray));
			holder.tvCheckStatus.setBackground(null);
			holder.tvCheckStatus.setOnClickListener(null);
			break;
		case 4:
			holder.tvCheckStatus.setText(" 已交换 ");
			holder.tvCheckStatus.setTextColor(mContext.getResources()
					.getColor(R.color.font_blackGray));
			holder.tvCheckStatus.setBackground(null);
			holder.tvCheckStatus.setOnClickListener(null);
			break;
		default:
			holder.tvCheckStatus.setText(" 申请交换");
			holder.tvCheckStatus.setTextColor(mContext.getResources()
					.getColor(R.color.font_white));
			holder.tvCheckStatus.setBackgroundResource(R.drawable.button_accept);
			holder.tvCheckStatus.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(getOnClickActionImpl() != null){
						getOnClickActionImpl().onClick(false,textViewStatus,targetCardId);
					}					
				}
			});

			break;
		}
		holder.tvPosition.setText(String.valueOf(relationHashMap.get("position")));
		// The avatar path is appended to a fixed host prefix, so a missing pic_url gives a URL
		// ending in "null".
		ImageLoader.getInstance().displayImage("http://interface.app.example/"+relationHashMap.get("pic_url")
				, holder.imgHeadIcon,MSYApplication.options);
		return convertView;
	}

	/**
	 * 内部类以便多次复用item
	 * 
	 */
	class ViewHolder {
		TextView tvNickName;
		TextView tvCompanyName;
		TextView tvCheckStatus;
		ImageView imgHeadIcon;
		ImageView view;
		TextView tvPosition;
	}

}
