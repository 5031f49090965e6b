/*
 * Shows the details of one recommended activity, which arrives in the launching Intent as a
 * Serializable under "item". It fills the title bar, texts, images and two picture grids from the
 * item's mapData. onCreate reads the item and then calls findViews, setViews and setListeners in
 * that order, because setViews fills the adapters that findViews creates, and the listeners read
 * those adapters' image lists. Taps open the member, agenda and snapshot screens, each given the
 * same item or its picture addresses. The right title button runs a background task that posts a
 * recommendation and reports the outcome with a toast or a dialog.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.AgendaListViewAdapter;
import com.tornelio.dalingjie.adapter.CirclePictureGridViewAdapter;
import com.tornelio.dalingjie.adapter.CommonPictureGridViewAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.common.photoview.activityview.ImagePagerActivity;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动列表项的详细内容界面
 */
public class ActivityDetailActivity extends BaseFragmentActivity {

	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private AgendaListViewAdapter adapter;

	private TitleBarView mTitleBarView;

	// 二维码图片
	private ImageView qrimage;

	private ImageView activityHeadIcon;

	private TextView acticity_title;

	private TextView acticity_name;

	private TextView tvActivityTime;

	private TextView activity_address;

	private TextView deadlineTime;

	private TextView activity_member_num;

	/**
	 * Every text, image and listener on this screen reads this item's mapData, and the recommend
	 * task sends its id.
	 */
	private RecommendItem reCommendItem;

	private TextView activityIntroduce;

	private CirclePictureGridViewAdapter circleGridViewAdapter;

	private CommonPictureGridViewAdapter pictureGridViewAdapter;

	private GridView memberGridview;

	private GridView pictureGridview;

