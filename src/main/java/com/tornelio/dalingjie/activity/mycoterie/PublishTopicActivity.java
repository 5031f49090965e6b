/*
 * Finds the target circle id, lets the user type a topic, and posts the card id, circle id and
 * content on a background task. On success it shows a toast and closes; on failure it shows an
 * alert with the server message or a network error. The circle id is fixed once in onCreate, and
 * every publish attempt reads it from there.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;

/**
 * 发布话题（CircleActivity 带 "circleData"，圈子话题页的菜单带 "item"）
 */
public class PublishTopicActivity extends BaseFragmentActivity {

	private TitleBarView mTitleBarView;

	private EditText topicEdt;

	// 话题所在圈子的id
	private String circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);
		// When both extras are present, "item" wins.
		if (getIntent().hasExtra("item")) {
			circleId = ((RecommendItem) getIntent().getSerializableExtra("item")).id;
		} else {
			// Reads the "id" field of the circle JSON; string concatenation turns a missing id
			// into "null".
			circleId = "" + JsonUtil.jsonStrToMap(getIntent().getStringExtra("circleData")).get("id");
		}

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		topicEdt = (EditText) findViewById(R.id.publish_topic_edt);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("发布话题");
		// 标题栏的搜索按钮用作“发布”
		mTitleBarView.getTitleSearch().setVisibility(View.VISIBLE);
		mTitleBarView.getTitleSearch().setText("发布");
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.getTitleSearch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so no request is sent.
				String content = topicEdt.getText().toString().trim();
				if (StringUtil.isBlank(content)) {
					Toast.makeText(PublishTopicActivity.this, "请输入话题内容", Toast.LENGTH_SHORT).show();
				} else {
					// Each click starts a new task with the content read at that moment.
					new publishTopicAsyncTask(PublishTopicActivity.this, content).execute();
				}
			}
		});
	}

	private class publishTopicAsyncTask extends ProgressAsyncTask {
		String message = null;
		String content;

		public publishTopicAsyncTask(Activity activity, String content) {
			super(activity);
			this.content = content;
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("正在发布...");
			String url = "http://api.example/Service//Card/publishSubject";
			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			// Taken from the field set in onCreate, so every topic from this screen goes to the
			// same circle.
			params.put("circle_id", circleId);
			params.put("content", content);
			String data = NetworkUtil.postHttpContentStr(url, params.toByte());
			if (StringUtil.isBlank(data)) {
				return 3;
			}
			Map<String, Object> mapData = JsonUtil.jsonStrToMap(data);
			// A string comparison accepts either a numeric 1 or the text "1" as success.
			if ("1".equals(mapData.get("status") + "")) {
				return 1;
			}
			message = (String) mapData.get("message");
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
				// Closing returns to whichever screen opened this one.
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				// Result 2 shows the server message; result 3, from a blank response, shows the
				// fixed network-error text.
				builder.setMessage(result == 2 ? message : "网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			super.onPostExecute(result);
		}
	}
}
