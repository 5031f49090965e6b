/*
 * Hosts three tab screens as embedded activities inside one container, switched by a bottom grid
 * whose labels and classes come from Configuration. Creating the activity records a launch flag,
 * builds the grid, schedules a switch to tab 0 after 100 ms and starts a background version check
 * that may offer a download. The static mCurTab guards against restarting the tab already shown.
 * The back key must be pressed twice within 3.5 seconds to exit. Every resume runs a task that
 * posts the current card id to three leave endpoints.
 */
package com.tornelio.dalingjie.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.GridViewAdapter;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.CommonUtil;
import com.tornelio.dalingjie.util.FileUtils;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.ProcedureVersionUpdateUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;

import java.util.Map;

public class MainActivity extends ActivityGroup {

	public static final String TAG = "MainActivity";
	private LinearLayout container;

	/**
	 * Static, so the grid and its adapter are shared across instances and replaced each time
	 * setUpViews runs.
	 */
	public static GridView mBottomGridView;// 底部GridView对象
	public static GridViewAdapter mBottomGridViewAdapter;// 底部GridViewAdapter对象
	/**
	 * Milliseconds the first back press stays armed for a second press.
	 */
	private static final int DELAYTIME_EXIT = 3500;
	private boolean mIsPrepareToExit;
	private static final int INIT_EVENT = 0x100;
	/**
	 * Index of the displayed tab; -1 means none, so the first switchActivity(0) is not skipped as
	 * a repeat.
	 */
	public static int mCurTab;

	private ProgressDialog progress;
	private Handler mHandler;

