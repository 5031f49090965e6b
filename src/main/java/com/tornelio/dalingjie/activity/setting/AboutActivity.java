/*
 * Shows the app's version name and links to feedback, the terms page and a version check.
 * checkVersion runs an AsyncTask that reads the server's version info as an array of [code, url,
 * description], compares the code with the installed version code and returns [status, code, url,
 * description]. onPostExecute reports the result; choosing to download starts a plain thread that
 * downloads and installs the APK with a horizontal progress bar. When the download ends, the
 * thread posts DOWM_INSTALL_APK to mHandler, which closes that bar and reports a failure. The
 * progress field is shared by the check spinner and the download bar.
 */
package com.tornelio.dalingjie.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.login.AgreementActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.util.CommonUtil;
import com.tornelio.dalingjie.util.ProcedureVersionUpdateUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.view.TextURLView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/******
 * 
 * 关于大领结的信息
 * **/
public class AboutActivity extends BaseFragmentActivity {

	private TextView tvVersionNumner; // 当前版本名称

	private TextURLView mTextViewURL;

	private TitleBarView mTitleBarView;

	private RelativeLayout rlFeedback;// 意见反馈

	private RelativeLayout rlUpdataVersion;// 版本更新

	/**
	 * Holds the check spinner first and then, once a download starts, the download bar; mHandler
	 * dismisses whichever is current.
	 */
	private ProgressDialog progress;

	/**
	 * The message code the download thread sends to mHandler.
	 */
	private final int DOWM_INSTALL_APK = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_about);
		findViews();
		setViews();
		setListeners();

	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rlUpdataVersion = (RelativeLayout) findViewById(R.id.rl_update_versior);
		tvVersionNumner = (TextView) findViewById(R.id.versioNumner);
		// Shows the installed version name after the app name.
		tvVersionNumner.setText("大领结  " + CommonUtil.getCurrentVersionName(this));
		mTextViewURL = (TextURLView) findViewById(R.id.tv_url);
		mTextViewURL.setText("使用条款跟隐私");
		// 使用条款跟隐私
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("关于大领结");
	}

	@Override
	protected void setListeners() {
		// 返回
		mTitleBarView.getTitleLeft().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		rlFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this,
						FeedBackActivity.class));
			}
		});

		// 版本更新
		rlUpdataVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});

		mTextViewURL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this,
						AgreementActivity.class));
			}
		});
	}

	private void checkVersion() {
		AsyncTask<String, String[], String[]> asyncTask = new AsyncTask<String, String[], String[]>() {

			@Override
			protected void onPreExecute() {
				// The spinner is cancelable, so the back key closes it, but the task keeps running
				// and onPostExecute still shows the outcome.
				progress = ProgressDialog.show(AboutActivity.this,
						"系统提示", "正在检查，请稍后...", false, true);
			}

			@Override
			protected String[] doInBackground(String... params) {
				String status;
				String downUrl = null;
				// Stays 1 when the server gives no result; the same 1 is passed to String2Int as
				// its second argument.
				int serverVersionCode = 1;
				String description = null;
				String[] result = ProcedureVersionUpdateUtil
						.getServerVersion(Configuration.HOST_URL + Configuration.PROCEDURE_UPDATE_URL);
				// A null result gives status "error", and the returned array becomes ["error",
				// "1", null, null].
				if (result == null) {
					status = "error";
				} else {
					serverVersionCode = StringUtil.String2Int(result[0], 1);
					downUrl = result[1];
					description = result[2];
					int localVersionCode = Configuration.versionCode;
					// Compares against the installed code, for example server 12 and installed 11
					// give "update", while an equal or lower server code gives "donotUpdate".
					if (serverVersionCode > CommonUtil
							.getCurrentVersionCode(AboutActivity.this)) {
						status = "update";
					} else {
						status = "donotUpdate";
					}
				}

				// The index order is fixed: 0 is the status, 1 the server code as text, 2 the
				// download url and 3 the description; both onPostExecute and the download thread
				// read these positions.
				String values[] = { status,
						serverVersionCode + "", downUrl,
						description };
				return values;
			}

			@Override
			protected void onPostExecute(final String[] values) {
				if (progress != null) {
					progress.dismiss();
				}
				final String status = values[0];
				final String description = values[3];

				if ("error".equals(status)) {
					Toast.makeText(AboutActivity.this, "获取服务器版本失败！",
							Toast.LENGTH_SHORT).show();

				} else if ("donotUpdate".equals(status)) {
					new AlertDialog.Builder(AboutActivity.this)
							.setTitle("系统提示")
							.setMessage("已是最新版本！")
							.setPositiveButton("确定", null).show();
				} else if ("update".equals(status)) {
					new AlertDialog.Builder(AboutActivity.this)
							.setTitle("系统提示")
							.setMessage(description)
							.setPositiveButton("下载",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Replaces the spinner reference with a non-cancelable
											// horizontal bar, which is then passed to
											// downAndInstallApk.
											progress = new ProgressDialog(
													AboutActivity.this);
											progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条的形式 
											progress.setTitle("提示");//设置ProgressDialog 标题 
											progress.setMessage("正在下载新版本，请稍后...");//设置ProgressDialog提示信息 
											progress.setIndeterminate(false);//设置ProgressDialog 的进度条是否不明确 
											progress.setCancelable(false);//设置ProgressDialog 是否可以按退回按键取消 
											progress.show();

											// The download runs on its own thread; because
											// mHandler is created with the activity, handleMessage
											// runs on the activity's main thread.
											new Thread() {
												@Override
												public void run() {
													boolean success = ProcedureVersionUpdateUtil
															.downAndInstallApk(
																	AboutActivity.this,
																	values[2],
																	values[1],
																	progress);

													Message msg = mHandler
															.obtainMessage(DOWM_INSTALL_APK);
													// The boolean is boxed into msg.obj and unboxed
													// again in handleMessage.
													msg.obj = success;
													msg.sendToTarget();
												}
											}.start();

										}
									}).setNegativeButton("放弃", null).show();
				}
			}
		};
		asyncTask.execute();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWM_INSTALL_APK:
				boolean isDownloadSuccess = (Boolean) msg.obj;
				// Closes the download bar whether the download succeeded or not.
				if (progress != null)
					progress.dismiss();
				// Only a failure shows a message here; a successful download shows nothing in this
				// handler.
				if (!isDownloadSuccess) {
					Toast.makeText(AboutActivity.this, "新版本下载失败!",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
