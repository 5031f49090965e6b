/*
 * Displays the user's own business card from a JSON record kept in preferences, and sends its
 * buttons to the card editor, card exchange, messages, settings and scanner screens. onCreate must
 * call findViews, setViews and setListeners in that order. findViews parses the record and sets
 * cardHashMap and isCardInfo, setViews fills the card text and builds the two popup windows, and
 * setListeners attaches dismiss handlers to those windows. Both popups share mCanversLayout, which
 * is shown when either opens and hidden when either is dismissed. On the template image, a
 * horizontal swipe flips the card with a two-half 3D rotation (applyRotation, then
 * DisplayNextView, then SwapViews), and a tap opens the card menu, whose background item returns a
 * new template through onActivityResult.
 */
package com.tornelio.dalingjie.activity.mycard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.message.MessageTypeListActivity;
import com.tornelio.dalingjie.activity.mycard.addcard.AddCardMainActivity;
import com.tornelio.dalingjie.activity.mycard.addcard.SelectTemplateActivity;
import com.tornelio.dalingjie.activity.mycard.exchange.RadarSearchActivity;
import com.tornelio.dalingjie.activity.mycard.group.PrivateGroupActivity;
import com.tornelio.dalingjie.activity.mycard.onetoone.OneToOneActivity;
import com.tornelio.dalingjie.activity.mycoterie.CreateCircleActivity;
import com.tornelio.dalingjie.activity.setting.SetingMainActivity;
import com.tornelio.dalingjie.activity.setting.ShowBarCodeActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.ercode.QRcodeScanActivity;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.anim.Rotate3d;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的名片
 */
