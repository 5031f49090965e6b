/*
 * Runs a mobile-number and password login screen. onCreate reads the fromGuide and currentPosition
 * extras, then calls findViews, setViews and setListeners in that order, because the later two use
 * the views findViews looks up. A login press checks the two trimmed fields and connectivity, then
 * runs LoginAsyncTask. That task posts the credentials and parses the JSON reply; on success it
 * saves the card details to preferences, prepares a per-card local database and opens
 * MainActivity. When the screen was opened from the guide, both the title's left button and the
 * back key return to GuideActivity at the same currentPosition.
 */
package com.tornelio.dalingjie.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.MainActivity;
import com.tornelio.dalingjie.activity.splash.GuideActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.HttpUtil;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.download.DownLoadHronization;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.io.File;
import java.util.Map;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private TitleBarView mTitleBarView;
	private TextView forgePasswordLb;
	private Button loginBtn, registerBtn;
	private EditText userName_edt, password_edt;
	
	/**
	 * Filled on each login press and read later by LoginAsyncTask.doTask, so the task sends and
	 * saves whatever these hold at that point.
	 */
	private String userNameStr, passwordStr;
	/**
	 * True only when the launching intent carries fromGuide. It decides both the title layout and
	 * whether back and the left title button lead to GuideActivity.
	 */
	private boolean fromGuide = false;
	/**
	 * Guide page index that is handed back to GuideActivity unchanged; it is 0 when the extra is
	 * absent.
	 */
	private int currentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		this.fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		this.currentPosition = getIntent().getIntExtra("currentPosition", 0);
		
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		
		forgePasswordLb = (TextView) findViewById(R.id.forget_password);
		loginBtn = (Button) findViewById(R.id.btn_login);
		registerBtn = (Button) findViewById(R.id.btn_register);
		userName_edt = (EditText) findViewById(R.id.et_account);
		password_edt = (EditText) findViewById(R.id.et_password);
		
		// Numeric keypad only, since the account is the mobile number sent as the mobile
		// parameter.
		userName_edt.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// Pre-fills the mobile saved under card_mobile by an earlier successful login or
		// registration; a blank value leaves the box empty.
		String userName = PreferenceUtil.getString(this, "card_mobile");
		if (StringUtil.isNotBlank(userName)) {
			userName_edt.setText(userName);
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		
    }

	@Override
	protected void setViews() {
		// Only the first visibility argument differs between the two branches, and it follows
		// fromGuide just as the left-button handler below does.
		if (this.fromGuide) {
			mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		} else {
			mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		}
		mTitleBarView.setTitleText("登录");
	}

	@Override
	protected void setListeners() {
		forgePasswordLb.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		// Does nothing when not opened from the guide, so the button is inert in that case.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginActivity.this.fromGuide) {
					Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("currentPosition", LoginActivity.this.currentPosition);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forget_password:
				startActivity(new Intent(this,ForgetPasswordActivity.class));
				// Leaves the login screen; the registration screen later returns by starting a
				// fresh LoginActivity rather than relying on this one.
				finish();
				break;
			case R.id.btn_login:
				// Both fields are trimmed, so " 138 " becomes "138", and leading or trailing
				// spaces in a password are dropped both when sending and when saving.
				userNameStr = userName_edt.getText().toString().trim();
				passwordStr = password_edt.getText().toString().trim();
				if (StringUtil.isBlank(userNameStr)) {
					Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (StringUtil.isBlank(passwordStr)) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// When offline, only the dialog is shown and no task starts; the user must press
				// login again after fixing the connection.
				boolean isNetworkAvailable = HttpUtil.isNetworkAvailable(this);
				if(!isNetworkAvailable){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("网络无法连接");
					builder.setCancelable(true);
					builder.setMessage("当前网络无法连接，请检查网络设置是否正确！");
					builder.setPositiveButton("网络设置",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Above API 10 this opens the general settings screen, and on older
							// systems it opens the wireless settings screen.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
			            		startActivityForResult(new Intent(Settings.ACTION_SETTINGS),1);
			        		} else {
			        			startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),1);
			        		}
	            		}
	            	}).setNegativeButton("返回",new DialogInterface.OnClickListener(){
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            			
	            		}
	            	}).setOnCancelListener(new DialogInterface.OnCancelListener(){
	            		@Override
	            		public void onCancel(DialogInterface dialog) {
	            			
	            		}
	            	}).show();
				} else {
					new LoginAsyncTask(this).execute();
				}
				break;
			case R.id.btn_register:
				startActivity(new Intent(this,LoginRegisterActivity.class));
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the guide case is intercepted; every other key, including back when not from the
		// guide, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.fromGuide) {
			Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentPosition", LoginActivity.this.currentPosition);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private class LoginAsyncTask extends ProgressAsyncTask {
		String message = null;
		
		public LoginAsyncTask(final Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			// Stays 3 when the reply is blank or its status is neither "1" nor "0"; onPostExecute
			// shows this as a network error.
			int resultCode = 3;
			super.setProgressDlgMessage("正在登录...");
			String url = "https://interface.example/Service/Card/login?";
			
			// 参数需编码，否则密码中的 & 等字符会破坏请求体
			String data = NetworkUtil.postHttpContentStr(url, new String("mobile=" + Uri.encode(userNameStr) + "&password=" + Uri.encode(passwordStr)).getBytes());
			
			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);
				String status = "" + mapData.get("status");
				if (status != null && status.equals("1")) {
					// The card object is turned back into text, stored whole as my_card_info and
					// also parsed again to read card_id.
					String cardInfo = ""+mapData.get("card");
					Map cardMap = JsonUtil.jsonStrToMap(cardInfo);
					String cardId = "" + cardMap.get("card_id");
					PreferenceUtil.putString(activity, "card_mobile", userNameStr);
					PreferenceUtil.putString(activity, "card_password", passwordStr);
					PreferenceUtil.putString(activity, "card_id", cardId);
					PreferenceUtil.putString(activity, "my_card_info", cardInfo);
					
					// With card_id 42 and a DB_VERSION of 3, the name checked is 42_db_v3.db, so
					// each card and schema version gets its own file.
					String databaseName = cardId + "_db_v" + Configuration.DB_VERSION + ".db";
					File newFile = new File("/data/data/com.tornelio.dalingjie/databases/" + databaseName);
					// A missing file means first use for this card on this version: tables are
					// created and data downloaded. An existing file only logs.
					if (!newFile.exists()) {
						MSYApplication.getInstance().CreateTable();
						Log.e("创建表结构", "CreateTable");
						DownLoadHronization.downLoadHronizationData(activity);
					} else {
						Log.e( "11111111111创建表结构", "CreateTable");
					}
					
					// Also covers a database file that exists but is empty. Right after a fresh
					// CreateTable, this can call the download a second time if getDataSize still
					// reports 0.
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
			// 1 opens the main screen and closes login, 2 shows the server's message, and 3 shows
			// a fixed network error; the user stays on this screen for 2 and 3.
			if (result.intValue() == 1) {
				Toast.makeText(LoginActivity.this, "登录成功...", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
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
		    	builder.setMessage("网络连接出错，请重新登录系统！");
		    	builder.setPositiveButton("返回", new DialogInterface.OnClickListener(){
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			
		    		}
		    	}).show();
			}
			// Runs after the outcome branch so the base class's handling follows whichever screen
			// or dialog was chosen.
			super.onPostExecute(result);
		}
	}
}
