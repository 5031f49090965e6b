/*
 * Shows one application message taken from the launching Intent and lets the user close it.
 * onCreate reads the "msgType" int and the serialized MessageItem from the extras first, because
 * setViews reads msgItem. After that, findViews, setViews and setListeners run in that order, so
 * each listener attaches to a view that has already been found. The inner task posts an agree
 * request whose parameters depend on msgType. On success it finishes the activity; on failure it
 * shows a dialog.
 */
package com.tornelio.dalingjie.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.MessageItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;

public class MessageDetailActivity extends BaseFragmentActivity {
	/**
	 * Must be set from the extras before setViews runs; its mapData supplies the position,
	 * company, content and the circle or activity id.
	 */
	private MessageItem msgItem;
	/**
	 * Message category passed in by the list screen; the agree task branches only on 2 and 4.
	 */
	private int msgType = 0;
	
	private TitleBarView mTitleBarView;
	private ImageView imgHeadIcon;
	private TextView tvNickName;
	private TextView tvPosition;
	private TextView tvCompanyName;
	private TextView tvApplyMessage;
	private Button agreenBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		// getExtras() is not null-checked here, so the Intent must carry both extras.
		msgType = getIntent().getExtras().getInt("msgType");
		msgItem = (MessageItem) getIntent().getExtras().getSerializable("msgItem");
		
		findViews();
		setViews();
		setListeners();
	}
	

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		imgHeadIcon = (ImageView) findViewById(R.id.img_head);
		tvNickName = (TextView) findViewById(R.id.tv_nickName);
		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
		tvApplyMessage = (TextView) findViewById(R.id.tv_apply_message);
		agreenBtn = (Button) findViewById(R.id.btn_agreen);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("消息详情");
		
		// The head icon value is appended to a fixed server base address, so it is expected to be
		// a relative path.
		ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + msgItem.msgHeadIcon, imgHeadIcon, MSYApplication.options); 
		tvNickName.setText(msgItem.msgTitle);
		// Concatenating with "" turns a missing map key into the text "null" instead of throwing.
		tvPosition.setText("" + msgItem.mapData.get("position"));
		tvCompanyName.setText("" + msgItem.mapData.get("company"));
		tvApplyMessage.setText("" + msgItem.mapData.get("content"));
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
		
		// Pressing agreenBtn closes the screen in the same way as the title bar's left view.
		agreenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
	}
	
	

	
	
	
	
	
	
	
	/**
	 * 同意请求
	 **/
	private class getAgreenAsyncTask extends ProgressAsyncTask {
		String message = null;
		
		public getAgreenAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			// Result codes: 1 means status "1". 2 means status "0", with the server's message kept
			// for the dialog. 3 stays when the response is blank or its status is anything else.
			int mask = 3;
			
			super.setProgressDlgMessage("同意申请...");
			String url =  "http://interface.cardapp.example/Service//Card/agreeApply";
			RequestParams params = new RequestParams();

			// With isDebug, the fixed card id "10010" is sent instead of the application's current
			// card id.
			if(isDebug){
				params.put("card_id", "10010");
			}else{
				params.put("card_id", MSYApplication.getInstance().getCardId());
			}
			
			// msgType 2 sends apply_type "1" with circle_id, and msgType 4 sends apply_type "2"
			// with activity_id. Any other type sends only card_id.
			if(msgType == 2){
				params.put("apply_type", "1");
				params.put("circle_id", "" + msgItem.mapData.get("circle_id"));
			}else if(msgType == 4){
				params.put("apply_type", "2");
				params.put("activity_id", "" + msgItem.mapData.get("activity_id"));
			}
			
			String jsonStr  = NetworkUtil.postHttpContentStr(url, params.toByte());

			if(StringUtil.isNotBlank(jsonStr)) {
				Map<String, Object> map = JsonUtil.jsonStrToMap(jsonStr);
				// Appending "" turns an absent status into "null", which matches neither branch
				// and leaves mask at 3.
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
			
			// Runs on the UI thread with the code doTask returned; success closes the detail
			// screen.
			if(result == 1){ // 请求成功
				MessageDetailActivity.this.finish();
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
			
			super.onPostExecute(result);
		}
	}

}