	/**
	 * Message code the download thread posts to mHandler.
	 */
	private final int DOWM_INSTALL_APK = 0x1;
	/**
	 * Set on the background thread from the server's third value and shown as the update dialog's
	 * text.
	 */
	String description = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		PreferenceUtil.putBoolean(this, "frist_launch", true);
		setUpViews();
		checkVersion();
	}

	private void setUpViews() {
		container = (LinearLayout) findViewById(R.id.Container);

		// 右下底部tab栏
		mBottomGridView = (GridView) findViewById(R.id.bottom_tab);
		mBottomGridViewAdapter = new GridViewAdapter(this);
		mBottomGridView.setAdapter(mBottomGridViewAdapter);
		mBottomGridView.setVerticalSpacing(0);
		mBottomGridView.setHorizontalSpacing(0);
		// One column per tab label; three labels give three columns.
		mBottomGridView.setNumColumns(Configuration.mTextViewArray.length);
		mBottomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switchActivity(position);
			}

		});

		// 延迟切换到第一个标签页
		Handler initHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT_EVENT:
					switchActivity(0);
					break;
				}
			}
		};

		// Resetting before the delayed message lets the first switch to tab 0 proceed even if a
		// previous instance left mCurTab at 0.
		mCurTab = -1;
		initHandler.sendEmptyMessageDelayed(INIT_EVENT, 100);

	}

	// 填充下面导航栏内容的区域
	private void switchActivity(int id) {

		// Selecting the tab already shown does nothing, so its activity is not restarted.
		if (mCurTab != id) {
			mCurTab = id;
			container.removeAllViews();
			Intent intent = new Intent(MainActivity.this, Configuration.mClassViewArray[id]);
			mBottomGridViewAdapter.setSelected(id);
			// The local activity manager keys each embedded activity by this string, for example
			// "0 subactivity" for the first tab.
			Window subActivity = getLocalActivityManager()
					.startActivity(String.valueOf(id) + " subactivity", intent);
			container.addView(subActivity.getDecorView());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On tab 1 with a sliding menu present, back closes an open menu instead of prompting to
		// exit; the event is consumed either way.
		if (mCurTab == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
			// 控制选项卡中的第二个列表页出现左侧菜单
			if (MSYApplication.getInstance().getSlidingMenu() != null) {

				if (MSYApplication.getInstance().getSlidingMenu().isMenuShowing()) {
					MSYApplication.getInstance().getSlidingMenu().showContent();
				} else {
					if (((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)) {
						onKeyBack();
					}
				}
				return true;
			} else {
				if (((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)) {
					onKeyBack();
					return true;
				}
			}
		}

		// Only the down action triggers the exit logic, so one key press is counted once.
		if (((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)) {
			onKeyBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first press arms the flag and shows a toast; a second press while armed finishes the
	 * activity; the delayed runnable disarms it after 3500 ms.
	 */
	private void onKeyBack() {

		if (mIsPrepareToExit) {
			mIsPrepareToExit = false;
			finish();
		} else {
			mIsPrepareToExit = true;
			Toast.makeText(MainActivity.this, "再按一次返回键退出应用", Toast.LENGTH_LONG).show();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsPrepareToExit = false;
				}
			}, DELAYTIME_EXIT);
		}
	}

	private void checkVersion() {
		// The result array holds status, server version code and download URL. Status is "error"
		// when no server reply arrives, "donotUpdate" when the server code is at or below the
		// installed one, and "update" otherwise. For example, server "5" with installed code 4
		// gives "update".
		AsyncTask<String, String[], String[]> checkVersionAsyncTask = new AsyncTask<String, String[], String[]>() {

			@Override
			protected String[] doInBackground(String... params) {
				String url = null;
				int versionCode = 1;
				String updateStatu = null;
				String[] checkVersionResult = ProcedureVersionUpdateUtil
						.getServerVersion(Configuration.HOST_URL + Configuration.PROCEDURE_UPDATE_URL);
				if (null == checkVersionResult) {
					updateStatu = "error";
				} else {

					// A code that cannot be parsed falls back to 1.
					versionCode = StringUtil.String2Int(checkVersionResult[0], 1);// 服务器的版本号
					url = checkVersionResult[1];
					description = checkVersionResult[2];

					// 判断是否需要更新
					String currentVersionCode = String.valueOf(Configuration.versionCode);
					currentVersionCode = String.valueOf(CommonUtil.getCurrentVersionCode(MainActivity.this));
					if (versionCode <= CommonUtil.getCurrentVersionCode(MainActivity.this)) {

						updateStatu = "donotUpdate";

					} else {

						// 当前版本小于服务器版本,提示更新
						updateStatu = "update";
					}

				}
				String[] result = { updateStatu, String.valueOf(versionCode), url };
				return result;
			}

			@Override
			protected void onPostExecute(final String[] info) {
				// progress is null on the first check, since it is only created when a download
				// starts.
				if (progress != null) {
					progress.dismiss();
				}

				String updateStatu = info[0];
				if ("update".equals(updateStatu)) {
					new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("系统提示")
							.setMessage(description).setPositiveButton("下载", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									progress = new ProgressDialog(MainActivity.this);
									progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									progress.setTitle("提示");
									progress.setMessage("正在下载新版本，请稍后...");
									progress.setIndeterminate(false);
									progress.setCancelable(false);
									progress.show();
									// The download runs off the UI thread, and its Boolean outcome
									// returns through mHandler so the dialog and toast are handled
									// on the UI thread.
									new Thread() {

										public void run() {
											// info[2] is the download URL and info[1] the server
											// version code as text.
											boolean isDownloadSuccess = ProcedureVersionUpdateUtil.downAndInstallApk(
													MainActivity.this, info[2], info[1], progress);

											Message msg = mHandler.obtainMessage(DOWM_INSTALL_APK);
											msg.obj = isDownloadSuccess;
											msg.sendToTarget();
										}
									}.start();
								}
							}).show();

				}

			}

		};
		checkVersionAsyncTask.execute();
	}

	{
		// Created in an instance initializer, so it binds to the constructing thread's looper and
		// exists before any download thread posts to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWM_INSTALL_APK:
					boolean isDownloadSuccess = (Boolean) msg.obj;
					if (progress != null) {
						progress.dismiss();
					}
					if (!isDownloadSuccess) {
						Toast.makeText(MainActivity.this, "新版本下载失败!", Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * Runs after onCreate and on every return to the foreground, so the leave requests repeat each
	 * time.
	 */
	public void onResume() {
		super.onResume();

		new quitExchangeAsyncTask(this).execute();
	}

	/**
	 * doTask posts the card id to the quitOnetoone, quitGroup and quitRadar endpoints in that
	 * order. If the radar reply's JSON status is "1", quitGroup is posted again. The task returns
	 * 1 in every case.
	 */
	private class quitExchangeAsyncTask extends ProgressAsyncTask {

		String message = null;

		public quitExchangeAsyncTask(Activity activity) {
			super(activity, 0);
		}

		@Override
		protected int doTask() {

			String url = Configuration.SERVER_URL + "Card/quitOnetoone";

			RequestParams quitExchange_params = new RequestParams();

			quitExchange_params.put("card_id", MSYApplication.getInstance().getCardId());

			String quitData = NetworkUtil.postHttpContentStr(url, quitExchange_params.toByte());
			Log.e("quitExchangeAsyncTaskt quitOnetoone_url ", quitData);

			url = Configuration.SERVER_URL + "Card/quitGroup";
			quitData = NetworkUtil.postHttpContentStr(url, quitExchange_params.toByte());
			Log.e("quitExchangeAsyncTaskt quitGroup_url", quitData);

			url = Configuration.SERVER_URL + "Card/quitRadar";
			quitData = NetworkUtil.postHttpContentStr(url, quitExchange_params.toByte());
			Log.e("quitExchangeAsyncTaskt", quitData);
			if (StringUtil.isNotBlank(quitData)) {
				Map mapQuitOnetoone = JsonUtil.jsonStrToMap(quitData);
				if (mapQuitOnetoone != null) {
					// Concatenating with "" turns a missing status into the text "null", so only
					// an actual "1" passes.
					String quitOnetoone_stutas = mapQuitOnetoone.get("status") + "";
					if (quitOnetoone_stutas != null && quitOnetoone_stutas.equals("1")) {

						url = Configuration.SERVER_URL + "Card/quitGroup";
						quitData = NetworkUtil.postHttpContentStr(url, quitExchange_params.toByte());
						Log.e("quitExchangeAsyncTaskt", quitData);

					}

				}

			}

			// Records the last reply received, which is the radar reply or the repeated group
			// reply.
			FileUtils.saveLogFile("主界面 退出雷达，返回数据：" + quitData);

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

	}
}
