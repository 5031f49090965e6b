/*
 * Shows new-relationship entries, each row with an avatar, name, content, position and a status
 * label whose text, colors and click behavior come from check_status. Only the agree state (1) and
 * the apply state (0 or any other code) get a click listener. Each listener forwards to the
 * optional OnClickActionImpl with true for agree or false for apply, plus the label view and
 * c_card_id, so the caller sends the request and can update the label. The other states show plain
 * gray text.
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

public class RecommandMessageAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater;

	/**
	 * Public list shared with the caller; each HashMap holds one relationship's fields as strings.
	 */
	public List<HashMap<String, String>> newRelationList = null;

	private ViewHolder holder = null;
	
	/**
	 * Looked up at click time, so it can be set after rows are bound; while it is null, taps do
	 * nothing.
	 */
	private OnClickActionImpl onClickActionImpl = null;
	

	public OnClickActionImpl getOnClickActionImpl() {
		return onClickActionImpl;
	}

	public void setOnClickActionImpl(OnClickActionImpl onClickActionImpl) {
		this.onClickActionImpl = onClickActionImpl;
	}

	public RecommandMessageAdapter(Context context, List<HashMap<String, String>> list) {

		this.mContext = context;
		newRelationList = list;
		
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		// The list must be non-null, since its size is read on every call.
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
	 * setBackground, used for the non-clickable states, needs API 16, which is why the NewApi lint
	 * check is suppressed here.
	 */
	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new local holder is filled on every call and kept with the row through the view tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_new_relation_item, parent, false);
			holder = new ViewHolder();
			holder.imgHeadIcon = (ImageView) 	convertView.findViewById( R.id.img_head );
			holder.tvNickName = (TextView)    convertView.findViewById( R.id.tv_nickname );
			holder.tvCompanyName = (TextView) convertView.findViewById( R.id.tv_company_name );
			holder.tvCheckStatus = (TextView) convertView.findViewById( R.id.tv_check_status );
			holder.tvPosition    = (TextView) convertView.findViewById( R.id.tv_position  );
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		final HashMap<String, String> relationHashMap= newRelationList.get(position);
		
		holder.tvNickName.setText( ""+relationHashMap.get("c_name") );
		holder.tvCompanyName.setText( ""+relationHashMap.get("content") );
		TextView textViewStatus = holder.tvCheckStatus;
		// Concatenation makes a missing c_card_id arrive at the callback as the text "null".
		final String targetCardId = ""+relationHashMap.get("c_card_id");
		// check_status is parsed from its string form, so "3" gives 3 and a missing key gives the
		// text "null", passed with 0 as the second argument.
		int status = StringUtil.String2Int( ""+relationHashMap.get("check_status") , 0 );
		holder.tvCheckStatus.setOnClickListener(null); // 已交换、等待验证只是标签, 不沿用行上原来按钮的点击
		
		switch( status ){
			case 1 :	//	同意
				holder.tvCheckStatus.setText(" 同意  ");
				holder.tvCheckStatus.setTextColor(mContext.getResources().getColor(R.color.font_white));
				holder.tvCheckStatus.setBackgroundResource( R.drawable.button_exchange );
				holder.tvCheckStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( getOnClickActionImpl() != null ){
							// The label view is handed over so the caller can change its text or
							// style once its request finishes.
							getOnClickActionImpl().onClick(true, textViewStatus ,targetCardId);
						}
					}
				});

				break;
			case 2 :	//	已交换
				holder.tvCheckStatus.setText(" 已交换 ");
				holder.tvCheckStatus.setTextColor( mContext.getResources().getColor( R.color.font_blackGray ));
				// Clearing the background and using gray text make the state look like a label
				// rather than a button.
				holder.tvCheckStatus.setBackground( null );
				break;
			case 3 :	//	待验证
				holder.tvCheckStatus.setText(" 等待验证 ");
				holder.tvCheckStatus.setTextColor(mContext.getResources().getColor(R.color.font_blackGray));
				holder.tvCheckStatus.setBackground(null);
				break;
			case 4 :  //	已交换
				holder.tvCheckStatus.setText(" 已交换 ");
				holder.tvCheckStatus.setTextColor( mContext.getResources().getColor( R.color.font_blackGray ));
				holder.tvCheckStatus.setBackground( null );
				break;
			// 0 and any unknown code share the apply branch, so the callback gets false.
			case 0 :	//	 申请交换
			default :
				
				holder.tvCheckStatus.setText(" 申请交换 ");
				holder.tvCheckStatus.setTextColor(mContext.getResources().getColor(R.color.font_white));
				holder.tvCheckStatus.setBackgroundResource(R.drawable.button_accept);
				holder.tvCheckStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( getOnClickActionImpl() != null ){
							getOnClickActionImpl().onClick(false, textViewStatus, targetCardId  );
						}
					}
				});
				break;
		}
		
	
		holder.tvPosition.setText( "" +	relationHashMap.get("c_position") );
		// Unlike the radar adapter, the avatar uses the shared image options from MSYApplication.
		ImageLoader.getInstance().displayImage("http://api.cardapp.example/"+relationHashMap
                .get("c_pic_url"), holder.imgHeadIcon,MSYApplication.options);		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imgHeadIcon;
		TextView tvNickName;
		TextView tvCompanyName;
		TextView tvPosition;
		TextView tvCheckStatus;
		ImageView view ;
	}

}
