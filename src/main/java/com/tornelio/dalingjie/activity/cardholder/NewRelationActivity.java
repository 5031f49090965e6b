/*
 * Shows the user's pending card relations in a list loaded from the server, and lets each row
 * agree to or request a card exchange. onCreate wires the views and then runs
 * getXinRelationAsyncTask. Its doTask fetches two server lists and merges them into newRelation.
 * Its onPostExecute hands that list to the adapter and shows or hides the empty-state layout. Row
 * buttons call back through onClick(boolean, TextView, String), which starts either the agree task
 * or the exchange task, and both reload the list on success. isResumeData is set only after a
 * successful load, and from then on every onResume reloads the list too.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.NewRelationAdapter;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件描述：点击新关系的界面
 */
public class NewRelationActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnClickActionImpl {

	// 头部界面控件
	private TitleBarView mTitleBarView;
	/** 联系人listview */
	private CustomListView mCustomListView;

	/**
	 * Holds the list the current load is building. Each load replaces it with a new list, and it
	 * is handed to the adapter only when it is non-empty.
	 */
	private List<HashMap<String, String>> newRelation = new ArrayList<HashMap<String, String>>();

	private NewRelationAdapter newRelationAdapter;

	/** 没有数据时的布局 */
	private LinearLayout nodataLayout = null;
	/** 没数据时提示文本 */
	private TextView tvNotData = null;

