/*
 * Shows a business card previewed from a map passed in the launching intent, lets the user flip
 * between front and back template images, pick another template, and submit the card to a server.
 * The map cardHashMap is shared by every step: setViews fills the text views from it, a template
 * choice rewrites its template_id, and the submit task sends its fields, then merges and stores it
 * in preferences. A flip runs in two halves. applyRotation turns the container from 0 to 90
 * degrees, DisplayNextView posts SwapViews when that ends, and SwapViews swaps the image and
 * finishes the turn. The isOverturn and isReverseSide flags track which side is showing.
 */
package com.tornelio.dalingjie.activity.mycard.addcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.FileUtils;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.anim.RotateAnimation;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PreviewCardActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {

	private TitleBarView mTitleBarView;
	private ViewGroup mContainer;
	private RelativeLayout rlCardLayout;
	private Button reverseSideBtn, finishCardBtn, selectTemplateBtn;
	private TextView tvName, tvENName, tvPosition, tvENPosition, tvCompany, tvMobile, tvEmail, tvAddress;
	/**
	 * Raw map taken from the "cardHashMap" extra; setViews reads it without a null check, so the
	 * launching intent must supply it.
	 */
	private HashMap cardHashMap;
	/**
	 * Launch flags that decide which extras are forwarded to the template selector when the user
	 * leaves through back or the title bar.
	 */
	private boolean formAdd, formPreview;
	/**
	 * X position of the last ACTION_DOWN on the template image; ACTION_UP compares against it to
	 * choose the flip direction.
	 */
	private float downX;
	/**
	 * Drives the reverse button label and is toggled on each press of that button.
	 */
	private boolean isReverseSide = false;
	private ImageView templateImageView = null;
	/**
	 * True once the back side has been rotated in; it stops the same flip from repeating, so a
	 * second right swipe does nothing.
	 */
	private boolean isOverturn = false;

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CHANGE_TEMPLATE = 100;

	/**
	 * arg1 1 hides the text overlay and any other value shows it. SwapViews sends 1 after 100 ms
	 * when turning to the back and 2 after 400 ms when turning to the front, so the texts only sit
	 * on the front side.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
		setContentView(R.layout.activity_preview_card);
		cardHashMap = (HashMap) getIntent().getSerializableExtra("cardHashMap");
		formPreview = getIntent().getBooleanExtra("formPreview", false);
		formAdd = getIntent().getBooleanExtra("formAdd", false);
		// Views must be looked up before setViews and setListeners run, because both use the
		// fields findViews assigns.
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		View cardLayout = findViewById(R.id.card_layout);
		cardLayout.setOnClickListener(this);
		mContainer = (ViewGroup) cardLayout.findViewById(R.id.container);
		rlCardLayout = (RelativeLayout) cardLayout.findViewById(R.id.rl_card_layout);
		tvName = (TextView) cardLayout.findViewById(R.id.tv_card_nickName);
		tvENName = (TextView) cardLayout.findViewById(R.id.tv_card_english_nickName);
		tvPosition = (TextView) cardLayout.findViewById(R.id.tv_card_postion);
		tvENPosition = (TextView) cardLayout.findViewById(R.id.tv_card_english_postion);
		tvCompany = (TextView) cardLayout.findViewById(R.id.tv_card_company_name);
		tvAddress = (TextView) cardLayout.findViewById(R.id.tv_card_address);
		tvMobile = (TextView) cardLayout.findViewById(R.id.tv_card_mobile);
		tvEmail = (TextView) cardLayout.findViewById(R.id.tv_card_email);
		templateImageView = (ImageView) cardLayout.findViewById(R.id.card_template_img);
		reverseSideBtn = (Button) findViewById(R.id.btn_reverse_side);
		finishCardBtn = (Button) findViewById(R.id.btn_finish_card);
		selectTemplateBtn = (Button) findViewById(R.id.btn_select_template);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("预览");
		// Appending "" turns each value into a String, so a missing key shows as the text "null".
		tvName.setText(cardHashMap.get("name") + "");
		tvENName.setText(cardHashMap.get("name_en") + "");
		tvPosition.setText(cardHashMap.get("position") + "");
		tvENPosition.setText(cardHashMap.get("position_en") + "");
		tvCompany.setText(cardHashMap.get("company") + "");
		tvMobile.setText(cardHashMap.get("mobile") + "");
		tvEmail.setText(cardHashMap.get("email") + "");
		// Province, city, area and street are joined with no separator between them.
		tvAddress.setText(cardHashMap.get("province") + "" + cardHashMap.get("city") + "" + cardHashMap.get("area")
				+ cardHashMap.get("address"));
		// The local database maps template_id to a relative image path, which is appended to the
		// image base URL.
		String templateUrl = DataBaseDao.getInstance(PreviewCardActivity.this).getTemplateImageUrlData(cardHashMap.get("template_id") + "");
		if (templateUrl != null && !StringUtil.isBlank(templateUrl)) {
			ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + templateUrl, templateImageView,
					MSYApplication.templateOptions);
		} else {
			// Falls back to the bundled front image when the database has no path for this
			// template.
			templateImageView.setImageResource(R.drawable.template_1_front);
		}
	}

	@Override
	protected void setListeners() {
		reverseSideBtn.setOnClickListener(this);
		finishCardBtn.setOnClickListener(this);
		selectTemplateBtn.setOnClickListener(this);
		// The touch listener turns horizontal swipes on the template image into flips.
		templateImageView.setOnTouchListener(this);
		// Reopens the template selector with the same flag and the current map, so edits made here
		// carry back. With neither flag set, it only finishes.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (formAdd) {
					Intent intent = new Intent(PreviewCardActivity.this, SelectTemplateActivity.class);
					intent.putExtra("formAdd", formAdd);
					intent.putExtra("cardHashMap", cardHashMap);
					startActivity(intent);
				} else if (formPreview) {
					Intent intent = new Intent(PreviewCardActivity.this, SelectTemplateActivity.class);
					intent.putExtra("cardHashMap", cardHashMap);
					intent.putExtra("formPreview", true);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled the same way as the title bar's left button; every other
		// key goes to the default handling.
		boolean result =true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (formAdd) {
				Intent intent = new Intent(PreviewCardActivity.this, SelectTemplateActivity.class);
				intent.putExtra("formAdd", formAdd);
				intent.putExtra("cardHashMap", cardHashMap);
				startActivity(intent);
			} else if (formPreview) {
				Intent intent = new Intent(PreviewCardActivity.this, SelectTemplateActivity.class);
				intent.putExtra("cardHashMap", cardHashMap);
				intent.putExtra("formPreview", true);
				startActivity(intent);
			}
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reverse_side:
			// Going to the back always starts a 0 to 90 turn with position 0. Going to the front
			// only rotates when isOverturn is set, so the flags stay in step with swipes. For
			// example, after a right swipe both flags are true; a press then sets isReverseSide
			// false and, because isOverturn is true, turns the card back.
			isReverseSide = !isReverseSide;
			if (isReverseSide) {
				reverseSideBtn.setText("正面");
				applyRotation(0, 0, 90);
				isOverturn = true;
			} else {
				reverseSideBtn.setText("反面");
				if (isOverturn) {
					applyRotation(-1, 180, 90);
					isOverturn = false;
				}
			}
			break;
		case R.id.btn_select_template:
			Intent intent = new Intent(PreviewCardActivity.this, SelectTemplateActivity.class);
			intent.putExtra("formPreview", true);
			intent.putExtra("cardHashMap", cardHashMap);
			// The chosen template comes back through onActivityResult under request code
			// CHANGE_TEMPLATE.
			startActivityForResult(intent, CHANGE_TEMPLATE);
			break;
		case R.id.btn_finish_card:
			submitCardDataAsyncTask task = new submitCardDataAsyncTask(PreviewCardActivity.this);
			task.execute();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects a "data" extra holding a HashMap whose "jsondata" entry is a JSON string with
		// "name" and "template_img" fields.
		if (requestCode == CHANGE_TEMPLATE) {
			if (data != null) {
				Bundle results = data.getExtras();
				if (results != null) {
					HashMap map = (HashMap) results.getSerializable("data");
					if (map != null) {
						Map infoMap = JsonUtil.jsonStrToMap(map.get("jsondata") + "");
						String templateId = infoMap.get("name") + "";
						if (StringUtil.isNotBlank(templateId)) {
							// The template id is the text before the first underscore of name, so
							// "3_blue" stores "3". A name without an underscore makes substring(0,
							// -1) throw.
							cardHashMap.put("template_id", templateId.substring(0, templateId.indexOf("_")));
							ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + infoMap.get("template_img"),
									templateImageView, MSYApplication.templateOptions);
						}
					}
				}
			}
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param position
	 *            0 or greater to turn to the reverse side, -1 to turn back to
	 *            the front side
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final RotateAnimation rotation = new RotateAnimation(start, end, centerX, centerY, 310.0f, true);
		// Each half lasts 500 ms, so a full flip takes one second. Fill-after holds the edge-on 90
		// degree pose until SwapViews starts the second half.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The position value travels through the listener to SwapViews, where it picks which side
		// to show.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * 0 or greater means turn to the back; -1 means turn to the front.
		 */
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting defers the swap to a later message on the view's queue instead of running it
			// inside the animation callback.
			mContainer.post(new SwapViews(mPosition));
		}

		@Override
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
			// The centre is read again at run time so the second half pivots on the container's
			// current size.
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			RotateAnimation rotation;

			// Back side: the reverse image path comes from the database, with the bundled reverse
			// drawable as fallback.
			if (mPosition > -1) {
				String templateUrl = DataBaseDao.getInstance(PreviewCardActivity.this)
						.getReverseSideTemplateImageUrlData(cardHashMap.get("template_id") + "");
				if (StringUtil.isNotBlank(templateUrl)) {
					ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + templateUrl,
							templateImageView, MSYApplication.templateOptions);
				} else {
					templateImageView.setImageResource(R.drawable.template_1_contrary);
				}

				// Continues from the edge-on 90 degrees to 180 so the new image turns into view.
				rotation = new RotateAnimation(90, 180, centerX, centerY, 310.0f, false);
				Message message = mHandler.obtainMessage(1);
				message.arg1 = 1;
				mHandler.sendMessageDelayed(message, 100);
			} else {
				String templateUrl = DataBaseDao.getInstance(PreviewCardActivity.this).getTemplateImageUrlData(
						cardHashMap.get("template_id") + "");
				if (StringUtil.isNotBlank(templateUrl)) {
					ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + templateUrl,
							templateImageView, MSYApplication.templateOptions);
				} else {
					templateImageView.setImageResource(R.drawable.template_1_front);
				}
				// Turning to the front continues from 90 down to 0, mirroring the 180 to 90 first
				// half started for this direction.
				rotation = new RotateAnimation(90, 0, centerX, centerY, 310.0f, false);
				Message message = mHandler.obtainMessage(1);
				message.arg1 = 2;
				// The 400 ms delay brings the text overlay back near the end of the 500 ms second
				// half.
				mHandler.sendMessageDelayed(message, 400);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// Decelerating here after the accelerating first half makes the flip ease in and out.
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			if (upX > downX) { // moved right: turn to the reverse side
				// A right swipe flips to the back only if the back is not already showing; it sets
				// both flags and the button label the way a button press would.
				if (!isOverturn) {
					applyRotation(0, 0, 90);
					isOverturn = true;
					isReverseSide = true;
					reverseSideBtn.setText("正面");
				}
			} else if (upX < downX) { // moved left: turn back to the front
				// A left swipe only acts while the back is showing.
				if (isOverturn) {
					applyRotation(-1, 180, 90);
					isOverturn = false;
					isReverseSide = false;
					reverseSideBtn.setText("反面");
				}
			}
			break;
		default:
			break;
		}
		// Returning true consumes ACTION_DOWN, which the view needs in order to receive the
		// matching ACTION_UP.
		return true;
	}

	private class submitCardDataAsyncTask extends ProgressAsyncTask {

		/**
		 * Server message shown to the user when doTask returns 2.
		 */
		String message = null;

		public submitCardDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("提交名片数据...");
			String submitCardUrl = "https://interface.cardapp.example/Service//Card/updateCardInfo";

			RequestParams params = new RequestParams();
			// The card id comes from the application object, not from the map.
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("name", cardHashMap.get("name") + "");
			params.put("name_en", cardHashMap.get("name_en") + "");
			params.put("position", cardHashMap.get("position") + "");
			params.put("position_en", cardHashMap.get("position_en") + "");

			// pic_url is sent only when it is non-blank and not the literal "null" that
			// concatenating a missing value produces; otherwise an empty string is sent.
			if (StringUtil.isNotBlank(cardHashMap.get("pic_url") + "")
					&& !(cardHashMap.get("pic_url") + "").equalsIgnoreCase("null")) {
				params.put("pic_url", cardHashMap.get("pic_url") + "");
			} else {
				params.put("pic_url", "");
			}
			params.put("company", cardHashMap.get("company") + "");
			params.put("company_en", cardHashMap.get("company_en") + "");
			params.put("mobile", cardHashMap.get("mobile") + "");
			params.put("email", cardHashMap.get("email") + "");
			params.put("province", cardHashMap.get("province") + "");
			params.put("city", cardHashMap.get("city") + "");
			params.put("area", cardHashMap.get("area") + "");
			params.put("address", cardHashMap.get("address") + "");
			// The English address, industry, role and region fields are always sent empty.
			params.put("address_en", "");
			params.put("industry", cardHashMap.get("industry") + "");
			params.put("industry_en", "");
			params.put("role", cardHashMap.get("role") + "");
			params.put("role_en", "");
			params.put("wechat", cardHashMap.get("wechat") + "");
			params.put("weibo", cardHashMap.get("weibo") + "");
			params.put("qq", cardHashMap.get("qq") + "");
			if (cardHashMap.get("template_id") != null && !StringUtil.isBlank(cardHashMap.get("template_id") + "")) {
				params.put("template_id", cardHashMap.get("template_id") + "");
			} else {
				// A card with no template id is submitted with template "1".
				params.put("template_id", "1");
			}
			params.put("province_en", "");
			params.put("city_en", "");
			params.put("area_en", "");
			params.put("phone", cardHashMap.get("phone") + "");
			params.put("website", cardHashMap.get("website") + "");
			params.put("fax", cardHashMap.get("fax") + "");
			params.put("longitude", cardHashMap.get("longitude") + "");
			params.put("latitude", cardHashMap.get("latitude") + "");

			String submitCardResult = NetworkUtil.postHttpContentStr(submitCardUrl, params.toByte());

			if (StringUtil.isNotBlank(submitCardResult)) {
				Map resultMap = JsonUtil.jsonStrToMap(submitCardResult);
				// A null parse result leaves status null, which falls through to result 3.
				String status = resultMap == null ? null : resultMap.get("status") + "";

				if (status != null && status.equals("1")) {
					HashMap<String, String> storedCard = JsonUtil.jsonStrToHashMap(PreferenceUtil.getString(activity, "my_card_info"));
					if (storedCard != null) { // 表单没有的字段 (card_id、qr_code_url) 沿用已存的名片
						// Form values overwrite the stored ones, and then cardHashMap picks up any
						// key only the stored card has. For example, stored {card_id, name "A"}
						// and form {name "B"} give {card_id, name "B"}.
						storedCard.putAll(cardHashMap);
						cardHashMap.putAll(storedCard);
					}
					String pic_url = "";
					// A head photo is only considered when the card has a non-blank name.
					if (cardHashMap != null && StringUtil.isNotBlank(cardHashMap.get("name") + "")) {
						pic_url = cardHashMap.get("pic_url") + "";
					}
					if (StringUtil.isNotBlank(pic_url)) {
						submitCardUrl = "https://interface.cardapp.example/Service//Card/uploadHeadPortrait";
						List<NameValuePair> listParams = new ArrayList<NameValuePair>();
						listParams.add(new BasicNameValuePair("card_id", MSYApplication.getInstance().getCardId()));
						listParams.add(new BasicNameValuePair("headportrait", (cardHashMap.get("pic_url") + "")));

						// pic_url is treated as a file name under Configuration.FILE_ROOT, and the
						// upload only happens when that local file exists.
						File headPhotoFile = new File(Configuration.FILE_ROOT, cardHashMap.get("pic_url") + "");
						if (FileUtils.isFileExist(headPhotoFile.getPath())) {
							// Posts the file under the part name "headportrait" together with the
							// card id and file name pairs.
							submitCardResult = NetworkUtil.uploadFileData(listParams, headPhotoFile,
									"headportrait", submitCardUrl);
							if (StringUtil.isNotBlank(submitCardResult)) {
								resultMap = JsonUtil.jsonStrToMap(submitCardResult);
								status = resultMap == null ? null : "" + resultMap.get("status");

								if (status != null && status.equals("1")) {
									// The reply's "card" value is itself JSON; its pic_url
									// replaces the local file name before the card is saved.
									String userData = "" + resultMap.get("card");
									resultMap = JsonUtil.jsonStrToMap(userData);
									resultMap = JsonUtil.jsonStrToMap(userData);
									cardHashMap.put("pic_url", resultMap.get("pic_url") + "");
									PreferenceUtil.putString(activity, "my_card_info",
											JsonUtil.hashMapToJson(cardHashMap));
									return 1;
								} else if (status != null && status.equals("0")) {
									message = (String) resultMap.get("message");
									return 2;
								}
							}
							return 3; // 头像上传无应答或应答无法识别时不算成功
						} else {
							// When there is no local file, the updated card is stored without
							// uploading, and the task still returns 1.
							PreferenceUtil.putString(activity, "my_card_info",
									JsonUtil.hashMapToJson(cardHashMap));
						}
					} else {
						PreferenceUtil.putString(activity, "my_card_info",
								JsonUtil.hashMapToJson(cardHashMap));
					}
					// Reached after either path that stored the card without a photo upload.
					return 1;
				} else if (status != null && status.equals("0")) {
					message = (String) resultMap.get("message");
					return 2;
				} else {
					return 3;
				}
			}
			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On 1 a toast is shown and the activity closes. On 2 a dialog shows the server text.
			// On 3 a dialog shows a fixed network error. The dialog buttons only dismiss.
			if (result == 1) {
				Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (result == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else if (result == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			// The base class gets the result last, after the toast or dialog is shown.
			super.onPostExecute(result);
		}
	}
}
