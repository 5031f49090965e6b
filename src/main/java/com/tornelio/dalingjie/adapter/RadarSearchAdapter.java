/*
 * Shows people found by a radar search, one row each with avatar, name, company and an exchange
 * button, and sends the card-exchange requests those rows start. getView reads check_status to set
 * the button label, and the click handler reads that label back to choose a task: 申请交换 starts
 * exchangeAsyncTask and 同意 starts agreedToSwapCardAsyncTask. Each task posts the caller's card id
 * and the row's card_id, then turns the JSON reply into a result code: 1 when status is "1", 2
 * when it is "0", and 3 otherwise. On success, each task calls the optional UpdateRadarStatusImple
 * before returning, and onPostExecute shows a toast or an alert based on the code.
 */
package com.tornelio.dalingjie.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.exchange.UpdateRadarStatusImple;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;

import java.util.List;
import java.util.Map;

public class RadarSearchAdapter extends BaseAdapter {
	/**
	 * Typed as Activity, not Context, because both tasks pass it to the ProgressAsyncTask
	 * constructor; getView also uses it for color resources.
	 */
	private Activity mContext = null;
	private LayoutInflater inflater;
	/**
	 * Optional callback that either task calls after a successful reply; while it is null, a
	 * success only shows the message.
	 */
	private UpdateRadarStatusImple updatestatusImple;

