/*
 * Lets the user either create a private group or go on to join one, while collecting the device's
 * position for the create request. onCreate wires the views and starts the application's shared
 * Baidu location client, and each accepted fix overwrites the longitude and latitude strings. The
 * create button runs a progress task that posts action 1 with the card id and those strings. That
 * task then either opens JoinGroupActivity with the returned password and the same coordinates or
 * shows an alert. The join button simply opens the password entry screen.
 */
package com.tornelio.dalingjie.activity.mycard.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

public class PrivateGroupActivity extends BaseFragmentActivity implements View.OnClickListener, LocationListener{
	private Button createRroupBtn;
	private Button joinGroupBtn;
	private TitleBarView mTitleBarView;

	private LocationClient mLocationClient;
	/**
	 * Both stay null until the first GPS or network fix arrives, and are sent as they stand at the
	 * moment of the click.
	 */
	private String longitudeStr;
	private String latitudeStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_private_group);
		
		findViews();
		setViews();
		setListeners();
		
		initLocation(); //初始化百度定位
	}
	
	@Override
	protected void onStop() {
		// Stops the application-wide client that initLocation started from onCreate.
		mLocationClient.stop();
		super.onStop();
	}
	
	private void initLocation(){
		// The client belongs to the application object, so options set here replace whatever
		// another screen configured on the same instance.
		mLocationClient = ((MSYApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
		// Interval in milliseconds: a new fix is requested about every ten seconds while the
		// client runs.
		option.setScanSpan(10000); // 定义扫描时间
		option.setIsNeedAddress(true);
		
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		((MSYApplication) getApplication()).setLocationListener(this);
	}
	
	@Override
	protected void findViews() {
		this.mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		this.createRroupBtn = (Button) findViewById(R.id.btn_create_group);
		this.joinGroupBtn = (Button) findViewById(R.id.btn_join_group);
	}

	@Override
	protected void setViews() {
		//设置titlebar
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);  
		mTitleBarView.setTitleText("私密群组");  
	}

	@Override
	protected void setListeners() {
		this.createRroupBtn.setOnClickListener(this);
		this.joinGroupBtn.setOnClickListener(this);
		
		//设置标题栏返回按钮
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
	}

	@Override
	public void onClick(View v) {
		// Create runs the request task here; join sends nothing yet because the password is
		// entered and sent on the next screen.
		switch (v.getId()) {
			case R.id.btn_create_group:
				new createGroupAsyncTask(this).execute();
				break;
			case R.id.btn_join_group:
				Intent intent =new Intent(PrivateGroupActivity.this, PrivateGroupPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	//定位回调方法
	public void onLocationChanged(BDLocation bdLocation) {
		// Other result types, such as failures, leave the previous coordinates untouched, so the
		// last accepted fix, or null, is what gets sent.
		if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
				|| bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
			
			// Concatenation gives the decimal form of the double, for example 116.397 becomes
			// "116.397".
			longitudeStr = ""+bdLocation.getLongitude();
			latitudeStr = ""+bdLocation.getLatitude();
		}
	}
	
	/**
	 * 点击创建群组，异步获取群组信息并把群信息的 password 传给加入群组activity
	 * 成功状态值1, 失败状态值0
	 */
	private class createGroupAsyncTask extends ProgressAsyncTask{

		/**
		 * Filled by doTask and read by onPostExecute: message only for server status 0,
		 * passwordStr only for status 1.
		 */
		String message = null;
		String passwordStr = null;
		public createGroupAsyncTask(Activity activity) {
			super(activity);
		}
		
		@Override
		protected int doTask() {
			// Result codes: 1 success, 2 server refused with a message, 3 no usable response;
			// every path that is neither 1 nor 2 ends as 3.
			int resultState = 3;// 默认: 网络连接出错
			super.setProgressDlgMessage("正在创建...");
			
			String url = "https://api.example/Service/Card/establishOrJoinFlock";		
			RequestParams par = new RequestParams();
			par.put("action", "1");
			par.put("card_id", MSYApplication.getInstance().getCardId());
			par.put("longitude", longitudeStr);
			par.put("latitude", latitudeStr);
			
			String content = NetworkUtil.postHttpContentStr(url, par.toByte());
			if(StringUtil.isNotBlank(content)){
				Map jsonObject = JsonUtil.jsonStrToMap(content);
				if (jsonObject != null) {
					// Appending "" turns any status value into a string, so an absent status
					// becomes "null" and falls through to state 3.
					String resultStr = jsonObject.get("status") + "";
					// 当请求状态值等于1,请求成功
					if (resultStr != null && resultStr.equals("1")) {
						// The server-issued group password is what the joining screen needs; a
						// missing key would be passed on as the text "null".
						passwordStr = jsonObject.get("password") + "";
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
			
			// Only state 1 leaves this screen; it forwards the password together with the
			// coordinate strings as they are when the task finishes.
			if(result == 1){
				Intent intent =new Intent(activity, JoinGroupActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("password", passwordStr);
				bundle.putString("longitude", longitudeStr);
				bundle.putString("latitude", latitudeStr);
				intent.putExtras(bundle);
				startActivity(intent);

			}
			else if(result == 2){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
		        builder.setTitle("提示");
		        builder.setCancelable(true);
		        builder.setMessage(message);
		        // The listener does nothing itself; pressing the button just dismisses the dialog
		        // and the user stays on this screen.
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
