/*
 * Lists the members of the circle passed in as "item". onCreate reads the extra, builds the list
 * with a header view and an adapter bound to an empty list, then starts a task that posts the
 * circle and card ids to the member endpoint. On status "1" the task parses "datalist" into a list
 * of maps and hands it to the adapter. Otherwise it shows the server's message, or a network-error
 * dialog when the reply is blank.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.ManageMemberListViewAdapter;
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

//管理成员下面的列表
public class ManageMemberActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private RecommendItem reCommendItem;
	
	private CustomListView mCustomListView;
	
	private TitleBarView mTitleBarView;
	
	private ManageMemberListViewAdapter mMemberAdapter;
	
	/**
	 * Given to the adapter at setup and never filled: the task hands the adapter its own parsed
	 * list instead.
	 */
	private List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();//圈子成员列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		if (getIntent().getExtras() != null) {
			reCommendItem = (RecommendItem) getIntent().getExtras().getSerializable("item");
		}
		findViews();
		setViews();
		setListeners();
		// Started last, so mMemberAdapter already exists when onPostExecute assigns to it.
		new getMemberDataAsyncTask(this).execute();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mCustomListView = (CustomListView)findViewById(R.id.listview);
		// The header is added here, before setViews attaches the adapter.
		View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_manage_member, null);
		mCustomListView.addHeaderView(headView);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("圈子成员");
		mMemberAdapter = new ManageMemberListViewAdapter(this, memberList);
		mCustomListView.setAdapter(mMemberAdapter);
		// Paging and pull-to-refresh are both off, so the whole member list arrives in the single
		// request made from onCreate.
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

	@Override
	public void onClick(View v) {
	}
	
	//获取圈子成员列表
    private class getMemberDataAsyncTask extends ProgressAsyncTask
	{
		String message = null;
		
		/**
		 * Hides the activity's memberList field and holds the parsed rows until onPostExecute
		 * passes them to the adapter.
		 */
		private List<Map<String, Object>> memberList = null;
		
		private String responseStatus = null;
		/**
		 * Stays false when the reply is blank; the return expression then picks 3 without reading
		 * it.
		 */
		boolean	isSuccess = false;

		public getMemberDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("获取成员数据...");
			String url = "http://api.example/Service//Card/lookCircleMember";
			RequestParams params = new RequestParams();
			params.put("circle_id",reCommendItem.id);
			params.put("card_id", MSYApplication.getInstance().getCardId());
			String data = NetworkUtil.postHttpContentStr(url, params.toByte());
			Map<String, Object> mapData = null;
			if (StringUtil.isNotBlank(data)) {
				mapData = JsonUtil.jsonStrToMap(data);

				responseStatus = ""+mapData.get("status");

				if (responseStatus != null && responseStatus.equals("1")) {
					isSuccess = true;
					// The "datalist" value is turned into a string and parsed by JsonUtil into one
					// map per member.
					String dataList = ""+mapData.get("datalist");
					memberList = JsonUtil.stringToMapList(dataList);
				} else {
					isSuccess = false;
					message = (String) mapData.get("message");
				}
				
			}
			// 无返回数据时按网络错误处理
			return StringUtil.isNotBlank(data) ? (isSuccess? 1 : 2) : 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result==1) {
				// Swaps the adapter's list reference rather than copying into it, then
				// notifyDataSetChanged redraws the rows.
				mMemberAdapter.list = memberList;
				mMemberAdapter.notifyDataSetChanged();
			}else if (result==2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
			} else if(result==3)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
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
}
