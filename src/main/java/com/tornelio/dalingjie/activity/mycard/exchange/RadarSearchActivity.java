/*
 * Runs a radar search for nearby cards: while the screen is open it tracks the device's location,
 * and every five seconds it posts the user's card id with the latest coordinates to the radar
 * search service. A background thread launches searchAsyncTask on each tick. The first successful
 * reply stops the loop and opens RadarSearchResultListActivity with the returned list and
 * coordinates. The thread, the tasks and the exit paths all share the isRun flag as their switch;
 * leaving clears it and sends a quit request whose completion closes the screen.
 */
package com.tornelio.dalingjie.activity.mycard.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tornelio.dalingjie.util.FileUtils;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;

public class RadarSearchActivity extends BaseFragmentActivity implements
		LocationListener {
	private TitleBarView mTitleBarView;
	private RelativeLayout radarHeadLayout = null;
	/**
	 * Used both as the location scan interval and as the pause between search requests, in
	 * milliseconds.
	 */
	private static final int RUN_TIME = 5000;
	/**
	 * Cleared by onStop, by both exit paths and by the first successful search; once it is false
	 * the thread leaves its loop and pending search tasks do nothing.
	 */
	private boolean isRun = true;
	/**
	 * Set from the latest GPS or network fix; still null until such a fix arrives, and sent as
	 * they are with each search.
	 */
	private String longitudeStr;
	private String latitudeStr;
	private LocationClient mLocationClient;
	private ImageView imgHeadIcon;
	private TextView searchInfo;
	
	/**
	 * Next dot step to schedule, cycling from 1 to 4; it is static, so every instance of this
	 * screen shares it.
	 */
	private static int TIMER_INDEX = 1;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// From 1, 2 or 3 the step becomes 2, 3 or 4; from 4 it resets to 0 and then increments
			// to 1, so the rescheduled messages run what=1,2,3,4,1,... and the caption cycles
			// through two to five dots.
			if(TIMER_INDEX == 4){
				TIMER_INDEX = 0;
			}
			TIMER_INDEX ++;
			if(msg.what == 1){
				searchInfo.setText("..");
			}else if(msg.what == 2){
				searchInfo.setText("...");
			}else if(msg.what == 3){
				searchInfo.setText("....");
			}else if(msg.what == 4){
				searchInfo.setText(".....");
			}
			Message message = new Message();
			message.what = TIMER_INDEX;
			// The handler reschedules itself every second, so the loop ends only when onDestroy
			// removes the pending messages.
			mHandler.sendMessageDelayed(message, 1000);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar_search);
		findViews();
		setViews();
		setListeners();
		initLocation();
		// 启动后台处理搜索任务
		new Thread(new ThreadShow()).start();
		// 定时更新最上面的点点点文字显示
		Message message = new Message();
		message.what = TIMER_INDEX;
		mHandler.sendMessageDelayed(message, 1000);
	}

	@Override
	protected void onStop() {
		// Stops location updates and clears isRun; the one search the thread still launches after
		// its current sleep sees the flag and makes no request.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		isRun = false;
		super.onStop();
	}

	private void initLocation() {
		// Reuses the application-wide LocationClient and registers this activity with the
		// application as its listener, so fixes arrive through onLocationChanged.
		mLocationClient = ((MSYApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");
		option.setScanSpan(RUN_TIME);
		option.setIsNeedAddress(true);// 获得地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		((MSYApplication) getApplication()).setLocationListener(this);
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		radarHeadLayout = (RelativeLayout) findViewById(R.id.radar_head_layout);
		imgHeadIcon = (ImageView) findViewById(R.id.img_head_icon);
		searchInfo = (TextView) findViewById(R.id.tv_search_info);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("雷达搜索");
		DisplayImageOptions headIconOpt = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.getInstance()
				.displayImage(
						"http://api.cardservice.example/"
								+ MSYApplication.getInstance().getMyIconUrl(),
						imgHeadIcon, headIconOpt);
		radarHeadLayout.setBackgroundResource(R.drawable.search_radar);
		// 通过AnimationDrawable来获取其背景
		AnimationDrawable animaition = (AnimationDrawable) radarHeadLayout
				.getBackground();
		// 设置是否只播放一次,false为循环播放
		animaition.setOneShot(false);
		// 开始播放动画
		animaition.start();
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both exits stop the search and send the quit request; the screen closes
						// only when that task finishes, whatever the reply.
						isRun = false;
						FileUtils
								.saveLogFile("RadarSearchActivity 雷达 搜索界面  getTitleLeft");
						new quitRadarAsyncTask(RadarSearchActivity.this)
								.execute();
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isRun = false;
			FileUtils
					.saveLogFile("RadarSearchActivity 雷达 搜索界面  getTitleLeft");
			new quitRadarAsyncTask(RadarSearchActivity.this).execute();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null); // 停止点点点文字的定时更新
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(BDLocation location) {
		// Only GPS and network fixes update the coordinates; other result types keep the previous
		// values.
		if (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
			StringBuffer sb = new StringBuffer();
			longitudeStr = (sb.append(location.getLongitude())).toString();
			sb = new StringBuffer();
			latitudeStr = (sb.append(location.getLatitude())).toString();
		}
	}

	// 后台处理搜索任务
	class ThreadShow implements Runnable {
		public void run() {
			// Each pass sleeps RUN_TIME and then launches a search; an exception from either is
			// printed and the loop carries on while isRun holds.
			while (isRun) {
				try {
					Thread.sleep(RUN_TIME);
					// 异步请求后台数据
					new searchAsyncTask(RadarSearchActivity.this).execute();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}

	}

	/**
	 * Turns the search reply into a code for onPostExecute: 1 on success or when searching had
	 * already stopped, 2 for a status "0" reply and its message, 3 for an empty, unparseable or
	 * unknown-status reply.
	 */
	private class searchAsyncTask extends ProgressAsyncTask {
		String message = null;
		String datalist = null;

		public searchAsyncTask(final Activity activity) {
			super(activity, 0);
		}

		@Override
		protected int doTask() {
			int flag = 1;

			if (isRun) {
				String url = "https://api.cardservice.example/Service/card/radarSearch";
				RequestParams params = new RequestParams();
				params.put("card_id", MSYApplication.getInstance().getCardId());
				params.put("longitude", longitudeStr);
				params.put("latitude", latitudeStr);
				String data = NetworkUtil.postHttpContentStr(url,
						params.toByte());
				// If the search was stopped while the request was running, the server is told to
				// quit radar mode; flag stays 1, but onPostExecute ignores it because isRun is
				// false.
				if (!isRun) {
					new quitRadarAsyncTask(activity)
							.execute();
				} else {
					Log.e("RadarSearchActivity", "searchAsyncTask "
							+ MSYApplication.getInstance().getCardId());
					if (StringUtil.isNotBlank(data)) {
						Map mapData = JsonUtil.jsonStrToMap(data);
						if (mapData != null) {
							// Appending "" turns a missing status into the text "null", which
							// matches neither branch and gives code 3.
							String status = mapData.get("status") + "";
							if (status != null && status.equals("1")) {
								datalist = mapData.get("datalist") + "";
							} else if (status != null && status.equals("0")) {
								message = (String) mapData.get("message");
								flag = 2;
							} else {
								flag = 3;
							}
						} else {
							flag = 3;
						}
					} else {
						flag = 3;
					}
				}
			}

			return flag;
		}

		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1: // 返回成功
				// The isRun check lets only the first successful reply open the result list;
				// clearing it stops the thread and makes any later replies do nothing.
				if (isRun) {
					isRun = false;
					Intent intent = new Intent(activity,
							RadarSearchResultListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("datalist", datalist);
					bundle.putString("longitude",longitudeStr);
					bundle.putString("latitude",latitudeStr);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}

				break;
			case 2: // 返回错误
				break;
			case 3: // 网络错误

				// Network or format errors only show a dismissible alert, and the search loop
				// keeps running.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！" + "");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}

	// 退出雷达搜索
	private class quitRadarAsyncTask extends ProgressAsyncTask {
		String message = null;

		public quitRadarAsyncTask(final Activity activity) {
			super(activity, 0);

		}

		/**
		 * Posts the card id to the quit-radar endpoint and logs the raw reply; the 1/2/3 code is
		 * worked out as in the search task, but onPostExecute does not look at it.
		 */
		@Override
		protected int doTask() {
			int flag = 1;
			String url = "http://api.cardservice.example/Service/Card/quitRadar";

			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			String data = NetworkUtil.postHttpContentStr(url, params.toByte());

			FileUtils.saveLogFile("RadarSearchActivity 雷达 搜索界面  " + data);
			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);
				if (mapData != null) {
					String status = mapData.get("status") + "";
					if (status != null && status.equals("1")) {
						FileUtils.saveLogFile("RadarSearchActivity 成功退出雷达");
					} else if (status != null && status.equals("0")) {
						message = (String) mapData.get("message");
						flag = 2;
					} else {
						flag = 3;
					}

				} else {
					flag = 3;
				}
			} else {
				flag = 3;
			}
			return flag;
		}

		protected void onPostExecute(Integer result) {
			// 无论退出结果如何都关闭界面
			finish();
			super.onPostExecute(result);
		}
	}

}