	/**
	 * Builds the image options once for every row: memory and disk caching, default_head when the
	 * URI is empty, and a circular displayer for avatars.
	 */
	public RadarSearchAdapter(Activity context, List<Map<String, Object>> dataList)
	{
		this.mContext = context;
		this.dataList = dataList;

		inflater = LayoutInflater.from(context);
		options  = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_head)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}
	

	
	 public UpdateRadarStatusImple getUpdatestatusImple() {
			return updatestatusImple;
		}

		public void setUpdatestatusImple(UpdateRadarStatusImple updatestatusImple) {
			this.updatestatusImple = updatestatusImple;
		}


	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView imgHeadIcon;
		TextView tvNickName;
		TextView tvCompanyName;
		TextView tvPosition;
		Button exchangeBtn ;
	}


	/**
	 * Public and shared with the caller, who may replace or change it; getCount reads its size on
	 * each call, so it must be non-null before the list binds.
	 */
	public List<Map<String, Object>> dataList = null;
	private DisplayImageOptions  options  = null;

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the person if the
		// list changes.
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when the list has no recycled view to offer; otherwise the
		// holder comes back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_search_radar_item, parent, false);
			holder = new ViewHolder();
			holder.imgHeadIcon = (ImageView) convertView.findViewById(R.id.img_head_circleicon);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
			holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_msg_comtent);
			holder.exchangeBtn = (Button)convertView.findViewById(R.id.btn_exchange_card);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		if( dataList.size() != 0 ){
			// Final so the click listener below can capture the map for this row.
			final Map<String , Object> dataMap = dataList.get( position );
			
			if( dataMap.get( "check_status" ) != null ){
				// Concatenating with "" turns any stored type into text before parsing, so a
				// number or a string such as "2" both give 2; 0 is passed as the second argument.
				int checkStatus = StringUtil.String2Int( "" + dataMap.get("check_status"),0);
				// Codes 2 and 4 both show 已交换, and 3 shows 等待验证; those three labels match no
				// branch in onClick, so tapping them sends nothing.
				switch( checkStatus ){
				case 1 :   
					// 同意
					holder.exchangeBtn.setText("同意");
					holder.exchangeBtn.setTextColor( mContext.getResources().getColor( R.color.font_white ));
					holder.exchangeBtn.setBackgroundResource( R.drawable.button_exchange );
					break;
				case 2 :
					//	已交换
					holder.exchangeBtn.setText("已交换");
					holder.exchangeBtn.setTextColor( mContext.getResources().getColor( R.color.font_white ));
					holder.exchangeBtn.setBackgroundResource(R.drawable.unfinish_exchange_card);
					break;
				case 3 :
					// 等待验证
					holder.exchangeBtn.setText("等待验证");
					holder.exchangeBtn.setTextColor( mContext.getResources().getColor( R.color.font_white ));
					holder.exchangeBtn.setBackgroundResource(R.drawable.unfinish_exchange_card);
					break;
				case 4 :
					// 已交换
					holder.exchangeBtn.setText("已交换");
					holder.exchangeBtn.setTextColor( mContext.getResources().getColor( R.color.font_white ));
					holder.exchangeBtn.setBackgroundResource(R.drawable.unfinish_exchange_card);
					break;
				// Any code outside 1 to 4, including 0, gets the apply label and so starts a new
				// exchange request when tapped.
				default:
					// 申请交换
					holder.exchangeBtn.setText("申请交换");
					holder.exchangeBtn.setTextColor( mContext.getResources().getColor( R.color.font_white ));
					holder.exchangeBtn.setBackgroundResource( R.drawable.button_accept );
					break;
				}
			}else {
				// 申请交换
				holder.exchangeBtn.setText("申请交换");
				holder.exchangeBtn.setTextColor( mContext.getResources().getColor( R.color.font_white ));
				holder.exchangeBtn.setBackgroundResource( R.drawable.button_accept );
			}
			
			
			// String concatenation turns a missing name or company into the text "null" rather
			// than an empty field.
			holder.tvNickName.setText(""+ dataMap.get("name"));
			holder.tvCompanyName.setText(""+dataMap.get("company"));
			
			// A new listener is set on every bind, so a recycled button always acts on this
			// position's dataMap rather than the row it last showed.
			final Button btn = holder.exchangeBtn;
			holder.exchangeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The decision depends on the exact label text set above, so changing a label
					// in the switch also changes which request a tap sends.
					if( btn.getText().toString().equals("申请交换")){
						// String.valueOf turns a missing card_id into "null", which is then sent
						// as the target id.
						new exchangeAsyncTask(mContext, ""+String.valueOf(dataMap.get("card_id"))).execute();
					}else if( btn.getText().toString().equals("同意")){
						 new agreedToSwapCardAsyncTask(mContext, ""+String.valueOf(dataMap.get("card_id"))).execute();
					}
				}
			});
			Log.e("RadarSearchAdapter","http://api.cardapp.example/"+dataMap.get("pic_url"));	
			// The avatar URL is the API host followed by pic_url; the image loader fills the view
			// asynchronously with the shared options.
			ImageLoader.getInstance().displayImage("http://api.cardapp.example/"+dataMap.get("pic_url"), holder.imgHeadIcon,options);
	
		}
		return convertView;
	}
	
	/**
	 * 雷达交换卡片
	 *
	 */
	private class exchangeAsyncTask extends ProgressAsyncTask {

		
		/**
		 * Card id of the person in the tapped row, sent as target_card_id.
		 */
		String targetCardId = null;
		/**
		 * Set inside doTask and read in onPostExecute to show the server's text.
		 */
		String message = null;
		public exchangeAsyncTask(Activity activity, String targetCardId) {
			super(activity);
			this.targetCardId = targetCardId;
		}
		
		@Override
		protected int doTask() {
			super.setProgressDlgMessage( "交换中..." );

			String url = "http://api.cardapp.example/Service//Card/newRelationships";
			
			RequestParams params = new RequestParams();
			// The caller's own card id comes from the application singleton; source is sent as the
			// fixed value "3".
			params.put( "card_id", MSYApplication.getInstance().getCardId() );
			params.put( "target_card_id", targetCardId );
			params.put( "source", "3" );
			
			String data = NetworkUtil.postHttpContentStr( url, params.toByte() );
			// Stays 3 when the reply is blank, the JSON does not parse to a map, or status is
			// neither "1" nor "0".
			int result = 3;	//	默认网络连接错误
			if ( StringUtil.isNotBlank( data ) ){
				Map mapData = JsonUtil.jsonStrToMap(data);
				if( mapData != null ){
					// Concatenation makes a missing status read as "null", which matches neither
					// branch, so the result stays 3.
					String status = "" + mapData.get("status");
					// 0 为错误    1为成功 
					if( status != null && status.equals("1")){	//	成功
						message = (String) mapData.get("message");
						// 更新雷达
						if( getUpdatestatusImple() != null ){
							// The radar refresh is triggered before doTask returns, ahead of the
							// success toast.
							getUpdatestatusImple().updateRadarStatus();
						}
						result = 1;
					}else if( status != null && status.equals("0")){	//	出错
						message = (String) mapData.get("message");
						result = 2;
					} 
				}
			}
	
			return result;
		}
		
 
		@Override
		protected void onPostExecute(Integer result) {
			// Success and server failure both show the server message as a short toast; only code
			// 3 opens a dialog.
			if( result == 1 ) {
				// 成功
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}else if( result == 2 ){
				// 失败
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}else if( result == 3 ){
			
					// Network failure shows a cancelable alert whose only button has an empty
					// handler, so it just closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("提示");
					builder.setCancelable(true);
					builder.setMessage("网络连接出错！");
					builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				
			}
			// Called after the user feedback is shown, so the base class's post-execute handling
			// runs last.
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 *	同意交换 卡片
	 */
	private class agreedToSwapCardAsyncTask extends ProgressAsyncTask {

		
		/**
		 * Card id of the person who asked to exchange, sent as send_card_id.
		 */
		String sendCardId = null;
		String message = null;
		public agreedToSwapCardAsyncTask(Activity activity, String sendCardId) {
			super(activity);
			this.sendCardId = sendCardId;
		}
		
		@Override
		protected int doTask() {
			// Same flow as exchangeAsyncTask, but it posts to the agree endpoint with no source
			// parameter.
			super.setProgressDlgMessage( "同意交换..." );

			String url = "http://api.cardapp.example/Service/Card/agreedToSwapCard";
			
			RequestParams params = new RequestParams();
			params.put( "card_id", MSYApplication.getInstance().getCardId() );
			params.put( "send_card_id", sendCardId );
			
			String data = NetworkUtil.postHttpContentStr( url, params.toByte() );
			int result = 3;	//	默认网络连接错误
			if ( StringUtil.isNotBlank( data ) ){
				Map mapData = JsonUtil.jsonStrToMap(data);
				if( mapData != null ){
					String status = "" + mapData.get("status");
					// 0 为错误    1为成功 
					if( status != null && status.equals("1")){	//	成功
						// 更新雷达
						 if( getUpdatestatusImple() != null ){
							 // Here the refresh callback runs before message is read, unlike the
							 // exchange task.
							 getUpdatestatusImple().updateRadarStatus();
						 }
						message = (String) mapData.get("message");
						result = 1;
					}else if( status != null && status.equals("0")){	//	出错
						message = (String) mapData.get("message");
						result = 2;
					} 
				}
			}
	
			return result;
		}
		
 
		@Override
		protected void onPostExecute(Integer result) {
			// Unlike the exchange task, a server failure here opens an alert carrying the server
			// message instead of a toast.
			if( result == 1 ) {
				// 成功
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}else if( result == 2 ){
				// 失败
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}else if( result == 3 ){
				
				// Code 3 opens the same fixed network-error alert as in the exchange task.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			super.onPostExecute(result);
		}
		
	}

}
