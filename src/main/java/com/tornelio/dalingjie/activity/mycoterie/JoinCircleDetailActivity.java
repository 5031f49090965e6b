/*
 * Shows the details of one circle passed in through the intent, as a serializable RecommendItem
 * under "item" plus an "isJoin" flag, and lets a member leave it. onCreate reads the extras before
 * findViews, setViews and setListeners run, because findViews uses isJoin to decide whether the
 * leave button shows and setViews reads the item's mapData for the images, texts and tags. Tapping
 * the leave button runs an async task that posts the card and circle ids to the server and turns
 * the reply into result code 1, 2 or 3. On code 1 the circle is removed from the local
 * joined-circle table and the screen closes.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.MyCoterieDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.DynamicAddTagLinearlayout;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Title: JoinCircleDetailActivity.java Description: 加入圈子详情页
 */
public class JoinCircleDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Set only from the "item" extra; setViews and the leave task read it without a null check, so
	 * every caller must pass it.
	 */
	private RecommendItem reCommendItem;

	private TitleBarView mTitleBarView;

	// 圈子图片
	private ImageView activity_avatar;

	private TextView acticity_title;// 圈子主题
	private TextView acticity_name;// 圈子发起者
	private TextView recommend_circle_contain;// 圈子主张
	private DynamicAddTagLinearlayout tagLayout;
	private TextView btn_exit_circle;// 退出圈子按钮
	private ImageView QRimage;

	// 默认标签，圈子有关键字时被替换
	private List<String> tagValues = new ArrayList<String>(Arrays.asList("理念", "活动", "学习",
			"朋友", "理念", "活动", "学习"));

	/**
	 * Stays false when the intent carries no extras, which hides the leave button.
	 */
	private boolean isJoin;// 标记是否圈子加入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_circle_detail);
		if (getIntent().getExtras() != null) {
			// getBoolean gives false when the "isJoin" key is absent, so only callers that pass
			// true get the leave button.
			isJoin = getIntent().getExtras().getBoolean("isJoin");
			reCommendItem = (RecommendItem) getIntent().getExtras()
					.getSerializable("item");
		}
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		activity_avatar = (ImageView) findViewById(R.id.activity_avatar);
		acticity_title = (TextView) findViewById(R.id.acticity_title);
		acticity_name = (TextView) findViewById(R.id.acticity_name);
		recommend_circle_contain = (TextView) this
				.findViewById(R.id.recommend_circle_contain);
		btn_exit_circle = (TextView) this.findViewById(R.id.btn_exit_circle);
		tagLayout = (DynamicAddTagLinearlayout) this
				.findViewById(R.id.recommend_circle_tags);
		// Depends on isJoin already being read, which is why onCreate reads the extras before
		// calling findViews.
		if (!isJoin) {// 若未参加则不显示退出圈子
			btn_exit_circle.setVisibility(View.GONE);
		}else {
			btn_exit_circle.setVisibility(View.VISIBLE);
		}
		QRimage = (ImageView) this.findViewById(R.id.two_dimensional_code_QRimage);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText("圈子简介");
		mTitleBarView.setBtnRightIcon(R.drawable.circle_share);
		// Both images are loaded from the API host joined with relative paths held in mapData
		// under "qr_code_url" and "pic_url".
		ImageLoader.getInstance().displayImage(
				"http://api.example/" + reCommendItem.mapData.get("qr_code_url"), QRimage,
				MSYApplication.options);
		ImageLoader.getInstance().displayImage(
				"http://api.example/" + reCommendItem.mapData.get("pic_url"), activity_avatar,
				MSYApplication.options);
		// Concatenating with an empty string turns each mapData value, whatever its type, into
		// text before it is shown.
		acticity_title.setText(""+reCommendItem.mapData.get("title"));
		acticity_name.setText(""+reCommendItem.mapData.get("name"));
		recommend_circle_contain.setText(""+reCommendItem.mapData.get("introduction"));
		String keyword = ""+reCommendItem.mapData.get("keyword");
		// A non-blank keyword replaces all seven default tags with its comma-separated parts; for
		// example "读书,旅行" gives exactly two tags. Otherwise the defaults stay.
		if (StringUtil.isNotBlank(keyword)) {
			tagValues.clear();
			String[] key = StringUtil.splitString(keyword, ",");
			for (String value : key) {
				tagValues.add(value);
			}
		}
		tagLayout.setListValues(tagValues);
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_exit_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task object is built on every tap because an AsyncTask instance can be
				// executed only once.
				new exitCoterieDataAsyncTask(JoinCircleDetailActivity.this)
						.execute();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * doTask returns 1 when the reply status is "1", 2 when the server reports a failure, and 3
	 * when the reply body is blank. onPostExecute picks the toast or dialog by that code.
	 */
	private class exitCoterieDataAsyncTask extends ProgressAsyncTask {
		/**
		 * Holds the server's failure text, set in doTask and shown only in the code-2 dialog.
		 */
		String message = null;
		
		public exitCoterieDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("退出圈子...");
			String url = "http://api.example/Service//Card/quitCircle";
			RequestParams params = new RequestParams();
			// When isDebug is set, a fixed card id is sent in place of the logged-in user's card
			// id.
			if (isDebug) {
				params.put("card_id", "10010");
			} else {
				params.put("card_id", MSYApplication.getInstance().getCardId());
			}
			params.put("circle_id",reCommendItem.id);
			String data = NetworkUtil.postHttpContentStr(url, params.toByte());
			int retValue;
			if(StringUtil.isNotBlank(data))
			{
			Map<String, Object> mapData = JsonUtil.jsonStrToMap(data);

			// The status value is turned into a string so it can be compared as text with "1".
			String status = ""+mapData.get("status");

			if (status != null && status.equals("1")) {
				retValue = 1;
			} else {
				message = (String) mapData.get("message");
				retValue = 2;
			}
			}else {
				retValue = 3;
			}
			return retValue;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result==1) {
				// The local row is deleted only after the server accepts the request. The toast
				// and finish happen only if that delete reports success.
				boolean isSuccess = MyCoterieDao.getInstance(activity)
						.deleteJoinCoterie(reCommendItem.id);
				if (isSuccess) {
					Toast.makeText(activity, "成功退出", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			}else if (result==2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							// The empty handler leaves the button to its default behaviour of
							// dismissing the dialog.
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
			// Called after the result UI has been handled, so the base class finishes its own work
			// last.
			super.onPostExecute(result);
		}
	}

}