	/** 首次加载成功后,在onResume中重新请求数据 */
	private boolean isResumeData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 设置页面布局xml代码
		setContentView(R.layout.common_listview);
		// 找到页面中所有控件对象
		findViews();
		// 设置该页面所有控件的相关数据
		setViews();
		// 为页面中的控件设置事件监听器
		setListeners();
		// A nonzero progress type makes doTask set the loading message. Later reloads pass 0, so
		// they set no message.
		new getXinRelationAsyncTask(NewRelationActivity.this, -1).execute();
	}

	@Override
	public void onResume() {

		super.onResume();

		// This is still false during the onResume that follows onCreate, so the opening load is
		// not run twice. It becomes true only after some load reports success.
		if (isResumeData) {
			new getXinRelationAsyncTask(NewRelationActivity.this, 0).execute();
		}
	}

	/**
	 * 
	 * 描述：找到页面中的所有控件对象
	 * 
	 */
	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mCustomListView = (CustomListView) findViewById(R.id.listview);
		nodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		tvNotData = (TextView) findViewById(R.id.tv_not_data);

	}

	/**
	 * 
	 * 描述：设置该页面所有控件的相关数据
	 * 
	 */
	@Override
	protected void setViews() {

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText("新的关系");
		mTitleBarView.setBtnRightIcon(R.drawable.icon_button_search);

		newRelationAdapter = new NewRelationAdapter(this, newRelation);
		newRelationAdapter.setOnClickActionImpl(NewRelationActivity.this);
		mCustomListView.setAdapter(newRelationAdapter);
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setCanRefresh(false);

	}

	/**
	 * 
	 * 描述：为页面中的控件设置事件监听器
	 * 
	 */
	@Override
	protected void setListeners() {

		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断user自己的名片是否完善
				String cardInfoStr = PreferenceUtil.getString(
						NewRelationActivity.this, "my_card_info");
				// Stays false when no card is stored or the stored text is blank. In that case the
				// toast is shown and the search page is not opened.
				boolean isCardInfo = false;

				if (StringUtil.isNotBlank(cardInfoStr)) {
					HashMap<String, String> cardHashMap = JsonUtil
							.jsonStrToHashMap(cardInfoStr);

					// A parsed card whose name is null or blank counts as incomplete. Any other
					// outcome of the parse, including a non-blank name, lets the search page open.
					if (null != cardHashMap
							&& (cardHashMap.get("name") == null || StringUtil
									.isBlank(cardHashMap.get("name") + ""))) {
						isCardInfo = false;

					} else {
						isCardInfo = true;
					}
				}
				if (!isCardInfo) {
					Toast.makeText(NewRelationActivity.this, "请先完善名片信息!",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(NewRelationActivity.this,
							SearchRelationActivity.class);
					startActivity(intent);
				}
			}
		});

		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)

					{
						// The adapter index is one less than the position the list view reports.
						// For example, position 1 maps to entry 0 of newRelationList.
						HashMap<String, String> newRelationOtem = newRelationAdapter.newRelationList
								.get(position - 1);
						// 名片此时的状态
						int status = StringUtil.String2Int(newRelationOtem
								.get("check_status") + "", 0);
						// Status 2 or 4 opens the friend's card by id and name. Any other status
						// opens the detail page with the whole row map. A missing or non-numeric
						// check_status becomes 0 and takes the detail branch.
						if (status == 2 || status == 4) {
							Intent intent = new Intent(NewRelationActivity.this,
									ViewFriendCardInfoActivity.class);
							Bundle bundle = new Bundle();
							// Appending "" turns a missing key into the text "null" rather than
							// passing null.
							bundle.putString("cardId", newRelationOtem.get("card_id")+"");
							bundle.putString("nickName", newRelationOtem.get("name")+"");
							intent.putExtras(bundle);
							startActivity(intent);

						} else {
							Intent intent = new Intent(NewRelationActivity.this,
									ViewNewRelationDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("cardData", newRelationOtem);
							intent.putExtras(bundle);
							startActivity(intent);

						}

					}

				});

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Loads the relation list. The int passed in both selects the progress style in the base task
	 * and decides whether a loading message is set.
	 */
	private class getXinRelationAsyncTask extends ProgressAsyncTask {
		String message = null;

		int progressBarType = 0;

		public getXinRelationAsyncTask(Activity activity, int aProgressBarType) {
			super(activity, aProgressBarType);
			progressBarType = aProgressBarType;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected int doTask() {

			if (progressBarType != 0) {
				// 显示进度条
				super.setProgressDlgMessage("获取新关系...");
			}

			String url = "http://interface.cardapp.example/Service//Card/xinRelation";

			RequestParams params = new RequestParams();
			// isDebug sends a fixed card id instead of the application's own card id.
			if (isDebug) {
				params.put("card_id", "10010");
			} else {
				params.put("card_id", MSYApplication.getInstance().getCardId());
			}
			String responseData = NetworkUtil.postHttpContentStr(url,
					params.toByte());

			newRelation = new ArrayList<HashMap<String, String>>(); // 新建列表, 不在后台线程改动适配器正在显示的列表
			// 默认为网络错误
			int responseCode = 3;
			// A blank response, unparsable JSON, or any status other than "1" or "0" leaves the
			// code at 3. onPostExecute then shows the network error dialog.
			if (StringUtil.isNotBlank(responseData)) {
				Map mapData = JsonUtil
						.jsonStrToMap(responseData);
				if (mapData != null) {
					// Appending "" makes a missing status the text "null", so status is never null
					// here and simply matches neither branch.
					String status = mapData.get("status") + "";

					// 操作成功的返回status的值
					if (status != null && status.equals("1")) {
						responseCode = 1;

						String datalista = mapData.get("datalista") + "";
						if (StringUtil.isNotBlank(datalista)) {
							newRelation = JsonUtil
									.stringToHashMapList(datalista);
						}

						// Rows from datalistb are appended after those from datalista. For
						// example, 2 rows in a and 3 in b give 5 rows, with b's rows at indexes 2
						// to 4.
						String datalistb = mapData.get("datalistb") + "";
						if (StringUtil.isNotBlank(datalistb)) {
							List<HashMap<String, String>> listbMap = JsonUtil
									.stringToHashMapList(datalistb);
							for (HashMap<String, String> dataMP : listbMap) {
								newRelation.add(dataMP);
							}
						}
					}
					// 操作失败的返回status的值
					else if (status != null && status.equals("0")) {
						message = (String) mapData.get("message");

						responseCode = 2;
					}

				}
			}

			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {

			// 成功
			if (responseCode == 1) {
				// 设置数据改变的标志,为true,则在onResume中请求数据,
				isResumeData = true;
				// On success with an empty result, the adapter keeps whatever list it already held
				// and only the empty-state layout is shown.
				if (newRelation == null || newRelation.size() == 0) {
					tvNotData.setText("无新的关系数据");
					nodataLayout.setVisibility(View.VISIBLE);

				} else {
					newRelationAdapter.newRelationList = newRelation;
					newRelationAdapter.notifyDataSetChanged();

				}
			}
			// 失败
			else if (responseCode == 2) {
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
			}
			// 错误(主要是网络错误)
			else if (responseCode == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
			// Runs after every outcome, including failures. A failed reload therefore leaves
			// earlier rows visible and keeps the empty layout hidden.
			if (newRelationAdapter.newRelationList == null
					|| newRelationAdapter.newRelationList.size() == 0) {
				tvNotData.setText("无新的关系数据");
				nodataLayout.setVisibility(View.VISIBLE);
			} else {

				nodataLayout.setVisibility(View.GONE);

			}

			// Passes the code on to the base task after the UI has been updated.
			super.onPostExecute(responseCode);
		}
	}

	// 同意该名片交换
	private class agreedToSwapCardAsyncTask extends ProgressAsyncTask {

		String targetCardId = null;
		String message = null;
		TextView textViewStatus = null;

		public agreedToSwapCardAsyncTask(Activity activity,
				TextView aTextViewStatus, String aTargetCardId) {
			super(activity);
			targetCardId = aTargetCardId;
			textViewStatus = aTextViewStatus;
		}

		/**
		 * Posts the user's card_id and the other party's id as send_card_id. The response codes
		 * mean the same as in the list task: 1 success, 2 refused with a server message, 3
		 * anything else.
		 */
		@Override
		protected int doTask() {

			// 显示进度条
			super.setProgressDlgMessage("同意交换...");

			String url = "http://interface.cardapp.example/Service/Card/agreedToSwapCard";

			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("send_card_id", targetCardId);

			String responseData = NetworkUtil.postHttpContentStr(url,
					params.toByte());

			// 默认为网络错误
			int responseCode = 3;
			if (StringUtil.isNotBlank(responseData)) {
				Map mapData = JsonUtil
						.jsonStrToMap(responseData);
				if (mapData != null) {
					String status = mapData.get("status") + "";

					// 操作成功的返回status的值
					if (status != null && status.equals("1")) {
						responseCode = 1;
					}
					// 操作失败的返回status的值
					else if (status != null && status.equals("0")) {
						message = (String) mapData.get("message");

						responseCode = 2;
					}
				}
			}

			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			// 成功
			if (responseCode == 1) {

				// Reloads the list with progress type 0, so the rows show the changed relation
				// without setting a loading message.
				new getXinRelationAsyncTask(NewRelationActivity.this, 0)
						.execute();

			}
			// 失败
			else if (responseCode == 2) {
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
			}
			// 错误(主要是网络错误)
			else if (responseCode == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}

			super.onPostExecute(responseCode);
		}
	}

	// 申请交换名片
	private class exchangeAsyncTask extends ProgressAsyncTask {

		String targetCardId = null;
		String message = null;
		TextView textViewStatus = null;

		public exchangeAsyncTask(Activity activity, TextView aTextViewStatus,
				String aTargetCardId) {
			super(activity);
			targetCardId = aTargetCardId;
			textViewStatus = aTextViewStatus;
		}

		/**
		 * Sends the request as target_card_id. The server message is kept for both status "1" and
		 * status "0", because a toast shows it in either case.
		 */
		@Override
		protected int doTask() {

			// 显示进度条
			super.setProgressDlgMessage("交换中...");

			String url = "http://interface.cardapp.example/Service//Card/newRelationships";

			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("target_card_id", targetCardId);

			String responseData = NetworkUtil.postHttpContentStr(url,
					params.toByte());

			// 默认为网络错误
			int responseCode = 3;
			if (StringUtil.isNotBlank(responseData)) {
				Map mapData = JsonUtil
						.jsonStrToMap(responseData);
				if (mapData != null) {
					String status = mapData.get("status") + "";

					// 操作成功的返回status的值
					if (status != null && status.equals("1")) {
						// 操作成功的返回message的值
						message = (String) mapData.get("message");

						responseCode = 1;
					}
					// 操作失败的返回status的值
					else if (status != null && status.equals("0")) {
						message = (String) mapData.get("message");

						responseCode = 2;
					}
				}

			}

			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			// 成功
			if (responseCode == 1) {

				// On success the server's message is shown as a toast, and the list is then
				// reloaded to show the new state.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				// 重新刷新
				new getXinRelationAsyncTask(NewRelationActivity.this, 0)
						.execute();

			}
			// 失败
			else if (responseCode == 2) {
				// A refusal is shown as a toast here, whereas the agree task shows a dialog for
				// the same case.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			// 错误(主要是网络错误)
			else if (responseCode == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}

			super.onPostExecute(responseCode);
		}
	}

	/**
	 * Called by the adapter for a row button. A true flag starts the agree request, and false
	 * starts an exchange request for the same target card id.
	 */
	@Override
	public void onClick(boolean isAgrent, TextView textViewStatus,
			String targetCardId) {
		// 同意交换事件
		if (isAgrent) {
			new agreedToSwapCardAsyncTask(NewRelationActivity.this,
					textViewStatus, targetCardId).execute();
		}
		// 交换事件
		else {
			new exchangeAsyncTask(NewRelationActivity.this, textViewStatus,
					targetCardId).execute();
		}
	}

}
