/*
 * Shows a text box for user feedback and sends it to the server when the title bar's right-hand
 * button is pressed. onCreate sets the layout, then runs findViews, setViews and setListeners in
 * that order, because the later two use the fields findViews fills. A click on the button starts
 * SubmitFeedbackDataAsyncTask with the typed text. The task's result code then decides between a
 * success toast that closes the screen and an alert dialog.
 */
package com.tornelio.dalingjie.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;

public class FeedBackActivity extends BaseFragmentActivity {
	private TitleBarView mTitleBarView;
	private EditText requestMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		requestMessage = (EditText) findViewById(R.id.request_message);
	}

	@Override
	protected void setViews() {
		// 标题栏样式
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("意见反馈");
		// The title bar's search view is reused as the submit button, so it is forced visible and
		// relabelled.
		mTitleBarView.getTitleSearch().setVisibility(View.VISIBLE);
		mTitleBarView.getTitleSearch().setText("提交");
	}

	@Override
	protected void setListeners() {
		// 标题栏
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.getTitleSearch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so the task gets whatever is in the box at that
				// moment.
				String content = requestMessage.getText().toString();
				// Blank input is rejected here, so the task never posts empty feedback.
				if (StringUtil.isBlank(content)) {
					Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					new SubmitFeedbackDataAsyncTask(FeedBackActivity.this,
							content).execute();
				}
			}

		});

	}

	private class SubmitFeedbackDataAsyncTask extends ProgressAsyncTask {
		private String content;

		public SubmitFeedbackDataAsyncTask(Activity activity, String content) {

			super(activity);
			this.content = content;
		}

		@Override
		protected int doTask() {
			// The value 3 stays when the server gives no response; 1 means status "1" and 2 means
			// status "0".
			int resultCode = 3;
			super.setProgressDlgMessage("提交反馈数据...");

			String serverurl = "http://interface.service.example/Service/Card/addFeedback";
			RequestParams params = new RequestParams();
			// The feedback is linked to the card id held by the application object.
			params.put("circle_id", MSYApplication.getInstance().getCardId());
			params.put("title", "");
			params.put("content", content);

			String data = NetworkUtil.postHttpContentStr(serverurl,
					params.toByte());
			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);
				// The string concatenation turns a missing status into the text "null". That text
				// matches neither check, so resultCode stays 3.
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
			// Only 1 counts as success; codes 2 and 3 both fall through to the same alert.
			if (result == 1) {
				Toast.makeText(super.activity, "反馈成功", Toast.LENGTH_SHORT).show();
				FeedBackActivity.this.finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						super.activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							// The empty handler means the button only dismisses the dialog and
							// leaves the screen open, so the user can retry.
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
			}
			super.onPostExecute(result);
		}

	}
}
