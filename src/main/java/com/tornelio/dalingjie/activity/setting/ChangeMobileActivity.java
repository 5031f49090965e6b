/*
 * Changes the card's mobile number in two steps: the user requests an SMS code for the new number
 * through SmsCodeAsyncTask, then submits the number and code through resetMobileAsyncTask. A
 * successful code request starts a 60-second countdown driven by mHandler messages, which keeps
 * the send button disabled until it ends. A successful change saves the new number under
 * "card_mobile", patches the "mobile" field of the cached "my_card_info" JSON and closes the
 * screen. The countdown field is shared: the SMS task resets it before each countdown and the
 * handler counts it down.
 */
package com.tornelio.dalingjie.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改手机号码的界面
 */
@SuppressWarnings("deprecation")
public class ChangeMobileActivity extends  BaseFragmentActivity implements View.OnClickListener  {

	// 创建界面引用
	private TitleBarView mTitleBarView;
	//重新获取验证码的按钮
	private Button sendVcodeBtn,confirmChangeBtn;
	/**
	 * SMS code typed by the user; resetMobileAsyncTask reads it when it runs.
	 */
	private EditText mVcode;
	/**
	 * New number; it is used both to request the code and in the final change request.
	 */
	private EditText mNewMobile;
	private EditText mOldPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 设置为没有标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_change_mobile);
		findViews();
		setViews();
		setListeners();

	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		confirmChangeBtn = (Button) findViewById(R.id.btn_confirm_change);
		sendVcodeBtn  = (Button) findViewById(R.id.btn_send_vcode);
		mOldPassword = (EditText)findViewById(R.id.edt_old_password);
		mNewMobile = (EditText)findViewById(R.id.edt_new_mobile);
		mVcode =(EditText)findViewById(R.id.edt_sms_vcode);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("更换手机");		

    }	

	@Override
	protected void setListeners() {
		sendVcodeBtn.setOnClickListener(this);
		confirmChangeBtn.setOnClickListener(this);
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	// 定义倒计时的变量
	private int countdown = 60;
	/**
	 * 验证码倒计时处理，每秒更新发送按钮
	 */
	private Handler mHandler = new Handler() {
		// Each message decrements first, so after a reset to 60 the first tick shows "59秒". While
		// the count is positive the button stays disabled and another message is queued 1000 ms
		// later; when it reaches 0 the chain stops and the button becomes "重新获取" again.
		public void handleMessage(Message msg) {
			countdown--;
			if (countdown <= 0) {
				sendVcodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_sms_vcode));
				sendVcodeBtn.setText("重新获取");
				sendVcodeBtn.setEnabled(true);
			} else {
				sendVcodeBtn.setText(countdown + "秒");
				sendVcodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.reset_send_sms_vcode));
				sendVcodeBtn.setEnabled(false);
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessageDelayed(message, 1000);
			}
			super.handleMessage(msg);
		}
	};	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_confirm_change:
			// Password, new number and code are checked in that order; the first blank one shows a
			// toast and break leaves the switch without submitting.
			String oldPassword =  mOldPassword.getText().toString();
			if(StringUtil.isBlank(oldPassword)){
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			String newMobileStr = mNewMobile.getText().toString();
			if(StringUtil.isBlank(newMobileStr)){
				Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			String vcode = mVcode.getText().toString();
			if(StringUtil.isBlank(vcode)){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			new resetMobileAsyncTask(this).execute();
			break;
		case R.id.btn_send_vcode:			
			// The number is captured now and passed to the task, so editing the field afterwards
			// does not change where the code is sent.
			String mobileStr = mNewMobile.getText().toString();
			if(StringUtil.isBlank(mobileStr)){
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			new SmsCodeAsyncTask(this,mobileStr).execute();
			break;
		default:
			break;
		}
		
	}
	

	/**
	 * 异步获取验证码
	 */
	private class SmsCodeAsyncTask extends ProgressAsyncTask{
		String mobileStr = null;
		public SmsCodeAsyncTask(Activity activity,String mobile) {
			super(activity);
			mobileStr = mobile;
		}
		@Override
		protected int doTask() {
			// 结果码：1 成功，2 服务器返回失败，3 网络出错
			int resultCode = 3;
			super.setProgressDlgMessage("获取注册码...");			
			String serverurl="http://interface.example/Service/SendMessage/sendAuthcode";
			RequestParams params = new RequestParams();
	    	params.put("mobile",mobileStr);	
	    	String data = NetworkUtil.postHttpContentStr(serverurl, params.toByte());
	    	if(StringUtil.isNotBlank(data)){
	    		Map mapData =JsonUtil.jsonStrToMap(data);	    		    		
	    		// Appending "" lets a numeric or string status match "1" or "0".
	    		String status = mapData.get("status")+"";
	    		if(status!=null&&status.equals("1")){
	    			resultCode = 1;
	    		}else if(status!=null&&status.equals("0")){
	    			resultCode = 2;
	    		}		    		 
	    	}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// Resetting to 60 before queuing the first message matters because the handler
				// decrements from whatever value is left; the first tick comes after 100 ms rather
				// than a full second.
				countdown = 60;
				Message message = mHandler.obtainMessage(1);	
				mHandler.sendMessageDelayed(message, 100);	
				Toast.makeText(ChangeMobileActivity.this, "获取成功", Toast.LENGTH_SHORT).show();
			}else if(result == 2){
				Toast.makeText(ChangeMobileActivity.this, "获取失败，请重新获取", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * 重置手机号码的异步类
	 * 提交新号码和验证码
	 */
	private class resetMobileAsyncTask extends ProgressAsyncTask {
        String message = null;
		public resetMobileAsyncTask(Activity activity) {
			super(activity);
		}
		@Override
		protected int doTask() {
			// 结果码：1 成功，2 服务器返回失败，3 网络出错
			int resultCode = 3;
			super.setProgressDlgMessage("重置手机号码...");			
			String serverurl ="http://interface.example/Service//Card/alterMobile";
			RequestParams params = new RequestParams();
			// When isDebug is set, a fixed card id is sent instead of the application's card id.
			if(isDebug)
			{
			  params.put("card_id", "10010");	
			}else{
			  params.put("card_id", MSYApplication.getInstance().getCardId());	
			}
			// The number and code are read from the fields when the task runs, not when the button
			// was clicked.
			params.put("mobile",mNewMobile.getText().toString());	
			params.put("code",mVcode.getText().toString());				
    	    String data = NetworkUtil.postHttpContentStr(serverurl, params.toByte());
	    	if(StringUtil.isNotBlank(data)){
	    		Map mapData =JsonUtil.jsonStrToMap(data);	    		    		
	    		String status = mapData.get("status")+"";
	    		if(status!=null&&status.equals("1")){   	    		
	    			resultCode = 1;
	    		}else if(status!=null&&status.equals("0")){
	    			// Server text for the result 2 dialog; a missing message shows as "null".
	    			message =mapData.get("message")+"";
	    			resultCode = 2;
	    		}		    		 
	    	}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// Reads the field again; the value saved here is the number that was just
				// submitted, unless the field was edited while the request ran.
				String newMobile = mNewMobile.getText().toString();
				PreferenceUtil.putString(activity, "card_mobile", newMobile);
				// The cached card is patched only if the stored JSON parses to a map;
				// "card_mobile" is written either way before the screen finishes.
				HashMap<String, String> cardHashMap = JsonUtil.jsonStrToHashMap(PreferenceUtil.getString(activity, "my_card_info"));
				if (cardHashMap != null) {
					cardHashMap.put("mobile", newMobile);
					PreferenceUtil.putString(activity, "my_card_info", JsonUtil.hashMapToJson(cardHashMap));
				}
				Toast.makeText(ChangeMobileActivity.this, "修改成功...", Toast.LENGTH_SHORT).show();
				ChangeMobileActivity.this.finish();
			}else if(result == 2){
			    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setTitle("提示"); 
			    builder.setCancelable(true);         
			    builder.setMessage(message); 
			    builder.setPositiveButton("返回", new DialogInterface.OnClickListener() { 			         
			        public void onClick(DialogInterface dialog, int which) { 			        	
			        } 			    
			 });  
			   builder.show();
			}else if(result== 3){
			    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setTitle("提示"); 
			    builder.setCancelable(true);         
			    builder.setMessage("网络连接出错，请重新登录系统！"); 
			    builder.setPositiveButton("返回", new DialogInterface.OnClickListener() { 			         
			        public void onClick(DialogInterface dialog, int which) { 			        	
			        } 			    
			 });  
			   builder.show();	
			}
			super.onPostExecute(result);
		}
	}

}
