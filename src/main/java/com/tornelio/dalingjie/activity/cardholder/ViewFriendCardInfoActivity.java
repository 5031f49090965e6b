/*
 * Shows another member's business card. The target card id and nickname arrive as intent extras,
 * and a background task posts both the signed-in card id and the target id to the card-details
 * service. On success, the first returned card map fills the text fields and template image, and
 * the call, SMS and map buttons read their number and coordinates from that same map. Horizontal
 * swipes on the template image run a two-stage 3D flip between the front and back images, while a
 * touch that ends where it began opens the detail screen.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.anim.RotateAnimation;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;

public class ViewFriendCardInfoActivity extends BaseFragmentActivity implements
		OnClickListener, OnTouchListener {

	private TitleBarView mTitleBarView;

	private ImageButton ibAddressMapBtn;
	private TextView tvName;
	private TextView tvENName;
	private TextView tvPosition;
	private TextView tvENPosition;
	private TextView tvCompany;
	private TextView tvMobile;
	private TextView tvEmail;
	private TextView tvAddress;
	private RelativeLayout rlLayout;
	private ViewGroup mContainer;
	private ImageView ivCardMobile;
	private ImageButton ibMobileBtn;
	private ImageButton ibSmsBtn;
	private RelativeLayout rlCardLayout = null;
	private ImageView templateImageView;

	/**
	 * Id of the card being viewed, from the intent extras; it is sent as target_card_id and
	 * forwarded to the recommend and detail screens.
	 */
	private String cardId;
	private String nickName;

	/**
	 * First card map returned by the details request; it stays null until doTask succeeds, and
	 * setViews, the flip and the button handlers all read it.
	 */
	private Map cardDetailMapData = null;

	/**
	 * True while the back is showing; it is set as soon as a flip starts, so a right swipe flips
	 * only from the front and a left swipe only from the back.
	 */
	private boolean isOverturn = false;

	// 定义手指开始触摸的坐标
	private float downX;

	/**
	 * Shows or hides rlCardLayout from messages that SwapViews posts: arg1 1 hides it, and any
	 * other value shows it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 判断执行哪种操作
			if (msg.arg1 == 1) {
				rlCardLayout.setVisibility(View.INVISIBLE);
			} else {
				rlCardLayout.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_friend_card);

		// initData must run before findViews, which puts nickName into the title bar; setListeners
		// needs the views found first, and the fetch starts last.
		initData();
		findViews();
		setListeners();
		new getCardDetailDataAsyncTask(ViewFriendCardInfoActivity.this)
				.execute();
	}

	/**
	 * @Title: initData
	 * @Description: 初始化获取传入数据
	 * @return void 返回类型
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cardId = bundle.getString("cardId");
			nickName = bundle.getString("nickName");
		}
	}

	/**
	 * Binds views and sets the title; rlLayout is hidden here and made visible only by setViews
	 * once card data has loaded.
	 */
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		rlCardLayout = (RelativeLayout) findViewById(R.id.rl_card_layout);
		ibMobileBtn = (ImageButton) findViewById(R.id.ib_mobile);
		ibSmsBtn = (ImageButton) findViewById(R.id.ib_sms);
		ibAddressMapBtn = (ImageButton) findViewById(R.id.ib_location);
		rlLayout = (RelativeLayout) findViewById(R.id.rl_layout);
		rlLayout.setVisibility(View.GONE);

		View view = findViewById(R.id.card_layout);

		tvName = (TextView) view.findViewById(R.id.tv_card_nickName);
		tvENName = (TextView) view.findViewById(R.id.tv_card_english_nickName);
		mContainer = (ViewGroup) view.findViewById(R.id.container);

		tvPosition = (TextView) view.findViewById(R.id.tv_card_postion);
		tvENPosition = (TextView) view.findViewById(R.id.tv_card_english_postion);
		tvCompany = (TextView) view.findViewById(R.id.tv_card_company_name);
		tvAddress = (TextView) view.findViewById(R.id.tv_card_address);
		tvMobile = (TextView) view.findViewById(R.id.tv_card_mobile);
		tvEmail = (TextView) view.findViewById(R.id.tv_card_email);
		ivCardMobile = (ImageView) view.findViewById(R.id.iv_card_mobile);
		templateImageView = (ImageView) view.findViewById(R.id.card_template_img);

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(nickName);
		mTitleBarView.setBtnRightIcon(R.drawable.button_recommend);
	}

	@Override
	protected void setViews() {
		rlLayout.setVisibility(View.VISIBLE);
		// Each field checks for null first because "" + null would display the text null.
		tvName.setText(cardDetailMapData.get("name") == null ? "" : "" + cardDetailMapData.get("name"));
		tvENName.setText(cardDetailMapData.get("name_en") == null ? "" : "" + cardDetailMapData.get("name_en"));
		tvPosition.setText(cardDetailMapData.get("position") == null ? "" : "" + cardDetailMapData.get("position"));
		tvENPosition.setText(cardDetailMapData.get("position_en") == null ? "" : "" + cardDetailMapData.get("position_en"));
		tvCompany.setText(cardDetailMapData.get("company") == null ? "" : "" + cardDetailMapData.get("company"));
		tvMobile.setText(cardDetailMapData.get("mobile") == null ? "" : "" + cardDetailMapData.get("mobile"));
		tvEmail.setText(cardDetailMapData.get("email") == null ? "" : "" + cardDetailMapData.get("email"));
		// Joins province, city, area and street with no separator and skips missing parts; for
		// example, province A, no city, area B and address C gives ABC.
		tvAddress.setText((cardDetailMapData.get("province") == null ? "" : "" + cardDetailMapData.get("province"))
				+ (cardDetailMapData.get("city") == null ? "" : cardDetailMapData.get("city"))
				+ (cardDetailMapData.get("area") == null ? "" : cardDetailMapData.get("area"))
				+ (cardDetailMapData.get("address") == null ? "" : cardDetailMapData.get("address")));

		// A value of 2 hides the number and swaps in the disabled call and SMS icons; a missing
		// key becomes the text null, which leaves the number shown.
		String privacyMobile = ""+cardDetailMapData.get("privacy_mobile");
		if (privacyMobile.equals("2")) {
			tvMobile.setVisibility(View.GONE);
			ivCardMobile.setVisibility(View.GONE);
			ibMobileBtn.setBackgroundResource(R.drawable.icon_mobile_disabled);
			ibSmsBtn.setBackgroundResource(R.drawable.icon_sms_disabled);
		}

		//获取本地数据库中缓存的正面模板的图片url
		String templateImageUrl = DataBaseDao.getInstance(ViewFriendCardInfoActivity.this).getTemplateImageUrlData(""+cardDetailMapData.get("template_id"));
		// Falls back to the bundled front image when the database has no URL for this template_id;
		// otherwise the cached path is appended to the image host.
		if(StringUtil.isNotBlank(templateImageUrl)){
			ImageLoader.getInstance().displayImage("http://interface.namecard.example/" + templateImageUrl, templateImageView, MSYApplication.templateOptions);
		}else{
			templateImageView.setImageResource(R.drawable.template_1_front);
		}


		// Call and SMS listeners are attached only when the number is visible, so under privacy 2
		// those buttons do nothing.
		if(!privacyMobile.equals("2")){
			ibMobileBtn.setOnClickListener(this);
			ibSmsBtn.setOnClickListener(this);
		}
	}

	@Override
	protected void setListeners() {
		ibAddressMapBtn.setOnClickListener(this);
		// onTouch always returns true, which consumes the touch, so Android's own click dispatch
		// never reaches onClick for this image; taps are handled in onTouch instead.
		templateImageView.setOnClickListener(this);
		templateImageView.setOnTouchListener(this);
		mTitleBarView.getTitleLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.getTitleRight().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent target = new Intent(ViewFriendCardInfoActivity.this, RecommandMemberActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("recommand_id",cardId);
				target.putExtras(bundle);
				startActivity(target);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.btn_register:
			finish();
			break;
		case R.id.ib_mobile:

			// Dials only after the user confirms; ACTION_CALL places the call directly and needs
			// the call permission, so a refused or unhandled call lands in the catch and shows a
			// toast.
			AlertDialogView.confirm(ViewFriendCardInfoActivity.this, "是否拨打电话",
					"返回", "拨打电话", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent target = new Intent(
										Intent.ACTION_CALL);
								target.setData(Uri.parse("tel:"
										+ cardDetailMapData.get("mobile")));
								startActivity(target);
							} catch (Exception e) {
								Log.e("SampleApp",
										"Failed to invoke call", e);
								Toast.makeText(
										ViewFriendCardInfoActivity.this,
										"拨打失败！", Toast.LENGTH_SHORT).show();
							}
						}

					});

			break;
		case R.id.ib_sms:

			// After confirmation, opens the messaging app addressed to the card's mobile through
			// an smsto URI.
			AlertDialogView.confirm(ViewFriendCardInfoActivity.this, "是否发送信息",
					"返回", "发送信息", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Uri uri = Uri.parse("smsto:"+cardDetailMapData.get("mobile"));
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);
								startActivity(it);
							} catch (Exception e) {
								Toast.makeText(
										ViewFriendCardInfoActivity.this,
										"发送失败！", Toast.LENGTH_SHORT).show();
								Log.e("SampleApp",
										"Failed to invoke call", e);
							}
						}

					});

			break;
		case R.id.ib_location:
			try
			{
				// Labels the map pin with the displayed address, URI-encoded; with latitude 31.2
				// and longitude 121.5, the query becomes q=31.2,121.5 followed by the label in
				// parentheses.
				String name = tvAddress.getText().toString();
				String latitude = ""+cardDetailMapData.get("latitude");
				String longitude = ""+cardDetailMapData.get("longitude");
				Intent intent_map = new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q="+latitude+","+ longitude+"("+Uri.encode(name)+")"));
				startActivity(intent_map);
			}
			catch(Exception e)
			{
				// Reached when no installed app handles geo URIs, among other failures.
				Toast.makeText(ViewFriendCardInfoActivity.this, "打开地图失败，请检查手机是否有安装地图软件", Toast.LENGTH_SHORT).show();
				Log.e("SampleApp", "Failed to invoke call", e);
			}
			break;
		}
	}

	/**
	 * First half of a flip: turns mContainer from start to end degrees about its center over 500
	 * ms, accelerating, and fillAfter holds the end pose until DisplayNextView starts the second
	 * half. A position of 0 leads to the back and -1 to the front.
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final RotateAnimation rotation = new RotateAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Queues the swap on mContainer once the first half has finished.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		/**
		 * Swaps the template image between the two halves, then runs the second half, 90 to 180
		 * for the back or 90 to 0 for the front, decelerating over 500 ms.
		 */
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			RotateAnimation rotation;

			if (mPosition > -1) {

				//获取本地数据库中缓存的反面模板的图片url
				String reverseSideTemplateImageUrl = DataBaseDao.getInstance(ViewFriendCardInfoActivity.this).getReverseSideTemplateImageUrlData(""+cardDetailMapData.get("template_id"));
				if(StringUtil.isNotBlank(reverseSideTemplateImageUrl)){
					ImageLoader.getInstance().displayImage("http://interface.namecard.example/" + reverseSideTemplateImageUrl, templateImageView, MSYApplication.templateOptions);
				}else{
					templateImageView.setImageResource(R.drawable.template_1_contrary);
				}

				rotation = new RotateAnimation(90, 180, centerX, centerY,
						310.0f, false);

				// Hides rlCardLayout 100 ms after the turn toward the back begins.
				Message msg = mHandler.obtainMessage(1);
				msg.arg1 = 1;
				mHandler.sendMessageDelayed(msg, 100);
			} else {
				// 获取本地数据库中缓存的正面模板的图片url
				String templateImageUrl = DataBaseDao.getInstance(ViewFriendCardInfoActivity.this).getTemplateImageUrlData(""+cardDetailMapData.get("template_id"));
				if(StringUtil.isNotBlank(templateImageUrl)){
					ImageLoader.getInstance().displayImage("http://interface.namecard.example/" + templateImageUrl, templateImageView, MSYApplication.templateOptions);
				}else{
					templateImageView.setImageResource(R.drawable.template_1_front);
				}
				rotation = new RotateAnimation(90, 0, centerX, centerY, 310.0f,
						false);

				// Shows rlCardLayout again 400 ms into the 500 ms turn toward the front.
				Message msg = mHandler.obtainMessage(1);
				msg.arg1 = 2;
				mHandler.sendMessageDelayed(msg, 400);
			}
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {// 判断当前的手势事件
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();// 记住手指开始触摸屏幕的X坐标
				break;
			case MotionEvent.ACTION_UP:
				float upX = event.getX();//记住手指停止触摸屏幕的X坐标
				// Only the x distance matters: down at 40 and up at 120 flips to the back if the
				// front is showing, and equal x counts as a tap.
				if (upX > downX) {//通过两个X坐标，判断用户是从左往右滑动，还是从右往左滑动
					if (!isOverturn) {
						applyRotation(0, 0, 90);
						isOverturn = true;
					}
					Log.e("1111111111","执行了1");
				} else if (upX < downX) {
					if (isOverturn) {
						applyRotation(-1, 180, 90);
						isOverturn = false;
					}
					Log.e("2222222222","执行了2");
				}else{
					// A touch that ends at exactly the x where it began opens the detail screen
					// for this card.
					Intent target = new Intent(ViewFriendCardInfoActivity.this, ViewFriendDetailInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("cardId",cardId);
					target.putExtras(bundle);
					startActivity(target);
				}
				break;
		}
		return true;// 告诉系统这个ImageView控件消费了onTouch()这个事件
	}

	/**
	 * 获取名片详细数据的异步任务
	 */
	private class getCardDetailDataAsyncTask extends ProgressAsyncTask {

		String message = null;

		public getCardDetailDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {

			super.setProgressDlgMessage("获取名片详细数据...");

			String url = "https://interface.namecard.example/Service/Card/getCardDetails";
			RequestParams params = new RequestParams();

			// Sends both the signed-in user's own card id and the viewed card's id.
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("target_card_id", cardId);

			String data = NetworkUtil.postHttpContentStr(url, params.toByte());

			if (StringUtil.isNotBlank(data)) {
				Map mapData = JsonUtil.jsonStrToMap(data);

				String status = "" + mapData.get("status");
				if (status != null && status.equals("1")) {
					String cardData = "" + mapData.get("card");

					if (StringUtil.isNotBlank(cardData)) {
						// Only the first entry of the returned card list is kept.
						cardDetailMapData = JsonUtil.stringToMapList(cardData).get(0);
						return 1;
					} else {
						message = "获取名片数据失败";
						return 2;
					}
				} else if (status != null && status.equals("0")) {
					message = (String) mapData.get("message");
					return 2;
				}
			}
			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only result 1 fills the views, so a failed load leaves rlLayout hidden behind the
			// alert.
			if (result == 1) {
				setViews();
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

							}
						}).show();
			}
			super.onPostExecute(result);
		}
	}
}
