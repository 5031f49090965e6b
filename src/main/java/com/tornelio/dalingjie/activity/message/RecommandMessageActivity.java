/*
 * Shows the user's recommended contacts and lets them start or accept a card swap from each row.
 * onCreate loads the list with a progress dialog message. Every later load, whether from onResume
 * or after a successful swap task, runs with progressType 0, so no dialog message is set. The
 * adapter calls back through onClick, which picks the accept task or the exchange task, and a
 * successful one triggers a reload. Each load builds its own list off the UI thread and hands it
 * to the adapter only in onPostExecute, where isGetData is also raised.
 */
package com.tornelio.dalingjie.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.OnClickActionImpl;
import com.tornelio.dalingjie.activity.cardholder.ViewFriendCardInfoActivity;
import com.tornelio.dalingjie.activity.cardholder.ViewNewRelationDetailActivity;
import com.tornelio.dalingjie.adapter.RecommandMessageAdapter;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecommandMessageActivity extends BaseFragmentActivity  implements OnClickActionImpl{
	private TitleBarView mTitleBarView;
    private CustomListView mCustomListView;
    private int msgType = 0;

    private RecommandMessageAdapter newRelationAdapter;
    /**
     * This is only the initial empty list handed to the adapter. Later loads replace the adapter's
     * list rather than filling this one.
     */
    private List<HashMap<String, String>> newRelation = new ArrayList<HashMap<String,String>>();
    /**
     * Stays false until the first load's onPostExecute, whatever its result, so the onResume that
     * follows onCreate does not start a second load.
     */
    private boolean isGetData = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);

		if(getIntent().getExtras() != null){
			msgType = getIntent().getExtras().getInt("msgType");
		}
			
		findViews();
		setViews();
        setListeners();
        
        // -1 is a non-zero progressType, so this first load sets the progress dialog message.
        new getMessageDataAsyncTask(this, -1).execute();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mCustomListView = (CustomListView)findViewById(R.id.listview);
	}
	
	@Override
	public void onResume() {
		super.onResume();	// 开始时执行
		
		if(isGetData) {
			new getMessageDataAsyncTask(this, 0).execute();
		}
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("推荐消息");
		
        newRelationAdapter = new RecommandMessageAdapter(this, newRelation);
        newRelationAdapter.setOnClickActionImpl(this);
        mCustomListView.setAdapter(newRelationAdapter);
        mCustomListView.setCanLoadMore(false);
        mCustomListView.setCanRefresh(false);
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommandMessageActivity.this.finish();
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts one because the list view's positions run one ahead of the adapter's
				// list: tapping position 1 reads item 0.
				HashMap<String, String>item = newRelationAdapter.newRelationList.get(position - 1);
				// A missing or non-numeric check_status falls back to 0 and so takes the default
				// branch.
				int checkStatus = StringUtil.String2Int(item.get("check_status") + "", 0);
				
				switch (checkStatus) {
				case 2:
				// Statuses 2 and 4 open the friend's card, passing its id and name.
				case 4: //互换状态,显示用户详情
					Intent intent = new Intent(RecommandMessageActivity.this, ViewFriendCardInfoActivity.class);
					Bundle bundle = new Bundle(); 
					bundle.putString("cardId", item.get("c_card_id") + "");
					bundle.putString("nickName", item.get("c_name") + "");
					intent.putExtras(bundle); 
					startActivity(intent);
					break;
				default://其他状态,显示推荐卡片
					// Copies the row's c_-prefixed fields under the plain keys card_id, name,
					// position, company and pic_url; for example, c_company becomes company.
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("card_id", item.get("c_card_id") + "");
					data.put("name", item.get("c_name") + "");
					data.put("position", item.get("c_position") + "");
					data.put("company", item.get("c_company") + "");
					data.put("pic_url", item.get("c_pic_url") + "");
					// Re-parsing the already parsed int gives back the same number, stored as a
					// string; for example, 3 becomes "3".
					data.put("check_status",String.valueOf(StringUtil.String2Int(checkStatus+"", 0)));
					
					Intent intent1 = new Intent(RecommandMessageActivity.this, ViewNewRelationDetailActivity.class);
					Bundle bundle1 = new Bundle(); 
					bundle1.putSerializable("cardData", data);
					intent1.putExtras(bundle1); 
					startActivity(intent1);
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(boolean isAgrent, TextView textViewStatus, String targetCardId) {
		if(isAgrent){
			new agreedToSwapCardAsyncTask(this, textViewStatus, targetCardId).execute();
		}else{
			new exchangeAsyncTask(this, textViewStatus, targetCardId).execute();
		}
	}
	
	
	
	
	
	
	
	/**
	 * 同意交换名片
	 **/
	private class agreedToSwapCardAsyncTask extends ProgressAsyncTask {
		String message = null;
		String targetCardId = null;
		TextView textViewStatus = null;
		
		
		public agreedToSwapCardAsyncTask(Activity activity, TextView textViewStatus, String targetCardId) {
			super(activity);
			this.targetCardId = targetCardId;
			this.textViewStatus = textViewStatus;
		}

		@Override
		protected int doTask() {
			// Result codes: 1 for status "1", 2 for status "0" with the server message, and 3 for
			// a blank response or any other status.
			int mask = 3;
			
			super.setProgressDlgMessage("同意交换...");
			String url =  "http://interface.cardapp.example/Service/Card/agreedToSwapCard";
			RequestParams params = new RequestParams();
			// Unlike the load task, this always sends the application's card id, even when isDebug
			// is set.
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("send_card_id", targetCardId);
			
			String jsonStr  = NetworkUtil.postHttpContentStr(url, params.toByte());

			if(StringUtil.isNotBlank(jsonStr)) {
				Map<String, Object> map = JsonUtil.jsonStrToMap(jsonStr);
				String res = map.get("status") + "";

				if(res != null && res.equals("1")) {	// 请求成功
					mask = 1;
				}else if(res != null && res.equals("0")){
					message = (String) map.get("message");
					mask = 2;
				}
			}
			
			return mask;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if(result == 1){ // 请求成功
				// Reloads without a dialog message so the rows pick up the new status from the
				// server.
				new getMessageDataAsyncTask(activity, 0).execute();
			} else if(result == 2) {	// 请求失败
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
			}else if(result == 3) {	// 请求异常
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
	
	
	/**
	 * 立即交换
	 **/
	private class exchangeAsyncTask extends ProgressAsyncTask {
		String message = null;
		String targetCardId = null;
		TextView textViewStatus = null;
		
		
		public exchangeAsyncTask(Activity activity, TextView textViewStatus, String targetCardId) {
			super(activity);
			this.targetCardId = targetCardId;
			this.textViewStatus = textViewStatus;
		}

		@Override
		protected int doTask() {
			int mask = 3;
			
			super.setProgressDlgMessage("交换中...");
			String url =  "http://interface.cardapp.example/Service//Card/newRelationships";
			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("target_card_id", targetCardId);
			// source is sent as the fixed value "7".
			params.put("source", "7");
			
			String jsonStr  = NetworkUtil.postHttpContentStr(url, params.toByte());

			if(StringUtil.isNotBlank(jsonStr)) {
				Map<String, Object> map = JsonUtil.jsonStrToMap(jsonStr);
				// This task checks for a null parsed map, so JSON that cannot be parsed leaves
				// mask at 3.
				if(map != null){
					String res = map.get("status") + "";

					if(res != null && res.equals("1")) {	// 请求成功
						// On success the server's message is kept as well, for the toast.
						message = (String) map.get("message");
						mask = 1;
					}else if(res != null && res.equals("0")){
						message = (String) map.get("message");
						mask = 2;
					}
				}
			}
			
			return mask;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if(result == 1){ // 请求成功
				// Success and status "0" both show the server message as a short toast; only
				// success reloads the list.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				new getMessageDataAsyncTask(activity, 0).execute();
			} else if(result == 2) {	// 请求失败
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}else if(result == 3) {	// 请求异常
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
	
	
	
	/**
	 * 获取推荐消息
	 **/
	private class getMessageDataAsyncTask extends ProgressAsyncTask {
		String message = null;
		/**
		 * 0 marks a silent reload; any other value makes doTask set the dialog message.
		 */
		private int progressType = 0;
		private List<HashMap<String, String>> msgList = null;
		/**
		 * Shadows the activity's field of the same name; on success, this task's list becomes the
		 * adapter's list.
		 */
		private List<HashMap<String, String>> newRelation = null; // 本次刷新自己的列表, 不与排在后面的刷新共用
		
		public getMessageDataAsyncTask(Activity activity, int progressType) {
			super(activity, progressType);
			this.progressType = progressType;
		}

		@Override
		protected int doTask() {
			int mask = 3;
			if(progressType != 0) {
				super.setProgressDlgMessage("获取推荐消息数据...");
			}
			
			String url =  "http://interface.cardapp.example/Service/Card/userRecommendGet";
			RequestParams params = new RequestParams();

			if(isDebug){
				params.put("card_id", "10010");
			}else{
				params.put("card_id", MSYApplication.getInstance().getCardId());
			}
			
			params.put("type", "4");
			
			
			String jsonStr  = NetworkUtil.postHttpContentStr(url, params.toByte());

			// Created before parsing so that a successful response without data still yields an
			// empty list, which then clears the adapter's rows.
			newRelation = new ArrayList<HashMap<String, String>>(); // 新建列表, 不在后台线程改动适配器正在显示的列表
			
			if(StringUtil.isNotBlank(jsonStr)) {
				Map<String, Object> map = JsonUtil.jsonStrToMap(jsonStr);
				String res = map.get("status") + "";

				if(res != null && res.equals("1")) {	// 请求成功
					// Concatenation gives "null" for an absent datalist key.
					String datalist = "" + map.get("datalist");
					if(StringUtil.isNotBlank(datalist)){
						msgList = JsonUtil.stringToHashMapList(datalist);
						
						HashMap<String, String> msgItem;
						Iterator<HashMap<String, String>> msgListIterator = msgList.iterator();
						// Copies each parsed row into the fresh list in the order the server sent
						// them.
						while (msgListIterator.hasNext()) {
							msgItem = msgListIterator.next();
							newRelation.add(msgItem);
						}
					}
					
					mask = 1;
				}else if(res != null && res.equals("0")){
					message = (String) map.get("message");
					mask = 2;
				}
			}
			
			return mask;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Set for every result, so a failed first load still lets onResume retry.
			isGetData = true;
			if(result == 1){ // 请求成功
				// The list is swapped on the UI thread, and notifyDataSetChanged then redraws the
				// rows.
				newRelationAdapter.newRelationList = newRelation;
				newRelationAdapter.notifyDataSetChanged();
			} else if(result == 2) {	// 请求失败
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
			}else if(result == 3) {	// 请求异常
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			
			// Loading more is enabled only when at least 20 rows arrived. msgList stays null on
			// failure or empty data, which disables it.
			if(msgList != null && msgList.size() >= 20) {
				mCustomListView.setCanLoadMore(true);
			} else {
				mCustomListView.setCanLoadMore(false);
			}
			// Called for every outcome so the list view leaves its refreshing state.
			mCustomListView.onRefreshComplete();			// 刷新完成 隐藏下拉刷新View
			
			super.onPostExecute(result);
		}
	}
}
