/*
 * Reads the circle's RecommendItem from the "item" extra and shows its members in a list that
 * cannot refresh or load more. onCreate starts a background task at once. The task posts the
 * circle id and the user's card id, and on status 1 replaces the adapter's list with the returned
 * "datalist". Result codes follow the usual pattern: 1 success, 2 server message, 3 empty
 * response. Only 1 changes the list; the others show an alert.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.CricleMemberAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子成员（圈子详情页“成员”进入，带 "item"：该圈子的 RecommendItem）
 */
public class CricleMemberActivity extends BaseFragmentActivity {

	private TitleBarView mTitleBarView;

	private CustomListView mCustomListView;

	private CricleMemberAdapter mMemberAdapter;

	private RecommendItem reCommendItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		// getExtras() is used directly, so this screen must be started with an extras bundle
		// holding "item".
		reCommendItem = (RecommendItem) getIntent().getExtras().getSerializable("item");

		findViews();
		setViews();
		setListeners();
		// Started after setViews because onPostExecute writes into mMemberAdapter, which setViews
		// creates.
		new getMemberDataAsyncTask(this).execute();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mCustomListView = (CustomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("圈子成员");
		// Starts with an empty list, so the screen shows no rows until the task finishes.
		mMemberAdapter = new CricleMemberAdapter(this, new ArrayList<Map<String, Object>>());
		mCustomListView.setAdapter(mMemberAdapter);
		// Refresh and load-more are both off; the whole member list comes from the single request
		// started in onCreate.
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setCanRefresh(false);
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取圈子成员列表
	private class getMemberDataAsyncTask extends ProgressAsyncTask {
		String message = null;
		private List<Map<String, Object>> memberList = null;

		public getMemberDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("获取成员数据...");
			String url = "http://api.example/Service//Card/lookCircleMember";
			RequestParams params = new RequestParams();
			// The circle id comes from the RecommendItem read in onCreate.
			params.put("circle_id", reCommendItem.id);
			params.put("card_id", MSYApplication.getInstance().getCardId());
			String data = NetworkUtil.postHttpContentStr(url, params.toByte());
			if (StringUtil.isBlank(data)) {
				return 3;
			}
			Map<String, Object> mapData = JsonUtil.jsonStrToMap(data);
			// The status is compared as a string so that either a number 1 or the text "1"
			// matches.
			if ("1".equals(mapData.get("status") + "")) {
				// datalist is turned back into text and parsed into a list of row maps.
				memberList = JsonUtil.stringToMapList(mapData.get("datalist") + "");
				return 1;
			}
			message = (String) mapData.get("message");
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// Replaces the adapter's list reference rather than appending, then redraws.
				mMemberAdapter.list = memberList;
				mMemberAdapter.notifyDataSetChanged();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				// Result 2 shows the server text; result 3 shows the fixed network-error text.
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