public class CopyOfMyCardActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {
	private static final int CHANGE_TEMPLATE = 100;// 切换模板请求码
	private TitleBarView mTitleBarView;
	private Button exchangeCardBtn, shareCardBtn, coterieBtn, showBarCodeBtn, editCardBtn, selectCardBgBtn;
	private ImageView imgAddCard; // 新增名片
	private RelativeLayout mCanversLayout, notDataCardLayout;
	private LinearLayout bottomTabLayout;
	private PopupWindow mExchangePopupWindow = null;
	private PopupWindow mCardPopupWindow = null;
	private View mExchangePopView, mCardInfoPopView;
	private RelativeLayout popOneToOneExchange, popRadraExchange, popPrivateGroup;
	private TextView tvName, tvENName, tvPosition, tvENPosition, tvCompany, tvMobile, tvEmail, tvAddress;
	/**
	 * Parsed card record, set in findViews and read by setViews and the edit-card button; it stays
	 * null when no record is stored, and it may hold a map with no usable name.
	 */
	private HashMap cardHashMap; // 存放名片信息
	/**
	 * True only when the record parsed and has a non-blank name; it decides whether the card is
	 * shown and gates both card exchange and the scanner button.
	 */
	private boolean isCardInfo = false;
	private ImageView templateImageView = null;
	/**
	 * X position of the last ACTION_DOWN on the template image, compared with the ACTION_UP
	 * position in onTouch to tell a swipe from a tap.
	 */
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);
		// Keep these three calls in this order: setViews reads the isCardInfo and cardHashMap that
		// findViews sets, and setListeners attaches listeners to the popup windows that setViews
		// creates.
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mExchangePopView = LayoutInflater.from(this).inflate(R.layout.popview_exchange_card, null);
		mCardInfoPopView = LayoutInflater.from(this).inflate(R.layout.popview_card_edit, null);
		// This layout is inflated on its own and never added to the screen; only its bottom_tab
		// view is kept, as the anchor passed to showAtLocation for both popups.
		bottomTabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_card_main, null)
				.findViewById(R.id.bottom_tab);

		notDataCardLayout = (RelativeLayout) findViewById(R.id.notdata_card_layout);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		imgAddCard = (ImageView) findViewById(R.id.img_add_card);
		mCanversLayout = (RelativeLayout) findViewById(R.id.rl_canvers);
		exchangeCardBtn = (Button) findViewById(R.id.btn_exchange_card);
		shareCardBtn = (Button) findViewById(R.id.btn_share);
		coterieBtn = (Button) findViewById(R.id.btn_coterie);

		popOneToOneExchange = (RelativeLayout) mExchangePopView.findViewById(R.id.oneTOone_layout);
		popRadraExchange = (RelativeLayout) mExchangePopView.findViewById(R.id.radra_exchange_layout);
		popPrivateGroup = (RelativeLayout) mExchangePopView.findViewById(R.id.private_group_layout);
		// 设置界面获得焦点
		popOneToOneExchange.setFocusableInTouchMode(true);

		showBarCodeBtn = (Button) mCardInfoPopView.findViewById(R.id.btn_bar_code);
		editCardBtn = (Button) mCardInfoPopView.findViewById(R.id.btn_edt_card);
		selectCardBgBtn = (Button) mCardInfoPopView.findViewById(R.id.btn_select_card_bg);

		// 设置名片
		View cardLayout = findViewById(R.id.card_layout);
		cardLayout.setOnClickListener(this);
		templateImageView = (ImageView) cardLayout.findViewById(R.id.card_template_img);
		// The flip animation rotates this container, and the template image inside it gets the new
		// face between the two halves.
		mContainer = (ViewGroup) cardLayout.findViewById(R.id.container);
		tvName = (TextView) cardLayout.findViewById(R.id.tv_card_nickName);
		tvENName = (TextView) cardLayout.findViewById(R.id.tv_card_english_nickName);
		tvPosition = (TextView) cardLayout.findViewById(R.id.tv_card_postion);
		tvENPosition = (TextView) cardLayout.findViewById(R.id.tv_card_english_postion);
		tvCompany = (TextView) cardLayout.findViewById(R.id.tv_card_company_name);
		tvAddress = (TextView) cardLayout.findViewById(R.id.tv_card_address);
		tvMobile = (TextView) cardLayout.findViewById(R.id.tv_card_mobile);
		tvEmail = (TextView) cardLayout.findViewById(R.id.tv_card_email);
		String cardInfo = PreferenceUtil.getString(this, "my_card_info");
		// A blank preference, a stored record that does not parse, or one whose name is missing or
		// blank, all count as having no card.
		if (StringUtil.isNotBlank(cardInfo)) {// 判断是否是有名片信息
			cardHashMap = JsonUtil.jsonStrToHashMap(cardInfo);
			// A null name is caught first, because concatenating null with an empty string would
			// give the non-blank text null and pass the blank test.
			if (cardHashMap == null
					|| cardHashMap.get("name") == null || StringUtil.isBlank("" + cardHashMap.get("name"))) {
				cardLayout.setVisibility(View.GONE);// 隐藏名片层
				exchangeCardBtn.setVisibility(View.GONE);// 隐藏交换名片按钮
				isCardInfo = false;
				notDataCardLayout.setVisibility(View.VISIBLE);// 空标识
			} else {
				isCardInfo = true;
				cardLayout.setVisibility(View.VISIBLE);// 显示名片层
				exchangeCardBtn.setVisibility(View.VISIBLE);// 显示交换名片按钮
				notDataCardLayout.setVisibility(View.GONE);// 空标识
			}
		} else {
			isCardInfo = false;
			cardLayout.setVisibility(View.GONE);// 隐藏名片层
			exchangeCardBtn.setVisibility(View.GONE);// 隐藏交换名片按钮
			notDataCardLayout.setVisibility(View.VISIBLE);// 空标识
		}
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("我的名片");
		mTitleBarView.setBtnLeftIcon(R.drawable.card_message);
		mTitleBarView.setBtnTwoRightIcon(R.drawable.card_barcode);
		mTitleBarView.setBtnRightIcon(R.drawable.card_seting);
		// Both windows span the screen width, wrap their content height and are created focusable,
		// so they take key and touch focus while open.
		mExchangePopupWindow = new PopupWindow(mExchangePopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mCardPopupWindow = new PopupWindow(mCardInfoPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 给名片控件赋值
		if (isCardInfo) {
			tvName.setText("" + cardHashMap.get("name"));
			tvENName.setText("" + cardHashMap.get("name_en"));
			tvPosition.setText("" + cardHashMap.get("position"));
			tvENPosition.setText("" + cardHashMap.get("position_en"));
			tvCompany.setText("" + cardHashMap.get("company"));
			tvMobile.setText("" + cardHashMap.get("mobile"));
			tvEmail.setText("" + cardHashMap.get("email"));
			// The four address parts are joined with no separator, in province, city, area,
			// address order; string concatenation writes any missing part as null.
			tvAddress.setText("" + cardHashMap.get("province") + cardHashMap.get("city") + cardHashMap.get("area")
					+ cardHashMap.get("address"));
			// The template id is looked up in the local database, and a non-blank result is a
			// relative path that is prefixed with the fixed base address and loaded by
			// ImageLoader, while a blank one falls back to the bundled front image.
			String templateUrl = DataBaseDao.getInstance(this).getTemplateImageUrlData("" + cardHashMap.get("template_id"));
			if (StringUtil.isNotBlank(templateUrl)) {
				templateUrl = "http://interface.example/" + templateUrl;
				ImageLoader.getInstance().displayImage(templateUrl, templateImageView, MSYApplication.templateOptions);
			} else {
				templateImageView.setImageResource(R.drawable.template_1_front);
			}
		}

	}

	@Override
	protected void setListeners() {
		imgAddCard.setOnClickListener(this);
		mTitleBarView.setBtnLeftOnclickListener(this);
		mTitleBarView.setBtnRightOnclickListener(this);
		mTitleBarView.setBtnTwoRightOnclickListener(this);
		exchangeCardBtn.setOnClickListener(this);
		shareCardBtn.setOnClickListener(this);
		coterieBtn.setOnClickListener(this);
		notDataCardLayout.setOnClickListener(this);
		showBarCodeBtn.setOnClickListener(this);
		editCardBtn.setOnClickListener(this);
		selectCardBgBtn.setOnClickListener(this);
		// onTouch returns true, which consumes the events, so View never performs its click here
		// and taps are handled by the menu branch in onTouch.
		templateImageView.setOnClickListener(this);
		templateImageView.setOnTouchListener(this);

		// Each window's dismiss listener hides the shared overlay, so outside touches, back
		// presses and the explicit dismiss calls in the menu items all clear it.
		mCardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 隐藏pop背景半透明
				mCanversLayout.setVisibility(View.GONE);
			}
		});
		mExchangePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 隐藏pop背景半透明
				mCanversLayout.setVisibility(View.GONE);
			}
		});

		// 一对一交换
		popOneToOneExchange.setOnClickListener(new View.OnClickListener() {
			// Each exchange option dismisses the popup before starting its screen, so the dismiss
			// listener hides the overlay first.
			@Override
			public void onClick(View v) {
				// 隐藏交换pop
				mExchangePopupWindow.dismiss();
				// 打开一对一交换
				Intent intent = new Intent(CopyOfMyCardActivity.this, OneToOneActivity.class);
				startActivity(intent);
			}
		});

		// 雷达交换
		popRadraExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏交换pop
				mExchangePopupWindow.dismiss();
				// 打开雷达交换
				Intent intent = new Intent(CopyOfMyCardActivity.this, RadarSearchActivity.class);
				startActivity(intent);
			}
		});

		// 私人群交换
		popPrivateGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏交换pop
				mExchangePopupWindow.dismiss();
				// 打开群组
				Intent intent = new Intent(CopyOfMyCardActivity.this, PrivateGroupActivity.class);
				startActivity(intent);
			}
		});
	}

	// 如果要对结果进行处理，就需要重载Activity中的onActivityResult()方法
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the template picker is started for a result, with CHANGE_TEMPLATE; any other
		// request code is read as a scan result.
		if (requestCode == CHANGE_TEMPLATE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					//设置图片
					HashMap template = (HashMap) bundle.getSerializable("data");
					if (template != null) {
						///图片的网络地址
						System.out.println("");
						// The picker returns a serialized map whose jsondata entry is itself a
						// JSON string, and its template_img path is appended to the base address
						// and loaded into the card. Only the displayed image changes here:
						// cardHashMap and the stored preference keep their template_id.
						Map mapData = JsonUtil.jsonStrToMap("" + template.get("jsondata"));
						ImageLoader.getInstance().displayImage("http://interface.example/" + mapData.get("template_img"), templateImageView, MSYApplication.templateOptions);
					}
				}
			}
		} else {
			// 读取扫描结果
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				bundle.getString("result");
			}
		}

	}

	/**
	 * ==============================================名片翻转BEGIN===========
	 * ===========================================
	 */
	private ViewGroup mContainer;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.card_template_img:
			//弹出Pop菜单
			mCardPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9"))); // 设置背景
			mCardPopupWindow.showAtLocation(bottomTabLayout, Gravity.BOTTOM, 0, 0);
			mCardPopupWindow.setAnimationStyle(R.style.exchange_card_pop); // 动画效果
			mCardPopupWindow.setOutsideTouchable(true);
			mCardPopupWindow.setFocusable(true);
			// update() applies the animation style and touch settings made after showAtLocation to
			// the window that is already on screen.
			mCardPopupWindow.update();
			// The overlay shown here is hidden again by this window's dismiss listener.
			mCanversLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.img_add_card:
			// This intent variable is in scope for the whole switch, so later cases assign it
			// without declaring it again.
			Intent intent = new Intent(CopyOfMyCardActivity.this, AddCardMainActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exchange_card: // 弹出交换名片菜单按钮
			// Exchange needs a usable card; without one the method returns early with a toast and
			// no popup opens.
			if (!isCardInfo) {
				Toast.makeText(this, "请先完善名片信息!", Toast.LENGTH_SHORT).show();
				return;
			}
			mExchangePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff"))); // 设置背景
			mExchangePopupWindow.showAtLocation(bottomTabLayout, Gravity.BOTTOM, 0, 0);
			mExchangePopupWindow.setAnimationStyle(R.style.exchange_card_pop); // 动画效果
			mExchangePopupWindow.setOutsideTouchable(true);
			mExchangePopupWindow.setFocusable(true);
			mExchangePopupWindow.update();
			mCanversLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_coterie: // 创建圈子
			startActivity(new Intent(this, CreateCircleActivity.class));
			break;
		case R.id.title_btn_left: // 头部左边按钮
			intent = new Intent(this, MessageTypeListActivity.class);
			startActivity(intent);
			break;
		case R.id.title_btn_right: // 头部右边按钮
			intent = new Intent(this, SetingMainActivity.class);
			startActivity(intent);
			break;

		case R.id.title_btn_two_right: // 头部右边第二个按钮 (打开二维码扫描界面)
			// The scanner is gated the same way as card exchange.
			if (!isCardInfo) {
				Toast.makeText(this, "请先完善名片信息!", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, QRcodeScanActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_bar_code:// 弹出名片条形码界面
			mCardPopupWindow.dismiss();
			intent = new Intent(this, ShowBarCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_edt_card:// 编辑名片
			mCardPopupWindow.dismiss();
			intent = new Intent(this, AddCardMainActivity.class);
			// The same parsed record that fills the card is passed to the editor; HashMap is
			// Serializable, so it can travel as an extra.
			intent.putExtra("cardInfoHashMap", cardHashMap);// 我的名片信息传过去
			startActivity(intent);
			break;
		case R.id.btn_select_card_bg:// 选择名片背景
			mCardPopupWindow.dismiss();
			intent = new Intent(CopyOfMyCardActivity.this, SelectTemplateActivity.class);
			// The picker's answer comes back to onActivityResult under CHANGE_TEMPLATE.
			startActivityForResult(intent, CHANGE_TEMPLATE);
			break;
		case R.id.pop_oneTOone_exchange: // 一对一交换名片按钮
			mExchangePopupWindow.dismiss();
			intent = new Intent(this, OneToOneActivity.class);
			startActivity(intent);
			break;
		case R.id.pop_radra_exchange: // 雷达交换按钮
			mExchangePopupWindow.dismiss();
			intent = new Intent(this, RadarSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.pop_private_group: // 私群组按钮
			mExchangePopupWindow.dismiss();
			intent = new Intent(this, PrivateGroupActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param position
	 *            0 or more to show the back of the card, or -1 to show the
	 *            front
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		// The rotation pivots on the container's centre, so a 600 by 360 container turns about
		// (300, 180); the sizes are read at call time, and before layout both are 0.
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3d rotation = new Rotate3d(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		// fillAfter keeps the container at the 90-degree end angle, edge-on, until SwapViews
		// starts the second half; without it the old face would snap back into view between the
		// halves.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener carries position forward so that the second half knows which face to show.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting queues the swap on the UI thread to run after this callback returns, instead
			// of starting the next animation from inside the one that is ending.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3d rotation;
			Log.e("mPosition", "mPosition==" + mPosition);
			// Any position of 0 or more shows the back, and -1 shows the front. A swipe right
			// passes 0, so the card turns 0 to 90, swaps to template_1_contrary, then turns 90 to
			// 180.
			if (mPosition > -1) {
				templateImageView.setVisibility(View.VISIBLE);
				templateImageView.requestFocus();
				// The back turns on from 90 to 180; the front (below) turns back from 90 to 0.
				rotation = new Rotate3d(90, 180, centerX, centerY, 310.0f, false);

				templateImageView.setImageResource(R.drawable.template_1_contrary);
			} else {
				templateImageView.requestFocus();
				// A swipe left passes -1: the card turns 180 to 90, swaps to template_1_front,
				// then turns 90 back to 0.
				rotation = new Rotate3d(90, 0, centerX, centerY, 310.0f, false);
				templateImageView.setImageResource(R.drawable.template_1_front);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// The first half accelerates into the edge-on point and this half decelerates out of
			// it, so the two halves join as one turn.
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// 用户按下动作
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		// 用户抬起动作
		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			// A horizontal move beyond the touch slop counts as a swipe; a smaller one is a tap and
			// opens the menu.
			int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
			// With a slop of 16 pixels, down at 100 and up at 130 moves +30 and flips to the back;
			// up at 70 moves 30 the other way and flips to the front; up at 110 moves only 10,
			// which is not beyond the slop, and opens the menu.
			if (lastX - downX > touchSlop) {
				// 向右滑动，翻到名片背面
				applyRotation(0, 0, 90);
				Log.e("1111111111", "执行了1");
			} else if (downX - lastX > touchSlop) {
				// 向左滑动，翻回名片正面
				applyRotation(-1, 180, 90);
				Log.e("2222222222", "执行了2");
			} else {
				// 弹出Pop菜单
				mCardPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9"))); // 设置背景
				mCardPopupWindow.showAtLocation(bottomTabLayout, Gravity.BOTTOM, 0, 0);
				mCardPopupWindow.setAnimationStyle(R.style.exchange_card_pop); // 动画效果
				mCardPopupWindow.setOutsideTouchable(true);
				mCardPopupWindow.setFocusable(true);
				mCardPopupWindow.update();
				mCanversLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Returning true for ACTION_DOWN is what makes the later ACTION_UP reach this listener; it
		// also consumes every event on the image.
		return true;
	}

	/**
	 * ================== 名片翻转END=================================
	 */

}
