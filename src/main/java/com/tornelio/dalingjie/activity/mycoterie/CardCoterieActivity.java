/*
 * Shows three grids of recommended items and fills them from a background task that starts at the
 * end of onCreate, once findViews, setViews and setListeners have built the grids and their
 * adapters. The task posts three requests, of type "1", "2" and "3", to the same endpoint and
 * stores each returned item as JSON by id through one of three DAOs. It stops sending after a
 * reply whose status is not "1". On success, onPostExecute reloads all three lists from the DAOs
 * into the adapters; on failure, it shows the server's message or a network error. Grid taps and
 * title-bar taps open other screens without passing any data.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.CoterieAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.db.RecommandActivityDao;
import com.tornelio.dalingjie.db.RecommandCoterieDao;
import com.tornelio.dalingjie.db.RecommandTopicDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的圈子列表
 */
public class CardCoterieActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private GridView coterieGriView = null;

	private GridView activityGriView = null;

	private GridView topiGriView = null;

	private CoterieAdapter coterieAdapter = null;

	private CoterieAdapter activityAdapter = null;

	private CoterieAdapter topicAdapter = null;

	/**
	 * These lists start empty so the adapters have something to show before the data arrives;
	 * onPostExecute replaces all three.
	 */
	private List<RecommendItem> coterieListItem = new ArrayList<RecommendItem>();
	private List<RecommendItem> activityListItem = new ArrayList<RecommendItem>();
	private List<RecommendItem> topicListItem = new ArrayList<RecommendItem>();

	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_card_coterie);

		findViews();

		setViews();

		setListeners();

		// Runs after setViews, because onPostExecute writes into the adapters that setViews
		// creates.
		new getCoterieDataAsyncTask(this).execute();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		coterieGriView = (GridView) findViewById(R.id.gv_recommend_coterie);
		activityGriView = (GridView) findViewById(R.id.gv_recommend_activity);
		topiGriView = (GridView) findViewById(R.id.gv_recommend_topic);

	}

	@Override
	protected void setViews() {

		// 热门圈子
		coterieAdapter = new CoterieAdapter(this, coterieListItem);
		coterieGriView.setAdapter(coterieAdapter);

		// 热门活动
		activityAdapter = new CoterieAdapter(this, activityListItem);
		activityGriView.setAdapter(activityAdapter);

		// 热门话题
		topicAdapter = new CoterieAdapter(this, topicListItem);
		topiGriView.setAdapter(topicAdapter);

		// title
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);

		mTitleBarView.showSearchTitle(View.GONE);

		mTitleBarView.getTitleSearch().setText("我的圈子");

		mTitleBarView.getSearchEdt().setHint("点击搜索圈子");

	}

	@Override
	protected void setListeners() {

		// 查看
		coterieGriView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every cell in this grid, and in the two grids below, opens one fixed screen; the
				// tapped position and item are not passed.
				startActivity(new Intent(CardCoterieActivity.this,
						RecommendCoterieActivity.class));
			}
		});

		// 查看
		activityGriView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(CardCoterieActivity.this,
						RecommendActivityActivity.class));
			}
		});

		// 查看
		topiGriView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(CardCoterieActivity.this,
						RecommendTopicActivity.class));
			}
		});

		// 跳转我的圈子
		mTitleBarView.getTitleSearch().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(CardCoterieActivity.this,
								MyCoterieActivityActivity.class));
					}
				});

		// 跳转搜索圈子
		mTitleBarView.getSearchEdt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CardCoterieActivity.this,
						SearchCoterieActivity.class));
			}
		});

	}

	/**
	 * Required by View.OnClickListener. It does nothing, and no view here is given this activity
	 * as its listener.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取推荐数据
	 */
	private class getCoterieDataAsyncTask extends ProgressAsyncTask {
		/**
		 * Holds the "message" field of the first reply whose status is not "1"; it stays null
		 * after full success.
		 */
		String message = null;
		private String responseStatus = null;

		/**
		 * The second and third requests run only while this is still true, and it decides between
		 * the final 1 and 2.
		 */
		boolean isSuccess = false;

		public getCoterieDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("获取圈子数据...");

			String myrquestUrl1 = "http://api.example/Service//Card/recommendGet";

			RequestParams params1 = new RequestParams();
			params1.put("type", "1");

			String responseResult1 = NetworkUtil.postHttpContentStr(myrquestUrl1,
					params1.toByte());
			Map<String, Object> mapData1 = null;
			// A blank first reply is taken as a network error (3), and the other two requests are
			// skipped.
			if (StringUtil.isNotBlank(responseResult1)) {
				mapData1 = JsonUtil.jsonStrToMap(responseResult1);
				responseStatus = mapData1.get("status") + "";
				// status is read through + "", so a missing status becomes "null" and counts as a
				// failure.
				if (responseStatus != null && responseStatus.equals("1")) {
					isSuccess = true;
					String recommendData = mapData1.get("recommend") + "";
					List<Map<String, Object>> recommendMaps = JsonUtil
							.stringToMapList(recommendData);

					// Each item is stored as JSON text under its id field. Type "1" items go to
					// the topic DAO, type "2" items to the activity DAO, and type "3" items to the
					// coterie DAO.
					for (Map<String, Object> map : recommendMaps) {
						String id = map.get("id") + "";
						String strData = JsonUtil.mapToJson(map);
						RecommandTopicDao.getInstance(activity)
								.insertRecommandTopicData(id, strData);
					}

				} else {
					isSuccess = false;
					message = (String) mapData1.get("message");
				}
			} else {
				return 3;
			}

			if (isSuccess) {
				RequestParams params2 = new RequestParams();
				params2.put("type", "2");

				String responseResult2 = NetworkUtil.postHttpContentStr(
						myrquestUrl1, params2.toByte());
				Map<String, Object> mapData2 = null;
				// Unlike the first reply, a blank second or third reply leaves isSuccess true, so
				// the next request still runs and the task can still return 1.
				if (StringUtil.isNotBlank(responseResult2)) {
					mapData2 = JsonUtil.jsonStrToMap(responseResult2);
					responseStatus = mapData2.get("status") + "";
					if (responseStatus != null && responseStatus.equals("1")) {
						isSuccess = true;
						String recommendData = mapData2.get("recommend") + "";
						List<Map<String, Object>> recommendMaps = JsonUtil
								.stringToMapList(recommendData);

						for (Map<String, Object> map : recommendMaps) {
							String id = map.get("id") + "";
							String strData = JsonUtil.mapToJson(map);
							RecommandActivityDao.getInstance(activity)
									.insertRecommandActivityData(id,
											strData);
						}

					} else {
						isSuccess = false;
						message = (String) mapData2.get("message");
					}
				}
			}

			// Example: if the statuses read "1" and then "0", the third request is skipped and the
			// task returns 2 with the second reply's message.
			if (isSuccess) {
				RequestParams params3 = new RequestParams();
				params3.put("type", "3");

				String responseResult3 = NetworkUtil.postHttpContentStr(
						myrquestUrl1, params3.toByte());
				Map<String, Object> mapData3 = null;
				if (StringUtil.isNotBlank(responseResult3)) {
					mapData3 = JsonUtil.jsonStrToMap(responseResult3);
					responseStatus = mapData3.get("status") + "";
					if (responseStatus != null && responseStatus.equals("1")) {
						isSuccess = true;
						String recommendData = mapData3.get("recommend") + "";
						List<Map<String, Object>> recommendMaps = JsonUtil
								.stringToMapList(recommendData);

						for (Map<String, Object> map : recommendMaps) {
							String id = map.get("id") + "";
							String strData = JsonUtil.mapToJson(map);
							RecommandCoterieDao.getInstance(activity)
									.insertgetRecommandCoterieData(id,
											strData);
						}

					} else {
						isSuccess = false;
						message = (String) mapData3.get("message");
					}
				}
			}
			// Returns 1 when isSuccess is still true, otherwise 2; 3 comes from the blank first
			// reply above.
			return isSuccess ? 1 : !isSuccess ? 2 : 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {

				// On success, each list is read back from its local DAO rather than taken from the
				// replies. The activity's field and the adapter's list are both pointed at the new
				// list before the redraw.
				coterieListItem = RecommandCoterieDao.getInstance(activity)
						.getRecommandCoterieData();
				coterieAdapter.list = coterieListItem;
				coterieAdapter.notifyDataSetChanged();

				activityListItem = RecommandActivityDao.getInstance(activity)
						.getRecommandActivityData();
				activityAdapter.list = activityListItem;
				activityAdapter.notifyDataSetChanged();

				topicListItem = RecommandTopicDao.getInstance(activity)
						.getRecommandTopicData();
				topicAdapter.list = topicListItem;
				topicAdapter.notifyDataSetChanged();

			} else if (result == 2) {
				// message comes from the failing reply's "message" field.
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
							}
						}).show();
			} else if (result == 3) {
				// Code 3 only comes from a blank first reply.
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
							}
						}).show();
			}
			super.onPostExecute(result);
		}
	}
}
