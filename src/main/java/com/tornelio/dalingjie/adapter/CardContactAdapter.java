/*
 * Lists card contacts grouped by sort letter in a swipe list. Each row has a letter header on the
 * first row of its group, plus a call button and a delete button. getView binds each
 * CardContactItem and uses getSectionForPosition and getPositionForSection to decide whether the
 * row shows its letter. The call button asks for confirmation and then starts a call intent,
 * unless the contact's mobile privacy value is 2. The delete button runs deleteCardData, which
 * posts the removal to the server. On success it deletes the card from CardDao, drops the row and
 * closes any open swipe item.
 */
package com.tornelio.dalingjie.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.tornelio.dalingjie.activity.cardholder.CardHolderActivity;
import com.tornelio.dalingjie.bean.CardContactItem;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;
import com.tornelio.dalingjie.widget.swipelistview.SwipeListView;

import java.util.List;
import java.util.Map;

public class CardContactAdapter extends BaseAdapter {
	/**
	 * Replaced by updateListView; remove, getView and deleteCardData all work on whatever list is
	 * current.
	 */
	public List<CardContactItem> list = null;
	private CardHolderActivity mContext;
	private LayoutInflater inflater;
	private SwipeListView swipeListView;
	
	public CardContactAdapter(CardHolderActivity mContext, List<CardContactItem> list, SwipeListView swipeListView) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		this.swipeListView = swipeListView;
	}
	
	/**
	 * 更新列表自动
	 * @param list
	 */
	public void updateListView(List<CardContactItem> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void remove(int position){
		// An index at or beyond the list size is ignored instead of throwing.
		if(position<list.size()){
			list.remove(position);
			notifyDataSetChanged();	
		}
	}
	
	public void remove(CardContactItem item){
		// Removal relies on the item's equals, so only the first matching entry goes, and the list
		// is refreshed only if a match was found.
		if(list.contains(item)){
			list.remove(item);
			notifyDataSetChanged();	
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_card_contact_item, arg2, false);
			viewHolder = new ViewHolder();
			viewHolder.imgHeadIcon = (ImageView)view.findViewById(R.id.img_head);
			viewHolder.tvNickName = (TextView)view.findViewById(R.id.tv_msg_title);
			viewHolder.tvPosition = (TextView)view.findViewById(R.id.tv_msg_time);
			viewHolder.tvCompanyName = (TextView)view.findViewById(R.id.tv_msg_comtent);
			viewHolder.tvLetter = (TextView)view.findViewById(R.id.catalog);
			viewHolder.imgMobile = (ImageView)view.findViewById(R.id.img_mobile);
			viewHolder.deleteMsg = (Button)view.findViewById(R.id.message_del_btn);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		final CardContactItem cardContact = list.get(position);
		// A row starts a group when it is the first position whose letter matches its own. For
		// example, with letters A, B, B, rows 0 and 1 show headers and row 2 hides its letter.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(cardContact.getSortLetters());
		}else{
			// GONE is set explicitly because a recycled view may still show the header of an
			// earlier row.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		// Concatenating with an empty string turns a missing detailMap entry into the text "null"
		// rather than passing null to setText.
		viewHolder.tvPosition.setText(cardContact.detailMap.get("position")+"");
		viewHolder.tvCompanyName.setText(cardContact.detailMap.get("company")+"");
		viewHolder.tvNickName.setText(cardContact.nickName);
		StringUtil.isNotBlank(cardContact.mobileStr);
		String privacy_mobile = cardContact.detailMap.get("privacy_mobile")+"";
		// Any privacy value other than 2 enables calling, including a missing one, which becomes
		// the string "null".
		if(!privacy_mobile.equals("2")){
			viewHolder.imgMobile.setImageResource(R.drawable.mobile_selector);
			viewHolder.imgMobile.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					AlertDialogView.confirm(mContext, "是否给："+cardContact.nickName+"拨打电话", "返回", "拨打电话", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								// The call starts only from the dialog's positive button; any
								// exception while starting it shows a failure toast and is logged.
								Intent mIntent = new Intent("android.intent.action.CALL");
								mIntent.setData(Uri.parse("tel:"+cardContact.mobileStr));
								mContext.startActivity(mIntent);
							} catch (Exception e) {
								Toast.makeText(mContext, "拨打失败！", Toast.LENGTH_SHORT).show();
								Log.e("SampleApp", "Failed to invoke call", e);
							} 
						}
					});
				}
				
			});
		}else{
			viewHolder.imgMobile.setImageResource(R.drawable.mobile_select);
			// A no-op listener replaces a calling listener that a recycled row may still hold from
			// a contact who allows calls.
			viewHolder.imgMobile.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
				}
				
			});
		}
		
		viewHolder.deleteMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position and cardId are captured when the row is bound and handed to the task,
				// which removes that index on success.
				new deleteCardData(mContext, position, cardContact.cardId).execute();
			}
		});
		
		ImageLoader.getInstance().displayImage(
				"http://interface.cardapp.example/"+
				cardContact.headIcon_url, viewHolder.imgHeadIcon,
				MSYApplication.options);
		return view;
	}

	class ViewHolder {
		ImageView imgHeadIcon; 		//头像
		TextView tvNickName;		//昵称
		TextView tvPosition;		//职位
		TextView tvCompanyName;		//公司
		TextView tvLetter;			//首字母
		ImageView imgMobile;   		//联系方式
		public Button deleteMsg;    //删除按钮
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the stored first sort letter without changing case; "B" gives
		// 66. An empty sort string throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first index whose uppercased first sort letter equals
		// the section code. Blank sort strings are skipped, and -1 is returned when nothing
		// matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if(StringUtil.isNotBlank(sortStr)){
				char firstChar = sortStr.toUpperCase().charAt(0);
				
				if (firstChar == section) {
					return i;
				}
			}
		}

		return -1;
	}
	
	
	/**
	 * Deletes one card in the background. doTask returns 1 when the server succeeds, 2 when the
	 * server refuses with a message, and 3 otherwise; onPostExecute acts on that code.
	 */
	private class deleteCardData extends ProgressAsyncTask{
		
		private int progressType = 0;
		int position;
		String cardId = null;
		public deleteCardData(Activity activity, int position, String cardId){
			super(activity);
			this.position = position;
			this.cardId = cardId;
		}
		@Override
		protected int doTask() {
			// Starts at 3, so an empty response and an unknown status both end in the network
			// error dialog.
			int resultCode = 3;
			super.setProgressDlgMessage("删除名片数据...");
			Map mapData = null;
			String url = "http://interface.cardapp.example/Service/Card/delOrRemark";
			//请求参数
			RequestParams params = new RequestParams();

			//action=1& card_id=xxx& target_card_id=xxx& remark=xxx
			params.put("action", "1");
			// card_id is the application's current card id and target_card_id is the row's card;
			// this task always sends action 1 with an empty remark.
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("target_card_id", cardId);
			params.put("remark", "");
			
			String data = NetworkUtil.postHttpContentStr(url, params
					.toByte());
			if(StringUtil.isNotBlank(data)){
				mapData = JsonUtil.jsonStrToMap(data);
				// When the key is missing, status becomes the string "null" and the result stays
				// 3.
				String status = mapData.get("status")+"";
				if(status!=null&&status.equals("1")){
					resultCode = 1;
				}else if(status!=null&&status.equals("0")){
					// Stored in a field so onPostExecute can show the server's own text in the
					// code-2 dialog.
					message= (String) mapData.get("message");
					System.out.println("getCardHolderDataAsyncTask message==" + message);
					resultCode = 2;
				}else{
					resultCode = 3;
				}
			}
			return resultCode;
		}
		
		
		String message = null;
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 1){
				// The card is deleted from the local store before its row is removed, so the store
				// and the list agree.
				CardDao.getInstance(mContext).deleteCard(cardId);
				list.remove(position);
				notifyDataSetChanged();
				if(swipeListView!=null){
					swipeListView.closeOpenedItems();
				}
			}else if(result == 2){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        		builder.setIcon(android.R.drawable.ic_dialog_alert);
        		builder.setTitle("提示");
        		builder.setCancelable(true);
        		builder.setMessage(message);
        		builder
        		.setPositiveButton("返回", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface arg0, int which) {
        				
        			}
        		}).show();
			}else if(result == 3){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        		builder.setIcon(android.R.drawable.ic_dialog_alert);
        		builder.setTitle("提示");
        		builder.setCancelable(true);
        		builder.setMessage("网络连接出错，请重新登录系统！");
        		builder
        		.setPositiveButton("返回", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface arg0, int which) {
        				
        			}
        		}).show();
			}
			super.onPostExecute(result);
		}
	}
}
