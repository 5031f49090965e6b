/*
 * Shows the results of a location-based radar search and keeps them current by polling. onCreate
 * fills the list from the JSON in the launching intent, then starts a background thread that
 * launches a search task every five seconds while isRun is true. Each search task posts the card
 * id and the intent's coordinates, parses the reply in doTask into a new dataList, and applies it
 * to the adapter in onPostExecute. The adapter can also ask for an immediate search through
 * updateRadarStatus. Leaving by the title-bar back button or the Back key clears isRun, sends a
 * quit request and finishes the activity once that request returns, whatever its outcome.
 */
package com.tornelio.dalingjie.activity.mycard.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.RadarSearchAdapter;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.FileUtils;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RadarSearchResultListActivity extends BaseFragmentActivity implements UpdateRadarStatusImple{
	
	private TitleBarView mTitleBarView;
	private RadarSearchAdapter radarSearchAdapter = null;
	private CustomListView  listView = null;
	/**
	 * Header row inflated with no parent; it carries the user's round avatar above the result
	 * rows.
	 */
	private View rllHeadView = null;
	private ImageView imgHeadIcon;		//用户头像
	
	/**
	 * Rows shown by the adapter. A successful search replaces the list rather than changing it,
	 * and every parse path falls back to an empty list, so it is never null.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Raw JSON of the first results from the "datalist" extra, read only in onCreate;
	 * searchAsyncTask uses its own local of the same name.
	 */
	private String datalistStr;
	
	/**
	 * The coordinates arrive as strings in the intent extras and are sent unchanged with every
	 * search request.
	 */
	private String longitudeStr;
	private String latitudeStr;
	
	/**
	 * Controls the polling loop and each search task. It is cleared by the title-bar back button,
	 * the Back key and in onDestroy, and never set back to true.
	 */
	public boolean isRun=true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radar_listview);

		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		longitudeStr = getIntent().getExtras().getString("longitude");
		latitudeStr = getIntent().getExtras().getString("latitude");
		datalistStr = getIntent().getExtras().getString("datalist");
		dataList.clear();
		// A blank extra leaves the cleared list, and a null parse result is replaced, so the
		// adapter always gets a list.
		if(StringUtil.isNotBlank(datalistStr)){
			dataList = JsonUtil.stringToMapList(datalistStr);
			if(dataList==null){
				dataList = new ArrayList<Map<String, Object>>();
			}
		}
		
		// findViews must run first because setViews and setListeners use the views it looks up.
		findViews();
		setViews();
		setListeners();
		// The polling thread starts only after setViews has created radarSearchAdapter, which
		// every search result is applied to.
		new Thread(new ThreadShow()).start();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		listView = (CustomListView)findViewById(R.id.listview);
		rllHeadView = LayoutInflater.from(this).inflate(R.layout.activity_exchange_radar_head, null);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("雷达搜索");
		
		listView.setDivider(null);
		listView.addHeaderView(rllHeadView);           //添加头部
		radarSearchAdapter=new RadarSearchAdapter(this,dataList);
		// The adapter gets the same list instance, plus this activity as the callback that
		// triggers updateRadarStatus.
		radarSearchAdapter.setUpdatestatusImple(this);
		listView.setAdapter(radarSearchAdapter);
		// Pull-to-refresh and load-more are off, so rows change only through polling and
		// updateRadarStatus.
		listView.setCanLoadMore(false);
		listView.setCanRefresh(false);     //不能刷新
		
		imgHeadIcon = (ImageView) rllHeadView.findViewById(R.id.img_head_icon);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		// The avatar path held by the application is relative, so it is appended to the server
		// base address.
		ImageLoader.getInstance().displayImage(
				"http://api.example/"+MSYApplication.getInstance().getMyIconUrl(),
				imgHeadIcon, options);
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing isRun first stops the polling loop. A search still waiting on its reply
				// will then send its own quit request and drop its result.
				isRun = false;
				FileUtils.saveLogFile("雷达 搜索界面 点击左边返回");
				// The activity is not finished here; quitRadarAsyncTask finishes it in
				// onPostExecute.
				new quitRadarAsyncTask(RadarSearchResultListActivity.this).execute();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The polling loop checks isRun only between five-second sleeps, so it ends within about
		// one interval after this.
		isRun = false;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isRun = false;
			FileUtils.saveLogFile("雷达 搜索界面 下面的返回按钮");
			new quitRadarAsyncTask(RadarSearchResultListActivity.this).execute();
			// Returning true consumes Back, so the default finish does not run and the screen
			// closes only after the quit request.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void updateRadarStatus() {
		new searchAsyncTask(RadarSearchResultListActivity.this).execute();
	}

	/**
	 * doTask reports 1 when status is "1", 2 when status is "0", and otherwise 3 (blank reply,
	 * unparsable map or another status). onPostExecute does not look at the code.
	 */
	private class quitRadarAsyncTask extends ProgressAsyncTask {
		String message=null;
		public quitRadarAsyncTask(Activity context) {
			super(context, 0);
		}
		@Override
		protected int doTask() {
			int flag = 3;
			String urlStr = "http://api.example/Service/Card/quitRadar";
			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			String dataStr = NetworkUtil.postHttpContentStr(urlStr,	params.toByte());
			FileUtils.saveLogFile("雷达 搜索界面 退出 请求数据=="+dataStr);
			if (StringUtil.isNotBlank(dataStr)) {
				Map<String, Object> mapData = JsonUtil.jsonStrToMap(dataStr);
				if(mapData!=null){
					// String concatenation turns a missing status into the text "null", so status
					// is never null; that case matches neither branch and flag stays 3.
					String status = ""+mapData.get("status");
					if(status!=null && status.equals("1")){
						Log.e("退出雷达", "exit radar search ");
						FileUtils.saveLogFile(" 成功退出雷达");
						flag = 1;
					}else if(status!=null && status.equals("0")){
						message = (String)mapData.get("message");
						flag = 2;
					}
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Finishing here, regardless of result, means a failed quit request still closes the
			// screen.
			RadarSearchResultListActivity.this.finish();   //退出雷达
			super.onPostExecute(result);
		}
	}

	/**
	 * Result codes: 1 swaps in the new rows; 2 (server status "0") clears the rows and toasts the
	 * server message; 3 (blank reply, unparsable map or other status) shows an error dialog and
	 * keeps the rows. When isRun is already false, doTask sends nothing and returns 1, so the
	 * current list is simply reapplied.
	 */
	private class searchAsyncTask extends ProgressAsyncTask {
		String message=null;
		public searchAsyncTask(Activity context) {
			super(context, 0);
		}
		@Override
		protected int doTask() {
			int flag = 1;
			if(isRun){
				
				String urlStr = "https://api.example/Service/card/radarSearch";
				RequestParams params = new RequestParams();
				params.put("card_id", MSYApplication.getInstance().getCardId());
				params.put("longitude", longitudeStr);
				params.put("latitude", latitudeStr);
				String dataStr = NetworkUtil.postHttpContentStr(urlStr,	params.toByte());
				
				// isRun is checked again after the blocking request because the user may have left
				// while waiting. In that case a quit request is sent and the reply is ignored.
				if(!isRun){		//已经从雷达搜索取消搜索
					new quitRadarAsyncTask(RadarSearchResultListActivity.this).execute();
				}else{
					Log.e("RadarSearchResultListActivity","searchAsyncTask "+MSYApplication.getInstance().getCardId());
					if (StringUtil.isNotBlank(dataStr)) {
						Map<String, Object> mapData = JsonUtil.jsonStrToMap(dataStr);
						if(mapData!=null){
							String status = ""+mapData.get("status");
							if(status!=null && status.equals("1")){
								// A missing datalist becomes the text "null" and still goes to the
								// parser; a null parse result falls back to an empty list.
								String datalistStr = ""+mapData.get("datalist");
								dataList = new ArrayList<Map<String, Object>>(); // 新建列表, 不在后台线程改动适配器正在显示的列表
								if(StringUtil.isNotBlank(datalistStr)){
									dataList = JsonUtil.stringToMapList(datalistStr);
									if(dataList==null){
										dataList = new ArrayList<Map<String, Object>>();
									}
								}
							}else if(status!=null && status.equals("0")){
								dataList = new ArrayList<Map<String, Object>>();
								message = (String)mapData.get("message");
								flag = 2;
							}else{
								flag = 3;
							}
						}else{
							flag = 3;
						}
					}else{
						flag = 3;
					}
				
				}
				
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if( result == 1 ){
				// The adapter's public list is swapped here on the UI thread, not in doTask, and
				// notifyDataSetChanged then redraws it.
				radarSearchAdapter.dataList = dataList;
				radarSearchAdapter.notifyDataSetChanged();
			}else if(result == 2){
				radarSearchAdapter.dataList = dataList;
				radarSearchAdapter.notifyDataSetChanged();
				Toast.makeText(activity, message,Toast.LENGTH_SHORT).show();
			}else if(result == 3){
				// The dialog's button only closes it. Polling continues, so each failed cycle can
				// open another dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
		
							}
						}).show();
			}
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Launches one search every five seconds without waiting for the previous one, so slow replies
	 * can overlap. isRun is tested before each launch.
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (isRun) {
				try {
					new searchAsyncTask(RadarSearchResultListActivity.this).execute();
					Log.e("RadarSearchResultListActivity","searchAsyncTask");
					// The sleep sets the polling period. Any exception, including an interrupted
					// sleep, is caught inside the loop, so the loop keeps running.
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}
	}

}
