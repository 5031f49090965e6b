/*
 * Shows the list of topics for one circle and opens a topic's detail screen when a row is tapped.
 * onActivityCreated wires the views, the adapter and the click listener, then starts
 * getDataAsyncTask. The task posts one fixed page request (page 1, 20 items) for the circle named
 * by the host activity's "item" extra and turns each "datalist" entry into a RecommendItem. On
 * success, the fragment's list field and the adapter are pointed at the new list together. On
 * failure, the server's message is shown in a dialog.
 */
package com.tornelio.dalingjie.activity.mycoterie.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycoterie.TopicDetailActivity;
import com.tornelio.dalingjie.adapter.RecommendTopicAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.DisplayUtil;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicFragment extends BaseFragment {
	private CustomListView mCustomListView;
	private RecommendTopicAdapter mTopicAdapter;
	private List<RecommendItem> topicItemList = new ArrayList<RecommendItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: setViews uses the list view found here, and the task is started last
		// so that mTopicAdapter already exists when onPostExecute writes to it.
		findViews();
		setViews();
		setListeners();
		new getDataAsyncTask(getActivity()).execute();
	}

	@Override
	protected void findViews() {
		// Searches the host activity's views rather than the fragment's inflated root, so it
		// returns whichever view in the activity has this id.
		mCustomListView = (CustomListView) getActivity().findViewById(
				R.id.listview);
	}

	@Override
	protected void setViews() {
		// The adapter starts with the empty list; a successful load later replaces this reference
		// in both places.
		mTopicAdapter = new RecommendTopicAdapter(getActivity(), topicItemList);
		mCustomListView.setAdapter(mTopicAdapter);
		// Only one page is ever requested, so load-more stays off.
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setCanRefresh(true);
		mCustomListView.setDividerHeight(DisplayUtil.dipToPixelOffset(8.0F,
				MSYApplication.getInstance().getApplicationContext()));
	}

	@Override
	protected void setListeners() {
		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts one from the clicked position before indexing topicItemList,
						// so position 1 opens the first topic.
						startActivity(new Intent(getActivity(),
								TopicDetailActivity.class).putExtra("item", topicItemList.get(position - 1)));
					}
				});
	}

	/**
	 * Produces 1 when the status is "1" and 2 in every other case, and onPostExecute branches on
	 * these codes.
	 */
	private class getDataAsyncTask extends ProgressAsyncTask {
		String message = null;
		private String responseStatus = null;
		boolean isSuccess = false;
		List<RecommendItem> resultList = new ArrayList<RecommendItem>();// 取到的话题, 成功时在界面线程换入

		public getDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {

			super.setProgressDlgMessage("获取话题数据...");

			String url = "http://api.example/Service//Card/getTopicsOrActivity";
			RequestParams params = new RequestParams();
			// Requires the host activity to have been started with a RecommendItem under the
			// "item" extra, whose id becomes the circle_id parameter.
			params.put("circle_id", ((RecommendItem) activity.getIntent().getSerializableExtra("item")).id);
			params.put("type", "1");
			params.put("pageNumber", "1");
			params.put("pageCount", "20");

			String data = NetworkUtil.postHttpContentStr(url, params.toByte());
			// A blank response skips parsing, leaving isSuccess false and message null, so the
			// task still ends with code 2.
			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);
				// Concatenating with "" turns any value into text, so a numeric 1 and the string
				// "1" both match the check below.
				responseStatus = "" + mapData.get("status");
				if (responseStatus != null && responseStatus.equals("1")) {
					isSuccess = true;
					// The datalist value is turned back into a string and parsed again as a list
					// of maps.
					String dataList = "" + mapData.get("datalist");
					List<Map<String, Object>> topicList = JsonUtil
							.stringToMapList(dataList);
					for (Map<String, Object> map : topicList) {
						RecommendItem item = new RecommendItem();
						// Each item keeps its raw map in mapData, and its id is stored as text, so
						// a JSON id of 42 becomes "42".
						item.id = "" + map.get("id");
						item.mapData = map;
						resultList.add(item);
					}
				} else {
					isSuccess = false;
					message = (String) mapData.get("message");
				}
			}

			int success;
			if (isSuccess) {
				success = 1;
			} else if (!isSuccess) {
				success = 2;
			} else {
				success = 3;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// The references are replaced rather than the list being copied, so the click
				// handler indexes the same list the adapter displays.
				topicItemList = resultList;
				mTopicAdapter.list = topicItemList;
				mTopicAdapter.notifyDataSetChanged();

			} else if (result == 2) {
				// Shows the server's message; the "返回" button only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton(
						"返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
			} else if (result == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton(
						"返回",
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
