/*
 * Runs the registration screen, which collects a mobile number, an SMS code and a password. The
 * code is requested through SmsCodeAsyncTask and the form is submitted through
 * RegisterDataAsyncTask. A successful code request starts a countdown in mHandler, which reposts
 * itself every second and keeps the send button disabled until the count reaches zero. A
 * successful registration stores the mobile, the returned user_id and the password under the same
 * preference keys LoginActivity uses, prepares the local database and opens MainActivity. The back
 * key and the title's left button share one route: to GuideActivity at currentPosition when
 * fromGuide is set, otherwise to a fresh LoginActivity.
 */
package com.tornelio.dalingjie.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.MainActivity;
import com.tornelio.dalingjie.activity.splash.GuideActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.download.DownLoadHronization;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.switchbtn.SwitchButton;
import com.tornelio.dalingjie.widget.view.TextURLView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.io.File;
import java.util.Map;

/**
 * Serves as the click listener for the send-code, register and left title buttons, and as the
 * change listener for the show-password switch.
 */
public class LoginRegisterActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	private TitleBarView mTitleBarView;
	private TextURLView mTextViewURL;
	private SwitchButton mSwitchShowPassword;
	private EditText mPhoneEt, mPasswordEt, mVerifyCodeEt;
	private Button mRegisterBtn, mSendCodeBtn;
	/**
	 * Seconds left before another code can be requested. It is reset to 60 after each successful
	 * request and decremented only by mHandler.
	 */
	private int countdown = 60;
	private boolean fromGuide = false;
	private int currentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		this.fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		this.currentPosition = getIntent().getIntExtra("currentPosition", 0);
		
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTextViewURL = (TextURLView) findViewById(R.id.tv_url);
		mSwitchShowPassword = (SwitchButton)findViewById(R.id.sb_show_pwd);
		
		mPhoneEt = (EditText) findViewById(R.id.et_phone);
		mPasswordEt = (EditText) findViewById(R.id.et_password);
		mVerifyCodeEt = (EditText) findViewById(R.id.et_verify_code);
		mSendCodeBtn = (Button) findViewById(R.id.btn_sendCode);
		mRegisterBtn = (Button) findViewById(R.id.btn_register);
	}

	@Override
	protected void setViews() {
		// The first visibility argument is always VISIBLE here, unlike on the login screen,
		// because the left button always leads somewhere.
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("注册");
		mTextViewURL.setText("许可及服务协议");
	}

	@Override
	protected void setListeners() {
		mSwitchShowPassword.setOnCheckedChangeListener(this);
		mSendCodeBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		// Handled in onClick under the title_btn_left case, which only matches if the view
		// returned here carries that id.
		mTitleBarView.getTitleLeft().setOnClickListener(this);
		mTextViewURL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginRegisterActivity.this, AgreementActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				if (LoginRegisterActivity.this.fromGuide) {
					Intent intent = new Intent(LoginRegisterActivity.this, GuideActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("currentPosition", LoginRegisterActivity.this.currentPosition);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					startActivity(new Intent(LoginRegisterActivity.this, LoginActivity.class));
					finish();
				}
				break;
			case R.id.btn_sendCode:
				// Taken as typed, without trimming, and the same text is sent as the mobile
				// parameter.
				String mobileStr = mPhoneEt.getText().toString();
				if (StringUtil.isBlank(mobileStr)) {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					break;
				}
				// The number is copied into the task at press time, so later edits to the box do
				// not change the request.
				new SmsCodeAsyncTask(this, mobileStr).execute();
				break;
			case R.id.btn_register:
				// Fields are checked in order (phone, code, password) and the first blank one
				// stops the press with a toast. Nothing checks that a code was actually requested.
				if (StringUtil.isBlank(mPhoneEt.getText().toString())) {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (StringUtil.isBlank(mVerifyCodeEt.getText().toString())) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (StringUtil.isBlank(mPasswordEt.getText().toString())) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The task reads the three boxes itself inside doTask, so it sends whatever they
				// contain at that moment.
				new RegisterDataAsyncTask(this).execute();
				break;
			default:
				break;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (returns true) and redirected, unlike the login screen, which
		// intercepts it only when opened from the guide.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (LoginRegisterActivity.this.fromGuide) {
				Intent intent = new Intent(LoginRegisterActivity.this, GuideActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("currentPosition", LoginRegisterActivity.this.currentPosition);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				startActivity(new Intent(LoginRegisterActivity.this, LoginActivity.class));
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
		// Changing the input type can move the cursor, so in both branches it is put back at the
		// end of the current text.
		if (isCheck) {
			mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			Editable etable_confirm = mPasswordEt.getText();
			Selection.setSelection(etable_confirm, etable_confirm.length());
		} else {
			mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Editable etable_confirm = mPasswordEt.getText();
			Selection.setSelection(etable_confirm, etable_confirm.length());
		}
	}
	
	private class SmsCodeAsyncTask extends ProgressAsyncTask {
		String mobileStr = null;
		
		public SmsCodeAsyncTask(final Activity activity, String mobile) {
			super(activity);
			this.mobileStr = mobile;
		}

		@Override
		protected int doTask() {
			// Same scheme as login: 1 means sent, 2 means refused by the server, and 3 means a
			// blank or unrecognised reply. Case 3 shows nothing in onPostExecute.
			int resultCode = 3;
			super.setProgressDlgMessage("获取注册码...");
			String serverurl = "http://interface.example/Service/SendMessage/sendAuthcode";
			RequestParams params = new RequestParams();
			params.put("mobile", mobileStr);
			
			String data = NetworkUtil.postHttpContentStr(serverurl, params.toByte());
			
			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);
				String status = "" + mapData.get("status");
				if (status != null && status.equals("1")) {
					resultCode = 1;
				} else if (status != null && status.equals("0")) {
					
					resultCode = 2;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() == 1) {
				// The first tick comes after 100 ms and immediately decrements to 59, so the
				// button reads 59 seconds and then counts down once per second.
				countdown = 60;
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessageDelayed(message, 100);
				Toast.makeText(LoginRegisterActivity.this, "获取成功", Toast.LENGTH_SHORT).show();
			} else if (result.intValue() == 2){
				Toast.makeText(LoginRegisterActivity.this, "获取失败，请重新获取", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 提交注册信息线程
	 */
	private class RegisterDataAsyncTask extends ProgressAsyncTask {
		String message = null;
		
		public RegisterDataAsyncTask(final Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			// Stays 3 unless the reply's status is exactly "1" or "0".
			int resultCode = 3;
			super.setProgressDlgMessage("正在提交注册信息...");
			String serverurl = "https://interface.example/Service//Register/registerHandle";
			RequestParams params = new RequestParams();
			params.put("mobile", mPhoneEt.getText().toString());
			params.put("password", mPasswordEt.getText().toString());
			params.put("code", mVerifyCodeEt.getText().toString());
			
			String data = NetworkUtil.postHttpContentStr(serverurl, params.getParamByte());
			
			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);
				String status = "" + mapData.get("status");
				if (status != null && status.equals("1")) {
					PreferenceUtil.putString(activity, "card_mobile", mPhoneEt.getText().toString());
					// user_id from the reply becomes card_id, and my_card_info is set empty so
					// card info left from an earlier login is not reused.
					PreferenceUtil.putString(activity, "card_id", ""+mapData.get("user_id"));
					PreferenceUtil.putString(activity, "my_card_info", "");
					PreferenceUtil.putString(activity, "card_password", mPasswordEt.getText().toString());
					// The database name comes from getDBName rather than being built from the card
					// id and version as the login screen does.
					File newFile = new File("/data/data/com.tornelio.dalingjie/databases/" + MSYApplication.getInstance().getDBName());
					if (!newFile.exists()) {
						MSYApplication.getInstance().CreateTable();
						DownLoadHronization.downLoadHronizationData(activity);
					}
					// Also downloads when an existing database is empty; after a fresh
					// CreateTable, the download can be called twice.
					if (DataBaseDao.getInstance(activity).getDataSize() == 0) {
						DownLoadHronization.downLoadHronizationData(activity);
					}
					
					resultCode = 1;
				} else if (status != null && status.equals("0")) {
					
					message = (String) mapData.get("message");
					resultCode = 2;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Success opens the main screen with no toast and closes this screen, since activity
			// is the one passed to the task.
			if (result.intValue() == 1) {
				startActivity(new Intent(activity, MainActivity.class));
				activity.finish();
			} else if (result.intValue() == 2){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setIcon(android.R.drawable.ic_dialog_alert);
		    	builder.setTitle("提示");
		    	builder.setCancelable(true);
		    	builder.setMessage(message);
		    	builder.setPositiveButton("返回", new DialogInterface.OnClickListener(){
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			
		    		}
		    	}).show();
			} else if (result.intValue() == 3){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setIcon(android.R.drawable.ic_dialog_alert);
		    	builder.setTitle("提示");
		    	builder.setCancelable(true);
		    	builder.setMessage("网络连接出错，请重新提交！");
		    	builder.setPositiveButton("返回", new DialogInterface.OnClickListener(){
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			
		    		}
		    	}).show();
			}
			// Called after the outcome branch so the base class's handling always runs, whatever
			// the result.
			super.onPostExecute(result);
		}
	}
	
	// 验证码倒计时
	private Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	// Decrements before checking, so a count of 60 shows 59 first, and the tick that
        	// brings 1 to 0 restores the button.
        	countdown--;
			if (countdown <= 0) {
				// At zero the original background returns, the button text changes and the button
				// is enabled again, which allows a new request.
				mSendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_sms_vcode));
				mSendCodeBtn.setText("重新获取");
				mSendCodeBtn.setEnabled(true);
			} else {
				mSendCodeBtn.setText(countdown + "秒");
				mSendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.reset_send_sms_vcode));
				mSendCodeBtn.setEnabled(false);
				// The next tick is queued only while the count is positive, so the chain ends by
				// itself once it reaches zero.
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessageDelayed(message, 1000);
			}
            super.handleMessage(msg);  
        }  
          
    };  
}
