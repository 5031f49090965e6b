/*
 * Message list screen for one message type, chosen by the "msgType" extra (1, 2, or anything
 * else). It first shows the messages cached in MessageDao for that type. A progress task then
 * fetches page one, replaces that type's cache with the reply and reloads the list from the cache
 * into the adapter. Tapping a row opens ViewFriendCardInfoActivity with that message's card id,
 * name and the item itself. messageList is shared by the adapter, the click listener and the task,
 * and is swapped for a fresh DAO read after each successful fetch.
 */
package com.tornelio.dalingjie.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.ViewFriendCardInfoActivity;
import com.tornelio.dalingjie.adapter.MessageAdapter;
import com.tornelio.dalingjie.bean.MessageItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.db.MessageDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 *
 */
public class MessageActivity extends BaseFragmentActivity {

	private TitleBarView mTitleBarView;
	private CustomListView mCustomListView;
	private MessageAdapter messageAdapter = null;

	public List<MessageItem> messageList = new ArrayList<MessageItem>();

	private int msgType = 0;//1推荐消息 2名片消息 3话题消息
	/**
	 * Only ever set to 1 here; it is sent as pageNumber together with a fixed page size of 20.
	 */
	private int currentPageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);

		// Without extras msgType stays 0. That value takes the last branch of every msgType check
		// and is sent to the server as -1.
		if (getIntent().getExtras() != null) {
			msgType = getIntent().getExtras().getInt("msgType");
		}

		// initData runs before setViews, so the adapter is built around the cached list and shows
		// it before the network reply arrives.
		initData();
		findViews();
		setViews();
		setListeners();

		currentPageNumber = 1;
		// progressType -1 makes doTask set a progress message that names the message type.
		new getMessageDataAsyncTask(MessageActivity.this, -1)
				.execute();
	}

	private void initData() {
		messageList = MessageDao.getInstance(MessageActivity.this).getMessageList(
				msgType + "");
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mCustomListView = (CustomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setViews() {

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		if (msgType == 1) {
			mTitleBarView.setTitleText("推荐消息");
		} else if (msgType == 2) {
			mTitleBarView.setTitleText("名片消息");
		} else {
			mTitleBarView.setTitleText("话题消息");
		}

		messageAdapter = new MessageAdapter(MessageActivity.this,
				messageList);
		mCustomListView.setAdapter(messageAdapter);
		// Both pull gestures start disabled; onPostExecute turns load-more on only after a full
		// page.
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setCanRefresh(false);
	}

	@Override
	protected void setListeners() {

		mTitleBarView.getTitleLeft().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageActivity.this.finish();
					}
				});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is one ahead of the messageList index, so tapping position 1 opens item
				// 0.
				MessageItem item = messageList.get(position - 1);
				Intent intent = new Intent(MessageActivity.this, ViewFriendCardInfoActivity.class);
				Bundle bundle = new Bundle();
				// Appending "" sends the text "null" when the item's map lacks the key.
				bundle.putString("cardId", item.mapData.get("card_id") + "");
				bundle.putString("nickName", item.mapData.get("name") + "");
				bundle.putSerializable("itemData", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}


	/**
	 * Fetches one page of messages for msgType. msgList holds the parsed reply and stays null
	 * unless the reply is a success with a non-blank list; its size later decides whether
	 * load-more is offered.
	 */
	private class getMessageDataAsyncTask extends
			ProgressAsyncTask {
		String message = null;
		private int progressType = 0;
		private List<HashMap<String, String>> msgList = null;

		public getMessageDataAsyncTask(Activity activity, int progressType) {
			super(activity, progressType);
			this.progressType = progressType;
		}

		@Override
		protected int doTask() {
			if (progressType == -1) {
				if (msgType == 1) {
					super.setProgressDlgMessage("获取推荐消息数据...");
				} else if (msgType == 2) {
					super.setProgressDlgMessage("获取名片消息数据...");
				} else {
					super.setProgressDlgMessage("获取话题消息数据...");
				}
			}
			String url = "http://api.service.example/Service//Card/getMessages";
			RequestParams params = new RequestParams();
			// isDebug is inherited from the base class. When it is set, a fixed card id is sent in
			// place of the current user's.
			if (isDebug) {
				params.put("card_id", "10010");
			} else {
				params.put("card_id", MSYApplication.getInstance().getCardId());
			}
			// The server's type numbers are one lower than msgType: msgType 1 sends "0", 2 sends
			// "1" and 3 sends "2".
			params.put("message_type", (msgType - 1) + "");
			params.put("pageNumber", currentPageNumber + "");
			params.put("pageCount", "20");

			// 发送请求获取返回值
			String data = NetworkUtil.postHttpContentStr(url, params.toByte());

			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);
				String status = mapData.get("status") + "";
				if (status != null && status.equals("1")) {
					// The cache for this type is cleared only on status "1", so a refusal or
					// network error keeps the cached messages on screen.
					MessageDao.getInstance(activity)
							.deleteMessageData(msgType + "");
					String cardInfo = mapData.get("datalist") + "";
					if (StringUtil.isNotBlank(cardInfo)) {
						msgList = JsonUtil.stringToHashMapList(cardInfo);

						// Each entry is stored with its card_id value as the message id and the
						// whole entry re-encoded as JSON.
						for (HashMap<String, String> hashMap : msgList) {
							String msgId = hashMap.get("card_id");
							MessageDao.getInstance(activity)
									.insertMessageData(
											msgId,
											msgType + "",
											JsonUtil.hashMapToJson(hashMap));
						}
						return 1;
					} else {
						return 1;
					}
				} else if (status != null && status.equals("0")) {
					// The message is cast rather than appended to "", so a missing message stays
					// null.
					message = (String) mapData.get("message");
					return 2;
				} else {
					return 3;
				}
			} else {
				return 3;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() == 1) {
				// The list is read back from the DAO rather than built from msgList. Both the
				// field and the adapter's list are replaced, so row clicks and the view use the
				// same data.
				messageList = MessageDao
						.getInstance(activity).getMessageList(
								msgType + "");
				messageAdapter.messageList = messageList;
				messageAdapter.notifyDataSetChanged();
			} else if (result.intValue() == 2) {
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
			} else if (result.intValue() == 3) {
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

			// 20 matches pageCount, so only a full page turns load-more on. After code 2 or 3,
			// msgList is still null and load-more is turned off.
			if (msgList != null && msgList.size() >= 20) {
				mCustomListView.setCanLoadMore(true);
			} else {
				mCustomListView.setCanLoadMore(false);
			}

			// Ends the list's refresh state whatever the result.
			mCustomListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

}