	private LinearLayout activityAgendaLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_activity);

		// getExtras() and the "item" value are used without checks, so this screen must be started
		// with an Intent that carries a RecommendItem under "item".
		reCommendItem = (RecommendItem) getIntent().getExtras().getSerializable(
				"item");

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		activityHeadIcon = (ImageView) findViewById(R.id.activity_avatar);

		acticity_title = (TextView) findViewById(R.id.acticity_title);
		acticity_name = (TextView) findViewById(R.id.acticity_name);
		tvActivityTime = (TextView) findViewById(R.id.tv_activity_time);
		deadlineTime = (TextView) findViewById(R.id.activity_deadline_time_text);
		activityIntroduce = (TextView) findViewById(R.id.activity_introduce);
		activity_address = (TextView) findViewById(R.id.activity_address);
		activity_member_num = (TextView) findViewById(R.id.activity_member_num);
		qrimage = (ImageView) findViewById(R.id.activity_QRimage);

		activityAgendaLayout = (LinearLayout) findViewById(R.id.activity_agenda_layout);

		memberGridview = (GridView) findViewById(R.id.activity_member_gridview);
		pictureGridview = (GridView) findViewById(R.id.activity_picture_gridview);

		// Both adapters are created and attached with no data here; setViews then hands each one a
		// list of image paths.
		circleGridViewAdapter = new CirclePictureGridViewAdapter(this);
		memberGridview.setAdapter(circleGridViewAdapter);

		pictureGridViewAdapter = new CommonPictureGridViewAdapter(this);
		pictureGridview.setAdapter(pictureGridViewAdapter);

	}

	@Override
	protected void setViews() {

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);

		mTitleBarView.setTitleText("活动详情");

		mTitleBarView.setBtnRightIcon(R.drawable.recommand_selector);

		// 设置二维码图片
		ImageLoader.getInstance().displayImage(
				"http://api.example/" + reCommendItem.mapData.get("qr_code_url"),
				qrimage, MSYApplication.options);

		// 活动头像
		ImageLoader.getInstance().displayImage(
				"http://api.example/" + reCommendItem.mapData.get("pic_url"),
				activityHeadIcon, MSYApplication.options);

		// 开始，结束时间
		String startTime = "" + reCommendItem.mapData.get("start_time");
		// Each value is joined to "" so that a missing key gives the text "null" instead of
		// throwing; the texts set below work the same way.
		String endTime = "" + reCommendItem.mapData.get("end_time");
		tvActivityTime.setText(startTime + " - " + endTime);

		acticity_title.setText("" + reCommendItem.mapData.get("title"));

		acticity_name.setText("" + reCommendItem.mapData.get("name"));

		activityIntroduce.setText("" + reCommendItem.mapData.get("introduction"));

		activity_address.setText("" + reCommendItem.mapData.get("address"));

		deadlineTime.setText("" + reCommendItem.mapData.get("abort_time"));

		// comment_number is converted with StringUtil.String2Int, passing 0 as the fallback value,
		// and the number is turned back into text for display.
		activity_member_num.setText(""
				+ StringUtil.String2Int("" + reCommendItem.mapData.get("comment_number"),
						0));

		// 成员头像
		String picStr = "" + reCommendItem.mapData.get("pic_list");
		List<String> imageList = new ArrayList<String>();
		// pic_list is a comma-separated string of image paths, and each piece becomes one
		// member-grid cell; for example "a.jpg,b.jpg" gives two cells, and a blank value leaves
		// the list empty.
		if (StringUtil.isNotBlank(picStr)) {
			imageList.clear();
			String[] imageUrls = StringUtil.splitString(picStr, ",");
			for (String imageUrl : imageUrls) {
				imageList.add(imageUrl);
			}
		}
		// The adapter's imageList is replaced rather than added to, and notifyDataSetChanged makes
		// the grid redraw with the new paths.
		circleGridViewAdapter.imageList = imageList;
		circleGridViewAdapter.notifyDataSetChanged();

		// 活动快照
		String picListStr = "" + reCommendItem.mapData.get("cover");
		List<String> picList = new ArrayList<String>();
		// cover is split the same way into snapshot paths. These stay relative, and the snapshot
		// click listener adds the server base address when it opens the pager.
		if (StringUtil.isNotBlank(picListStr)) {
			picList.clear();
			String[] picurl = StringUtil.splitString(picListStr, ",");
			for (String url : picurl) {
				picList.add(url);
			}
		}
		pictureGridViewAdapter.imageList = picList;
		pictureGridViewAdapter.notifyDataSetChanged();

	}

	@Override
	protected void setListeners() {
		// The left title button closes this screen; the right one (推荐) recommends this activity.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new task, which posts type "2" with this item's id.
				new recommandActivityDataAsyncTask(ActivityDetailActivity.this).execute();
			}
		});

		// 查看活动成员
		memberGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The member screen receives the whole item; the tapped position is not passed.
				Intent intent = new Intent(ActivityDetailActivity.this,
						ManageMemberActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("item", reCommendItem);
				intent.putExtras(bundle);

				ActivityDetailActivity.this.startActivity(intent);
			}
		});

		// 查看议程列表
		activityAgendaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null schedule becomes "" so that the blank check below catches it; any other
				// value is turned into text.
				String schedule = reCommendItem.mapData.get("schedule") == null ? "" : "" + reCommendItem.mapData.get("schedule");
				// A blank or missing schedule shows a notice instead of opening the agenda screen.
				if (StringUtil.isBlank(schedule)) {
					AlertDialogView.showDialog(ActivityDetailActivity.this, "当前无活动议程");
				} else {
					Intent intent = new Intent(ActivityDetailActivity.this,
							ViewAgendaActivity.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("item", reCommendItem);
					intent.putExtras(bundle);
					ActivityDetailActivity.this.startActivity(intent);
				}
			}
		});

		// 查看活动快照
		pictureGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The activity's snapshots, as the grid shows them.
				String[] imgs = new String[pictureGridViewAdapter.imageList.size()];
				// Every path in the grid's list gets the server base prefix, so the pager always
				// receives the full set, whichever cell was tapped.
				for (int i = 0; i < imgs.length; i++) {
					imgs[i] = "http://api.example/" + pictureGridViewAdapter.imageList.get(i);
				}
				Intent intent = new Intent(ActivityDetailActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("image_urls", imgs);// 传url数组
				intent.putExtra("title", "活动快照");// 传标题
				ActivityDetailActivity.this.startActivity(intent);
			}
		});

		// 查看简介
		// post() defers the check until after layout. getLineCount() returns 0 while the TextView
		// has no layout yet, so checking it directly here would never enable the click.
		activityIntroduce.post(new Runnable() {

			@Override
			public void run() {
				activityIntroduce.getLineCount();
				// Only an introduction that lays out to two or more lines gets a click listener,
				// and its dialog shows the full text; a one-line introduction stays unclickable.
				if (activityIntroduce.getLineCount() >= 2) {
					// 点击查看
					activityIntroduce.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialogView.showDialog(ActivityDetailActivity.this, "简介",
									activityIntroduce.getText().toString(), null);
						}
					});
				}
			}
		});
	}

	/**
	 * Inflates the agenda list header from listview_head_agenda with no parent and sets its time
	 * label to a fixed string.
	 */
	public View getHeadView() {
		View view = LayoutInflater.from(this).inflate(R.layout.listview_head_agenda,
				null);

		TextView time = (TextView) view.findViewById(R.id.agenda_head_time);
		time.setText("2015年1月13日");
		return view;
	}

	/**
	 * 提交推荐
	 */
	private class recommandActivityDataAsyncTask extends ProgressAsyncTask {
		/**
		 * Used as the dialog text when doTask returns 2.
		 */
		String message = null;

		public recommandActivityDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			// Sets the progress dialog text through the ProgressAsyncTask base class before the
			// request is sent.
			super.setProgressDlgMessage("正在提交...");

			String myrquestUrl = "http://api.example/Service//Card/recommend";

			RequestParams params = new RequestParams();
			params.put("type", "2");
			params.put("recommend_id", reCommendItem.id);

			String responseResult = NetworkUtil
					.postHttpContentStr(myrquestUrl, params.toByte());

			// Result codes: 1 when the reply's status reads "1", 2 for any other status, and 3 for
			// a blank reply. A missing status reads as "null" and gives 2, and the starting 1 is
			// always overwritten.
			int messageResultCode = 1;
			if (StringUtil.isNotBlank(responseResult)) {
				Map<String, Object> mapData = JsonUtil.jsonStrToMap(responseResult);
				String responseStatus = mapData.get("status") + "";
				if (responseStatus != null && responseStatus.equals("1")) {
					messageResultCode = 1;

				} else {
					messageResultCode = 2;
				}
			} else {
				messageResultCode = 3;
			}
			return messageResultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Receives doTask's code and maps 1 to a toast, 2 to a dialog with message, and 3 to a
			// network-error dialog; any other code shows nothing.
			if (result == 1) {

				Toast.makeText(activity, "推荐成功", Toast.LENGTH_SHORT).show();
			}

			else if (result == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}

			else if (result == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			super.onPostExecute(result);
		}
	}
}
