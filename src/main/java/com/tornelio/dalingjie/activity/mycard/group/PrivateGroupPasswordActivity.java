/*
 * Collects a four-character group password through four single-character boxes and sends a join
 * request for it, together with the device's current position. onCreate wires the views and
 * schedules a one-shot timer that raises the soft keyboard after a second. It also starts the
 * application's shared Baidu location client, whose accepted fixes overwrite the coordinate
 * strings. One TextWatcher shared by all four boxes moves focus forward as each box fills and back
 * as a character is deleted. When the focused fourth box gets its character, the watcher joins the
 * four texts and starts the join task. On success the task clears the boxes and opens
 * JoinGroupActivity with the password, coordinates and card list; otherwise it shows an alert.
 */
package com.tornelio.dalingjie.activity.mycard.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.exchange.LocationListener;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PrivateGroupPasswordActivity extends BaseFragmentActivity implements LocationListener{

	private EditText passwordEdt1;
	private EditText passwordEdt2;
	private EditText passwordEdt3;
	private EditText passwordEdt4;
	private TitleBarView mTitleBarView;
	
	private LocationClient mLocationClient;
	/**
	 * Null until the first GPS or network fix; sent in the join request as they stand when the
	 * fourth character is typed.
	 */
	private String longitudeStr;
	private String latitudeStr;
	private Timer timer; // 延时显示输入法
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_group_password);
		
		findViews();
		setViews();
		setListeners();
		
		initLocation(); //初始化百度定位
	}
	
	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}
	
	private void initLocation(){
		// Same application-wide client as on the create screen, so these options overwrite that
		// screen's settings on the shared instance.
		mLocationClient = ((MSYApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
		option.setScanSpan(10000); // 定义扫描时间
		option.setIsNeedAddress(true);
		
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		((MSYApplication) getApplication()).setLocationListener(this);
	}
	
	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		this.passwordEdt1 = (EditText) this.findViewById(R.id.et_pwd1);
		this.passwordEdt2 = (EditText) this.findViewById(R.id.et_pwd2);
		this.passwordEdt3 = (EditText) this.findViewById(R.id.et_pwd3);
		this.passwordEdt4 = (EditText) this.findViewById(R.id.et_pwd4);
	}

	@Override
	protected void setViews() {
		//设置titlebar
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);  
		mTitleBarView.setTitleText("加入群组");  
	}

	@Override
	protected void setListeners() {
		// The one watcher instance serves all four boxes, so it cannot tell from its arguments
		// which box changed and decides by which box has focus.
		passwordEdt1.addTextChangedListener(tw);
		passwordEdt2.addTextChangedListener(tw);
		passwordEdt3.addTextChangedListener(tw);
		passwordEdt4.addTextChangedListener(tw);
		// The keyboard is shown one second after setup, from the Timer's own thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(passwordEdt1, InputMethodManager.SHOW_FORCED); // 显示输入法
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				timer.cancel(); // 只显示一次, 结束计时线程
			}
		}, 1000);		
		
		//设置标题栏返回按钮
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
		
	
	TextWatcher tw = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			// A box holding exactly one character counts as filled; an edit that leaves it empty
			// or longer does not move focus. Example: typing 7 into the focused second box gives
			// length 1, so focus moves to the third.
			if(s.toString().length() == 1){

				if(passwordEdt1.isFocused()){
					passwordEdt1.clearFocus();
					passwordEdt2.requestFocus();
				}
				else if(passwordEdt2.isFocused()){
					passwordEdt2.clearFocus();
					passwordEdt3.requestFocus();
				}
				else if(passwordEdt3.isFocused()){
					passwordEdt3.clearFocus();
					passwordEdt4.requestFocus();
				}
				else if(passwordEdt4.isFocused()){
					// Joins the boxes in order, so boxes holding 1, 2, 3 and 4 give "1234"; a new
					// task starts each time the focused fourth box reaches one character.
					String passwordStr = new StringBuilder(passwordEdt1.getText().toString()).
					append(passwordEdt2.getText().toString()).
					append(passwordEdt3.getText().toString()).
					append(passwordEdt4.getText().toString()).toString();
					new joinFlockAsyncTask(PrivateGroupPasswordActivity.this, passwordStr).execute();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			// A count of 1 replaced by an after of 0 means a single character is about to be
			// removed, so focus steps back one box before the deletion; the first box has no
			// earlier box and is not handled.
			if(after == 0 && count == 1){  
					
					if(passwordEdt2.isFocused()){
						passwordEdt2.clearFocus();
						passwordEdt1.requestFocus();
					} 
					else if(passwordEdt3.isFocused()){
						passwordEdt3.clearFocus();
						passwordEdt2.requestFocus();
					} 
					else if(passwordEdt4.isFocused()){
						passwordEdt4.clearFocus();
						passwordEdt3.requestFocus();
					} 
			} 
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			System.out.println("ssssss");
		}		
	};
	
	@Override
	protected void onDestroy() {
		// Hides the keyboard for each box's window so it does not stay up once the screen is gone.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordEdt1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordEdt2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordEdt3.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordEdt4.getWindowToken(), 0);
		// Cancelling an already cancelled Timer has no further effect, so this also works after
		// the task has already run.
		timer.cancel(); // 一秒内离开时不再显示输入法
		super.onDestroy();
	}
	
	//定位回调方法
	public void onLocationChanged(BDLocation bdLocation) {
		// Other location result types leave the previous values, which may still be null.
		if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
				|| bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
			
			longitudeStr = ""+bdLocation.getLongitude();
			latitudeStr = ""+bdLocation.getLatitude();
		}
	}
	
	/**
	 * 输入四位密码后，异步加入群组并跳转到群组页面
	 */
	private class joinFlockAsyncTask extends ProgressAsyncTask{

		/**
		 * message is set only on server status 0, and cardList only on status 1; passwordStr is
		 * fixed at construction from the typed boxes.
		 */
		String message = null;
		String passwordStr = null;
		
		String cardList = null;
		public joinFlockAsyncTask(Activity activity, String password) {
			super(activity);
			passwordStr = password;
		}
		
		@Override
		protected int doTask() {
			int resultState = 3;// 默认: 网络连接出错
			super.setProgressDlgMessage("正在加入...");
			
			String url = "https://api.example/Service/Card/establishOrJoinFlock";		
			RequestParams par = new RequestParams();
			// Action 2 together with a password distinguishes this request from the create
			// screen's action 1, which sends none.
			par.put("action", "2");
			par.put("card_id", MSYApplication.getInstance().getCardId());
			par.put("password", passwordStr);
			par.put("longitude", longitudeStr);
			par.put("latitude", latitudeStr);
			
			String content = NetworkUtil.postHttpContentStr(url, par.toByte());
			if(StringUtil.isNotBlank(content)){
				Map jsonObject = JsonUtil.jsonStrToMap(content);
				if (jsonObject != null) {
					// An absent status becomes the text "null" and ends as state 3.
					String resultStr = jsonObject.get("status") + "";
					// 当请求状态值等于1,请求成功
					if (resultStr != null && resultStr.equals("1")) {
						// The card list is kept only as its string form and passed on untouched;
						// an absent key yields "null".
						cardList = jsonObject.get("cardList") + "";
						resultState = 1;
					}
					// 请求失败,状态值为0
					else if (resultStr != null && resultStr.equals("0")) {
						message = (String) jsonObject.get("message");
						resultState = 2;
					} else {
						resultState = 3;
					}
				} // json is not null
				else {
					resultState = 3;
				}
			}
			else{
				resultState = 3;
			}
			return resultState;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			if(result == 1){
				Intent intent =new Intent(activity, JoinGroupActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("password", passwordStr);
				bundle.putString("longitude", longitudeStr);
				bundle.putString("latitude", latitudeStr);
				bundle.putString("cardList", cardList);
				
				//页面跳转前 将输入密码框清空
				passwordEdt1.setText("");
				// Each clear passes through the watcher, which goes by focus. If the fourth box
				// still has focus, clearing the first box above and the second and third here
				// steps focus back to the third, second and then first box. Clearing the fourth
				// then changes nothing, so the user returns to an empty form focused on the first
				// box.
				passwordEdt2.setText("");
				passwordEdt3.setText("");
				passwordEdt4.setText("");
				intent.putExtras(bundle);
				startActivity(intent);

			}
			else if(result == 2){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
		        builder.setTitle("提示");
		        builder.setCancelable(true);
		        // State 2 shows the server's own message; the boxes keep their text, so the user
		        // can delete back and retype.
		        builder.setMessage(message);
		        builder.setPositiveButton("返回", new DialogInterface.OnClickListener(){
		        	public void onClick(DialogInterface dialog, int which) {  
		        	}
		        }).show();
			}
			else if(result == 3){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
		        builder.setTitle("提示");
		        builder.setCancelable(true);
		        builder.setMessage("网络连接出错！");
		        builder.setPositiveButton("返回", new DialogInterface.OnClickListener(){
		          public void onClick(DialogInterface dialog, int which) {  
		          }
		        }).show();
			}
			super.onPostExecute(result);
		}
	}
}
