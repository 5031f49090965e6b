/*
 * Shows a recommended circle passed in as a serializable RecommendItem under "item". initData
 * fills the title, creator name, introduction and tags from its mapData, and taps open the member
 * list, the topic or activity list, or apply to join. Applying runs joinCircleDataAsyncTask, which
 * posts the circle id and a card id and maps the JSON reply to a result code. It reports that code
 * as a toast plus a relabelled button, or as an alert dialog. onCreate must fetch the item before
 * initData and run findViews first, since the later steps use both the views and the item.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.tornelio.dalingjie.widget.view.DynamicAddTagLinearlayout;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CoterieDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TitleBarView mTitleBarView;
	private TextView createCircleName;
	private ImageView circleHeadIcon;
	private TextView circleTitle, circleContent;
	private RecommendItem reCommendItem;
	private Button circleApplyBtn;
	private DynamicAddTagLinearlayout tagLayout;
	private LinearLayout recommendCircleMember, recommendCircleTopic,
			recommendCircleActivity;
	/**
	 * Default tags, shown only when the item has no keyword; otherwise initData replaces them with
	 * the item's own keywords.
	 */
	private List<String> tagValues = new ArrayList<String>(Arrays.asList("理念",
			"活动", "学习", "朋友"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_circle);
		// The launching Intent must carry extras with a RecommendItem under "item"; initData reads
		// its mapData, and every navigation and the join request reuse the same object.
		reCommendItem = (RecommendItem) this.getIntent().getExtras()
				.getSerializable("item");
		findViews();
		setViews();
		// Runs after findViews so the text views and tag layout it fills already exist.
		initData();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		recommendCircleMember = (LinearLayout) findViewById(R.id.recommend_circle_member);
		recommendCircleTopic = (LinearLayout) findViewById(R.id.recommend_circle_topic);
		recommendCircleActivity = (LinearLayout) findViewById(R.id.recommend_circle_activity);
		circleHeadIcon = (ImageView) findViewById(R.id.recommend_circle_avatar);
		circleTitle = (TextView) findViewById(R.id.recommend_circle_title);
		createCircleName = (TextView) findViewById(R.id.create_circle_name);
		circleContent = (TextView) findViewById(R.id.recommend_circle_contain);
		circleApplyBtn = (Button) findViewById(R.id.recommend_circle_apply_button);
		tagLayout = (DynamicAddTagLinearlayout) findViewById(R.id.recommend_circle_tags);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("圈子详情");
	}

	private void initData() {
		// A missing keyword is blank.
		String keyword=reCommendItem.mapData.get("keyword") == null ? "" : reCommendItem.mapData.get("keyword") + "";
		if (StringUtil.isNotBlank(keyword)){
			// Clearing first drops the defaults so only the item's keywords show, e.g.
			// "hiking,music" yields exactly two tags.
			tagValues.clear();
			String[] key = StringUtil.splitString(keyword, ",");
			for (String value : key) {
				tagValues.add(value);
			}	
		}
		circleTitle.setText(reCommendItem.mapData.get("title") + "");
		createCircleName.setText(reCommendItem.mapData.get("name") + "");
		circleContent.setText(reCommendItem.mapData.get("introduction") + "");
		tagLayout.setListValues(tagValues);
	}

	@Override
	protected void setListeners() {
		recommendCircleMember.setOnClickListener(this);
		recommendCircleTopic.setOnClickListener(this);
		recommendCircleActivity.setOnClickListener(this);
		circleApplyBtn.setOnClickListener(this);
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CoterieDetailActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The member, topic and activity screens all receive the same item; topics and activities
		// share one screen, told apart by the isTopic flag.
		switch (v.getId()) {
		case R.id.recommend_circle_member:
			intent = new Intent(CoterieDetailActivity.this,
					CricleMemberActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", reCommendItem);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.recommend_circle_topic:
			intent = new Intent(CoterieDetailActivity.this,
					TopicAndActivityActivity.class);
			bundle = new Bundle();
			bundle.putBoolean("isTopic", true);
			bundle.putSerializable("item", reCommendItem);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.recommend_circle_activity:
			intent = new Intent(CoterieDetailActivity.this,
					TopicAndActivityActivity.class);
			bundle = new Bundle();
			bundle.putBoolean("isTopic", false);
			bundle.putSerializable("item", reCommendItem);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.recommend_circle_apply_button:
			// Each tap starts a fresh task, since an AsyncTask instance can be executed only once.
			new joinCircleDataAsyncTask(this).execute();
			break;
		}
	}

	/**
	 * Sends the join request through ProgressAsyncTask: doTask produces a result code, and
	 * onPostExecute turns that code into a toast or a dialog.
	 */
	private class joinCircleDataAsyncTask extends ProgressAsyncTask {
		/**
		 * Set only when the server rejects the request, and read by onPostExecute for code 2.
		 */
		String message = null;

		public joinCircleDataAsyncTask(Activity activity) {
			super(activity);
		}

		// 1: applied, 2: server returned an error message, 3: no response
		@Override
		protected int doTask() {
			super.setProgressDlgMessage("加入圈子...");
			String url = "http://api.example/Service//Card/applyJoinCircle";
			RequestParams params = new RequestParams();
			params.put("circle_id", reCommendItem.id);
			// The isDebug flag swaps the signed-in user's card id for a fixed one.
			if (isDebug) {
				params.put("card_id", "10010");
			} else {
				params.put("card_id", MSYApplication.getInstance().getCardId());
			}
			String responseData = NetworkUtil.postHttpContentStr(url,
					params.toByte());
			int res = 0;
			// A null or blank response counts as a network failure, code 3.
			if (StringUtil.isNotBlank(responseData)) {
				Map mapData = JsonUtil.jsonStrToMap(responseData);
				// Concatenating with "" lets both a numeric 1 and a string "1" match below; a
				// missing status becomes "null" and falls to code 2.
				String status = mapData.get("status") + "";

				if (status != null && status.equals("1")) {
					res = 1;
				} else {
					message = (String) mapData.get("message");
					res = 2;
				}
			} else {
				res = 3;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(activity, "申请成功", Toast.LENGTH_SHORT).show();
				// The button label changes so the user sees the request was sent.
				circleApplyBtn.setText("已申请");
			} else if (result == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog closes itself when the button is pressed; the handler
								// adds nothing.
								return;
							}
						}).show();
			} else if (result == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).show();
			}
			super.onPostExecute(result);
		}
	};
}
