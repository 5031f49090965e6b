/*
 * Shows the details of one card in two tabs, basic info and optional info, inside a single
 * fragment container. onCreate reads the target cardId from the launching intent, sets up the
 * title bar and starts a background request for that card. On success the request fills
 * cardDetailData and clicks the left tab, which loads the basic-info fragment. Each tab click
 * builds a new fragment from whatever map is current at that moment. A server refusal shows the
 * server's message in a dialog; any other failure shows a network-error dialog.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.fragment.CardBaseInfoFragment;
import com.tornelio.dalingjie.activity.cardholder.fragment.CardOptionalFragment;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

public class ViewFriendDetailInfoActivity extends BaseFragmentActivity{
	private TitleBarView mTitleBarView;

	/**
	 * Starts empty and is replaced as a whole by the request result, so a tab opened before the
	 * load finishes passes the empty map to its fragment.
	 */
	private HashMap<String,String> cardDetailData = new HashMap<String,String>();
	private String cardId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定页面
		setContentView(R.layout.common_fragment_view);

		// With no extras, cardId stays null and is still sent as the target id.
		Bundle b = getIntent().getExtras();//获取参数: cardId
        if (b != null) { 
        	cardId = b.getString("cardId");
        } 		  
		
		findViews();
		setViews();
		setListeners();
		new getCardDetailDataAsyncTask(this).execute();
	}
	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);		
	}
	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setGroupTitleLeft("基本资料");
		mTitleBarView.setGroupTitleRight("选填资料");
	}
	@Override
	protected void setListeners() {
		mTitleBarView.getGroupTitleLeft().performClick();	
		mTitleBarView.getGroupTitleLeft().setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// A tab's enabled state marks it as unselected: the shown tab is disabled, so
				// clicking it again does nothing and clicking the other one swaps the fragment and
				// the two flags.
				if(mTitleBarView.getGroupTitleLeft().isEnabled()){
					//左侧基本信息标题
					mTitleBarView.getGroupTitleLeft().setEnabled(false);
					//右侧可选资料标题
					mTitleBarView.getGroupTitleRight().setEnabled(true);
					//加载按钮1 碎片
					CardBaseInfoFragment viewChineseCardFragment = new CardBaseInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data",cardDetailData);
					viewChineseCardFragment.setArguments(bundle);
					getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.child_fragment, viewChineseCardFragment)
						.commit();
				}
			}
		});
		mTitleBarView.getGroupTitleRight().setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				// Mirrors the left tab: disabling this tab and enabling the left one keeps exactly
				// one of the two clickable.
				if(mTitleBarView.getGroupTitleRight().isEnabled()){
					//左侧基本信息标题
					mTitleBarView.getGroupTitleLeft().setEnabled(true);
					//右侧可选资料标题
					mTitleBarView.getGroupTitleRight().setEnabled(false);
					//加载按钮2 碎片
					CardOptionalFragment viewEnglishCardFragment = new CardOptionalFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data",cardDetailData);
					viewEnglishCardFragment.setArguments(bundle);
					getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.child_fragment, viewEnglishCardFragment)
						.commit();
				}
			}
		});
		// The title bar's left control closes the screen.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}

	private class getCardDetailDataAsyncTask extends ProgressAsyncTask {
		String message = null;
		public getCardDetailDataAsyncTask(Activity act) {
			super(act);
		}
		@Override
		protected int doTask() {
			// The result codes are 1 for a loaded card, 2 for a server status of "0" with a
			// message, and 3 for everything else, including a blank response or any other status.
			int result = 3;
			super.setProgressDlgMessage("获取名片详情...");	
			String url = "https://interface.example/Service/Card/getCardDetails";
			RequestParams params = new RequestParams();
			params.put("target_card_id", cardId);
			params.put("card_id", MSYApplication.getInstance().getCardId());
			String data = NetworkUtil.postHttpContentStr(url, params.toByte());
			if (StringUtil.isNotBlank(data)){
				Map mapData = JsonUtil.jsonStrToMap(data);
				// Concatenating with "" makes status a non-null string, so a missing key becomes
				// "null" and falls through to result 3.
				String status = "" + mapData.get("status");
				if (status != null && status.equals("1")){
					String cardInfo = "" + mapData.get("card");
					// The card field is parsed as a list of maps, and only the first entry is kept
					// as the card's data.
					cardDetailData = JsonUtil.stringToHashMapList(cardInfo).get(0);
					result = 1;
				}else if (status != null && status.equals("0")){
					message = (String) mapData.get("message");
					result = 2;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// The left tab is still enabled at this point, so this click runs its listener and
				// shows the basic-info fragment built from the freshly loaded map.
				mTitleBarView.getGroupTitleLeft().performClick();
			} else if (result == 2) {
				// The dialog's button has an empty handler, so it only dismisses the dialog and
				// the screen stays open.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);

				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			} else if (result == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");

				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
			super.onPostExecute(result);
		}
	};
}
