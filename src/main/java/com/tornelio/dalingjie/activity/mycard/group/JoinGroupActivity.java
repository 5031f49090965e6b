/*
 * Shows a private group screen: the four password characters and a list of member cards, with a
 * per-row button to request or accept a card exchange. onCreate reads the password, coordinates
 * and an initial JSON card list from the intent, builds the adapter over dataList, and starts
 * ThreadShow. Every RUN_TIME ms that thread launches joinFlockAsyncTask, which posts the password
 * and coordinates and, on success, swaps in the returned card list. The row buttons start
 * agreedToSwapCardAsyncTask or exchangeAsyncTask, which relabel that row's TextView from
 * onPostExecute. The shared isRun flag, cleared in onDestroy, ends polling, and onDestroy also
 * sends a quit request.
 */
package com.tornelio.dalingjie.activity.mycard.group;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JoinGroupActivity extends BaseFragmentActivity {
	private TitleBarView mTitleBarView;
	private ListView listView;
	/**
	 * Filled from intent extras in onCreate. The password and coordinates are resent with every
	 * join request; cardList here holds only the initial JSON member list.
	 */
	private String passwordStr,longitudeStr,latitudeStr,cardList;
	private TextView tvPwd1,tvPwd2,tvPwd3,tvPwd4;
	/**
	 * The list the adapter reads. Refreshes assign a new list object to this field instead of
	 * filling the old one, so adapter.list has to be reassigned to match.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Poll interval in milliseconds: the sleep before each join request.
	 */
	private static final int RUN_TIME = 5000;
	/**
	 * Shared between the UI thread, which clears it in onDestroy, and the polling thread and
	 * joinFlockAsyncTask, which read it.
	 */
	private boolean isRun = true;
	private MemberListViewAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);			
		// The launching intent must carry extras, because getExtras() is dereferenced directly for
		// all four values.
		passwordStr=getIntent().getExtras().getString("password");
		longitudeStr=getIntent().getExtras().getString("longitude");
		latitudeStr=getIntent().getExtras().getString("latitude");
		cardList=getIntent().getExtras().getString("cardList");
		// A blank or missing cardList leaves the list empty. A parse that returns null falls back
		// to a new empty list, so getCount never sees null.
		dataList.clear();
		if(StringUtil.isNotBlank(cardList)){
			dataList=JsonUtil.stringToMapList(cardList);
			if(dataList==null){
				dataList=new ArrayList<Map<String, Object>>();
			}
		}
		// findViews must run before setViews, which writes into the found widgets and binds the
		// adapter to the list parsed above.
		findViews();
		setViews();
		setListeners();		
		// Toggles the soft keyboard's visibility with the HIDE_NOT_ALWAYS flag.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Because the loop sleeps before each request, the first join is sent about 5000 ms after
		// the screen opens.
		new Thread(new ThreadShow()).start();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.listview_card_contact);
		tvPwd1=(TextView)findViewById(R.id.tv_pwd1);		
		tvPwd2=(TextView)findViewById(R.id.tv_pwd2);
		tvPwd3=(TextView)findViewById(R.id.tv_pwd3);
		tvPwd4=(TextView)findViewById(R.id.tv_pwd4);
	}

	@Override
	protected void onDestroy() {
		// Cleared before anything else so the polling loop stops after its current sleep. A join
		// whose response arrives after this point then sends a quit request.
		isRun=false;
		new quitGroupAsyncTask(this).execute();
		super.onDestroy();
	}
	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);			
		mTitleBarView.setTitleText("私密群组");
		// Each box shows one character, so passwordStr must have at least four characters; with
		// "1234", the boxes show 1, 2, 3 and 4. A shorter string makes substring throw
		// StringIndexOutOfBoundsException.
		tvPwd1.setText(passwordStr.substring(0, 1));
		tvPwd2.setText(passwordStr.substring(1, 2));
		tvPwd3.setText(passwordStr.substring(2, 3));
		tvPwd4.setText(passwordStr.substring(3, 4));
		// The adapter keeps the same list reference as dataList until a refresh reassigns both.
		adapter = new MemberListViewAdapter(this,dataList);	
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);		
	}
	/**
	 * Renders one row per card map. The status button's label doubles as the row state that the
	 * click listeners check before sending a request.
	 */
	private class MemberListViewAdapter extends BaseAdapter {
		public List<Map<String, Object>> list;
		class ViewHolder {
			ImageView avatar;
			TextView profession,detail,name,message;	
		}
		private LayoutInflater inflater;
		private Resources resource;
		public boolean isCricleMember=false;
		public MemberListViewAdapter(Context context, List<Map<String, Object>> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			resource = context.getResources();
		}


		@Override
		public int getCount() {

			// The list is never null here, because every assignment falls back to an empty list.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row view is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_manage_member, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.img_head);
				holder.profession = (TextView) convertView.findViewById(R.id.tv_position);
				holder.detail = (TextView) convertView.findViewById(R.id.tv_company_name);
				holder.name = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.message = (TextView) convertView.findViewById(R.id.tv_check_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Values are joined with "", so a missing key shows the text "null"; a map without
			// "company" shows "null" as its company line.
			final Map<String, Object> map = list.get(position);			
			holder.profession.setText(""+map.get("position"));
			holder.detail.setText(""+map.get("company"));
			holder.name.setText(""+map.get("name"));	
			// Status codes 1 to 4 select fixed row states. Any other value, including the fallback
			// 0, takes the default branch that offers an exchange request.
			int check_status = StringUtil.String2Int(""+map.get("check_status"),0);
			switch(check_status){
			case 1:
				holder.message.setText("同意");
				holder.message.setTextColor(resource.getColor(R.color.font_white));
				holder.message.setBackgroundResource(R.drawable.button_exchange);
				// A final copy, so the listener can reach this row's label.
				final ViewHolder clickHolder = holder;
				holder.message.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String card_id = ""+map.get("card_id");
						// After a successful agree the label changes, so further taps on the same
						// view send nothing.
						if(clickHolder.message.getText().equals("同意")){
							new agreedToSwapCardAsyncTask(JoinGroupActivity.this,card_id,clickHolder.message).execute();
						}
					}
				});				
				break;
			// Cases 2 to 4 set no listener, so a recycled view may keep an earlier one. The label
			// check inside that listener stops it from sending because the text no longer matches.
			case 2:
				holder.message.setTextColor(resource.getColor(R.color.font_blackGray));
				holder.message.setText("已交换");
				// setBackground(null) needs API 16, which is why getView is marked with TargetApi
				// JELLY_BEAN.
				holder.message.setBackground(null);
				break;
			case 3:
				holder.message.setText("等待验证");
				holder.message.setTextColor(resource.getColor(R.color.font_blackGray));
				holder.message.setBackground(null);
				break;
			case 4:
				holder.message.setText("已交换");
				holder.message.setTextColor(resource.getColor(R.color.font_blackGray));
				holder.message.setBackground(null);
				break;
			default:
				holder.message.setText("申请交换");
				holder.message.setTextColor(resource.getColor(R.color.font_white));
				holder.message.setBackgroundResource(R.drawable.button_accept);
				// Same capture-and-label-guard pattern as case 1, but for sending a new exchange
				// request.
				final ViewHolder applyClickHolder = holder;
				holder.message.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String card_id = ""+map.get("card_id");						
						if(applyClickHolder.message.getText().equals("申请交换")){
							new exchangeAsyncTask(JoinGroupActivity.this,card_id,applyClickHolder.message).execute();
						}						
					}
				});				
				break;
			}
			
			// The avatar path from pic_url is appended to the service base address and loaded with
			// the application's shared display options.
			ImageLoader.getInstance().displayImage(
				    "http://interface.app.example/" + map.get("pic_url"), holder.avatar,MSYApplication.options);
			return convertView;

		}
		/**
		 * 异步任务，同意
		 *
		 */
		private  class agreedToSwapCardAsyncTask extends ProgressAsyncTask {
			/**
			 * Server message shown on success or refusal, and the row label to update afterwards.
			 */
			String message = null;
			TextView tvMessage= null;
			/**
			 * Leaves sendCardId and tvMessage null; within this file only the three-argument
			 * constructor is called.
			 */
			public agreedToSwapCardAsyncTask(Activity activity) {
				super(activity);
			}
			String sendCardId = null;
			public agreedToSwapCardAsyncTask(Activity activity,String sendCardId,TextView tvMessage) {
				super(activity);
				this.sendCardId = sendCardId;
				this.tvMessage = tvMessage;
			}

			@Override
			protected int doTask() { 
				// 3 means no usable answer. A status of "1" gives 1, "0" gives 2, and anything
				// else, including a missing status read as "null", stays 3.
				int resultCode = 3;
				super.setProgressDlgMessage("同意交换...");
				String SERVLET_NAME = "http://interface.app.example/Service/Card/agreedToSwapCard";
				RequestParams params = new RequestParams();
				// Sends this user's own card id together with the id of the card that asked for
				// the exchange.
				params.put("card_id", MSYApplication.getInstance().getCardId());
				params.put("send_card_id", sendCardId);
				String resultStr = NetworkUtil.postHttpContentStr(SERVLET_NAME, params.toByte());
				
				if(StringUtil.isNotBlank(resultStr)){
					Map mapData = JsonUtil.jsonStrToMap(resultStr);
					if(mapData!=null){
						String status = ""+mapData.get("status");
						if(status!=null&&status.equals("1")){	
							message  = (String)mapData.get("message");		
							resultCode = 1;						
						}else if(status!=null&&status.equals("0")){
							message  = (String)mapData.get("message");
							resultCode = 2;
						}
					}
				}
				return resultCode;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Integer result) {
				// Runs on the UI thread. It relabels the tapped view directly; the row's map is
				// left unchanged until the next poll replaces the list.
				if (result == 1) {
					//将textView对象设置为灰色的字体，并将背景色设置为无	
					tvMessage.setText("已交换");
					tvMessage.setBackground(null);
					tvMessage.setTextColor(resource.getColor(R.color.font_blackGray));
					Toast.makeText(activity, message,
							Toast.LENGTH_SHORT).show();
				}else if (result == 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("提示");
					builder.setCancelable(true);
					builder.setMessage(message);
					builder.setPositiveButton("返回",new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog,  
			                    int which) {  
			            }  
			        }).show();  
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("提示");
					builder.setCancelable(true);
					builder.setMessage("网络连接出错！");
					builder.setPositiveButton("返回",new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog,  
			                    int which) {  
			            }  
			        }).show();  
				}
				super.onPostExecute(result);
			}
		}
		
		/**
		 * 异步任务，申请交换
		 *
		 */
		private  class exchangeAsyncTask extends ProgressAsyncTask {
			String message = null;
			String targetCardId = null;
			TextView tvMessage= null;
			public exchangeAsyncTask(Activity activity,String targetCardId,TextView tvMessage) {
				super(activity);
				this.targetCardId = targetCardId;
				this.tvMessage = tvMessage;
			}

			@Override
			protected int doTask() { 
				// Uses the same result codes as the agree task: 1 for success, 2 for refusal with
				// a message, 3 for no usable response.
				int resultCode = 3;
				super.setProgressDlgMessage("交换中...");
				String SERVLET_NAME = "http://interface.app.example/Service//Card/newRelationships";
				RequestParams params = new RequestParams();
				// Sends this user's card id and the tapped row's card id as the exchange target.
				params.put("card_id", MSYApplication.getInstance().getCardId());
				params.put("target_card_id", targetCardId);
				params.put("source", "4");
				String resultStr = NetworkUtil.postHttpContentStr(SERVLET_NAME, params.toByte());
				if(StringUtil.isNotBlank(resultStr)){
					Map mapData = JsonUtil.jsonStrToMap(resultStr);
					if(mapData!=null){
						String status = ""+mapData.get("status");
						if(status!=null&&status.equals("1")){	
							message  = (String)mapData.get("message");	
							resultCode = 1;		
						}else if(status!=null&&status.equals("0")){
							message  = (String)mapData.get("message");
							resultCode = 2;
						}
					}
				}
				return resultCode;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Integer result) {
				// On success the label changes to the waiting-verification state, which matches
				// how case 3 renders the row.
				if (result == 1) {
					//将textView对象设置为灰色的字体，并将背景色设置为无	
					tvMessage.setText("等待验证");
					tvMessage.setBackground(null);
					tvMessage.setTextColor(resource.getColor(R.color.font_blackGray));
					Toast.makeText(activity, message,
							Toast.LENGTH_SHORT).show();
				}else if (result == 2) {
					Toast.makeText(activity, message,
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("提示");
					builder.setCancelable(true);
					builder.setMessage("网络连接出错！");
					builder.setPositiveButton("返回",new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog,  
			                    int which) {  
			            }  
			        }).show();  
				}
				super.onPostExecute(result);
			}
		}
	}
	
	
	/**
	 * The polling loop. It sleeps and then starts a join task; any exception is printed and the
	 * loop continues until isRun is false.
	 */
	class ThreadShow implements Runnable {
		public void run() {
			while (isRun) {
				try {
					Thread.sleep(RUN_TIME);
					// Each tick starts a new task whether or not the previous one has finished.
					new joinFlockAsyncTask(JoinGroupActivity.this).execute();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");

				}
			}

		}
	}
	/**
	 * 创建或加入群组
	 *
	 */
	
	private class joinFlockAsyncTask extends ProgressAsyncTask {
		String message = null;
		String cardList =null;
		public joinFlockAsyncTask(Activity activity) {
			super(activity, 0);
		}

		@Override
		protected int doTask() { 
			// Starts at 1, so if isRun is already false no request is sent and onPostExecute takes
			// the success path with cardList null, only refreshing the existing list.
			int resultCode = 1;
			if(isRun){
				String SERVLET_NAME = "http://interface.app.example/Service/Card/establishOrJoinFlock";
				RequestParams params = new RequestParams();
				params.put("action", "2");
				params.put("card_id", MSYApplication.getInstance().getCardId());			
				params.put("password", passwordStr);
				params.put("longitude", longitudeStr);
				params.put("latitude", latitudeStr);
				String resultStr = NetworkUtil.postHttpContentStr(SERVLET_NAME, params.toByte());
				
				// Checked again after the blocking post. If the screen was destroyed meanwhile, a
				// quit request is sent and the code stays 1.
				if(!isRun){
					new quitGroupAsyncTask(activity).execute();
				}else if(StringUtil.isNotBlank(resultStr)){
					Map mapData = JsonUtil.jsonStrToMap(resultStr);
					if(mapData!=null){
						String status = ""+mapData.get("status");
						if(status!=null&&status.equals("1")){
							// Kept as a string and parsed on the UI thread in onPostExecute; a
							// missing key gives "null".
							cardList = ""+mapData.get("cardList");
							resultCode = 1;							
						}else if(status!=null&&status.equals("0")){
							message  = (String)mapData.get("message");
							resultCode = 2;
						}else{
							resultCode = 3;
						}
					}else{
						resultCode = 3;
					}
				}else{
					resultCode = 3;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// A blank cardList keeps the current rows. A list that fails to parse becomes
				// empty.
				if(StringUtil.isNotBlank(cardList)){
					dataList.clear();
					dataList=JsonUtil.stringToMapList(cardList);
					if(dataList==null){
						dataList=new ArrayList<Map<String, Object>>();	
					}	
				}
				// dataList now points to a new list, so the adapter's field is reassigned before
				// notifying it; otherwise the adapter would go on drawing the old list.
				adapter.list=dataList;
				adapter.notifyDataSetChanged();
			}else if (result == 2) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回",new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog,  
		                    int which) {  

		            }  
		        }).show();  
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");
				builder.setPositiveButton("返回",new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog,  
		                    int which) {  

		            }  
		        }).show();  
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 退出群组
	 *
	 */
	
	private class quitGroupAsyncTask extends ProgressAsyncTask {
		String message = null;
		public quitGroupAsyncTask(Activity activity) {
			super(activity, 0);
		}

		@Override
		protected int doTask() { 
			// A status of "1" gives 1, "0" stores the message and gives 2, and anything else gives
			// 3. onPostExecute shows none of these to the user.
			int resultCode = 3;			
			String SERVLET_NAME = "http://interface.app.example/Service/Card/quitGroup";
			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			String resultStr = NetworkUtil.postHttpContentStr(SERVLET_NAME, params.toByte());			
			if(StringUtil.isNotBlank(resultStr)){
				Map mapData = JsonUtil.jsonStrToMap(resultStr);
				if(mapData!=null){
					String status = ""+mapData.get("status");
					if(status!=null&&status.equals("1")){								
						resultCode = 1;							
					}else if(status!=null&&status.equals("0")){
						message  = (String)mapData.get("message");
						resultCode = 2;
					}
				}
			}			  
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			result.intValue();
			super.onPostExecute(result);
		}
	}
}
