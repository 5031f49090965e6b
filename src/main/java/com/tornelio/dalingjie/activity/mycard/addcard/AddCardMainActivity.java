/*
 * Lets the user fill in or edit a business card on two tabs of required and optional fields. The
 * user can also pick a head photo by camera or gallery followed by a square crop, and choose
 * industry, function and province/city/district, while the latest location fix is recorded. Card
 * data arrives either as a serialized map in the launching intent or as JSON saved in preferences,
 * and ininData copies it into the form. Pressing the preview button validates fields in a fixed
 * order and rebuilds a map from the form. For a new card that map goes to the template picker; for
 * an existing one submitCardDataAsyncTask posts it, uploads the head photo and saves the merged
 * card back to preferences. Industry and function names shown to the user are translated to ids
 * through maps built from local database rows.
 */
package com.tornelio.dalingjie.activity.mycard.addcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.exchange.LocationListener;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.BitmapUtils;
import com.tornelio.dalingjie.util.FileUtils;
import com.tornelio.dalingjie.util.GUIDUtil;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;
import com.tornelio.dalingjie.widget.view.TitleBarView;
import com.tornelio.dalingjie.widget.wheel.ProvinceCityCountyDialogActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCardMainActivity extends BaseFragmentActivity implements LocationListener, View.OnClickListener {

	/**
	 * Request codes let onActivityResult tell apart the four results that come back to it, so each
	 * must stay distinct.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1; // 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2; // 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3; // 結果
	private static final int DIALOG_PROVINCE_CITY = 4;

	// 头像文件
	private File headPhotoFile = new File(Configuration.FILE_ROOT, GUIDUtil.getGuidStr() + ".jpg");
	
	private ImageView addCardHeadImg = null;
	private EditText nameEdt, positionEdt, companyEdt, mobileEdt, emailEdt, addressEdt;
	private EditText enNameEdt, enPositionEdt, enCompanyEdt, enMobileEdt, enFaxEdt, websiteEdt, weChatEdt, qqEdt, weiboEdt;
	private Button tradeBtn, functionBtn, previewCardBtn, provinceCityBtn;
	private LinearLayout baseLayout, optionalLayout;
	
	private TitleBarView mTitleBarView;
	/**
	 * Maps display name to id; getIndustryData fills it and an industry pick reads it. functionHM
	 * plays the same role for functions.
	 */
	private HashMap<String, String> industryHM = new HashMap<String, String>();
	private HashMap<String, String> functionHM = new HashMap<String, String>();
	/**
	 * Display names in database row order, used as dialog items. An index from the dialog is
	 * looked up here and then turned into an id through the matching HashMap.
	 */
	private String[] industryArray, functionArray;
	/**
	 * Hold ids, not names, of the chosen function and industry. A dialog pick sets them, as do
	 * getIndustryStr and getFunctionStr when existing data is loaded, and a blank value blocks
	 * submission.
	 */
	private String functionValue, tradeValue;
	/**
	 * True when launched from the add flow. It sets the button label and sends a press to template
	 * selection instead of a direct update.
	 */
	private boolean formAdd;
	
	//百度地图
	private LocationClient mLocationClient;  //地址定位
	/**
	 * Kept as text and null until the first GPS or network fix arrives; in that case the submitted
	 * map holds null and the request gets the text "null".
	 */
	private String longitude;  //经度
	private String latitude;  //纬度
	
	/**
	 * Loaded card data, or null when neither the intent nor preferences supplies one. Values are
	 * read with "" + get(...), so a missing key becomes the text "null".
	 */
	@SuppressWarnings("rawtypes")
	private HashMap cardInfoHashMap = null;

	
	/**
	 * 地址选择引用
	 */
	protected String mCurrentProviceName;
	/**
	 * Selected region parts. When province equals city, the district is treated as the city and
	 * area is sent empty.
	 */
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_carddata);
		// With any extras, the card comes from the intent and formAdd from its flag. Without
		// extras the saved card JSON is used and formAdd stays false.
		if(getIntent().getExtras() != null){
			@SuppressWarnings("unchecked")
			HashMap<String, String> hm = (HashMap<String, String>) getIntent().getExtras().getSerializable("cardInfoHashMap");
			cardInfoHashMap = hm;
			formAdd = getIntent().getBooleanExtra("formAdd", false);
		}else {
			String cardInfoStr = PreferenceUtil.getString(this, "my_card_info");
			if(StringUtil.isNotBlank(cardInfoStr)){
				cardInfoHashMap = JsonUtil.jsonStrToHashMap(cardInfoStr);
			}
		}
		// Views must be found before ininData writes into them. Location starts last so fixes can
		// fill the coordinates while the user edits.
		findViews();
		setViews();
		setListeners();
		ininData();
		initLocation(); 
	}
	
	@Override  
	protected void onStop() {  
	    // Stops the client shared through the application; only initLocation starts it, and that
	    // runs in onCreate.
	    mLocationClient.stop();  
	    // 退出时销毁定位  
	    super.onStop();  
	} 
	
	/**
	 * 开始定位
	 */
	private void initLocation() {  
	    // The client belongs to the application, so this activity only configures, starts and
	    // stops it, and registers itself to receive fixes through onLocationChanged.
	    mLocationClient = ((MSYApplication) getApplication()).mLocationClient;  
	    LocationClientOption option = new LocationClientOption();  
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	    option.setCoorType("gcj02");  
	    // Scan span is in milliseconds: 10000 asks for a fix every 10 seconds.
	    int span = 10000;  
	    option.setScanSpan(span); 
	    option.setIsNeedAddress(true);
	    mLocationClient.setLocOption(option);  
	    mLocationClient.start();  
	    ((MSYApplication) getApplication()).setLocationListener(this);
	}  
	
	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		addCardHeadImg = (ImageView) findViewById(R.id.img_add_card_head);
		baseLayout = (LinearLayout) findViewById(R.id.base_layout);
		optionalLayout = (LinearLayout) findViewById(R.id.optional_layout);
		nameEdt = (EditText) findViewById(R.id.et_chinese_name);
		positionEdt = (EditText) findViewById(R.id.et_chinese_position);
		companyEdt = (EditText) findViewById(R.id.et_chinese_company);
		mobileEdt = (EditText) findViewById(R.id.et_chinese_mobile);
		// The mobile number cannot be edited here. It comes from the saved "card_mobile"
		// preference or from the loaded card.
		mobileEdt.setEnabled(false);
		emailEdt = (EditText) findViewById(R.id.et_chinese_email);
		addressEdt = (EditText) findViewById(R.id.et_chinese_address);
		tradeBtn = (Button) findViewById(R.id.btn_trade);
		functionBtn = (Button) findViewById(R.id.btn_function);
		provinceCityBtn = (Button) findViewById(R.id.btn_province_city);
		enNameEdt = (EditText) findViewById(R.id.et_english_name);
		enPositionEdt = (EditText) findViewById(R.id.et_english_position);
		enCompanyEdt = (EditText) findViewById(R.id.et_english_company);
		enMobileEdt = (EditText) findViewById(R.id.et_english_mobile);
		enFaxEdt = (EditText) findViewById(R.id.et_fax);
		websiteEdt = (EditText) findViewById(R.id.et_website);
		weChatEdt = (EditText) findViewById(R.id.et_wechat);
		qqEdt = (EditText) findViewById(R.id.et_qq);
		weiboEdt = (EditText) findViewById(R.id.et_weibo);
		previewCardBtn = (Button) findViewById(R.id.btn_preview_card);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setGroupTitleLeft("基本资料");
		mTitleBarView.setGroupTitleRight("选填资料");
	}

	@SuppressWarnings("unchecked")
	private void ininData() {
		// Builds the name arrays and name-to-id maps first, so the industry and function dialogs
		// opened later have their items.
		this.getIndustryData();
		this.getFunctionData();
		mobileEdt.setText(PreferenceUtil.getString(this, "card_mobile"));
		baseLayout.setVisibility(View.VISIBLE);
		optionalLayout.setVisibility(View.GONE);
		// Fields are filled only when a map is present and its name text is not blank; otherwise
		// the form starts empty apart from the mobile number.
		if (cardInfoHashMap != null && StringUtil.isNotBlank("" + cardInfoHashMap.get("name"))) {
			nameEdt.setText("" + cardInfoHashMap.get("name"));
			positionEdt.setText("" + cardInfoHashMap.get("position"));
			companyEdt.setText("" + cardInfoHashMap.get("company"));
			mobileEdt.setText("" + cardInfoHashMap.get("mobile"));
			emailEdt.setText("" + cardInfoHashMap.get("email"));
			addressEdt.setText("" + cardInfoHashMap.get("address"));
			// getIndustryStr also stores the id in tradeValue, so a loaded card passes the
			// industry check without a new pick. getFunctionStr does the same for functionValue.
			tradeBtn.setText(getIndustryStr("" + cardInfoHashMap.get("industry")));
			functionBtn.setText(getFunctionStr("" + cardInfoHashMap.get("role")));
			enNameEdt.setText("" + cardInfoHashMap.get("name_en"));
			enPositionEdt.setText("" + cardInfoHashMap.get("position_en"));
			enCompanyEdt.setText("" + cardInfoHashMap.get("company_en"));
			enMobileEdt.setText("" + cardInfoHashMap.get("phone"));
			enFaxEdt.setText("" + cardInfoHashMap.get("fax"));
			websiteEdt.setText("" + cardInfoHashMap.get("website"));
			weChatEdt.setText("" + cardInfoHashMap.get("wechat"));
			qqEdt.setText("" + cardInfoHashMap.get("qq"));
			weiboEdt.setText("" + cardInfoHashMap.get("weibo"));
			String province = "" + cardInfoHashMap.get("province");
			String city = "" + cardInfoHashMap.get("city");
			
			// A stored card whose province equals its city shows two parts; otherwise three parts
			// are joined with single spaces.
			if (province.equals(city)) {
				provinceCityBtn.setText(cardInfoHashMap.get("province") + " " + cardInfoHashMap.get("city"));
			} else {
				provinceCityBtn.setText(cardInfoHashMap.get("province") + " " + cardInfoHashMap.get("city") + " " + cardInfoHashMap.get("area"));
			}
			mCurrentProviceName = "" + cardInfoHashMap.get("province");
			mCurrentCityName = "" + cardInfoHashMap.get("city");
			mCurrentDistrictName = "" + cardInfoHashMap.get("area");
			
			// A local copy under FILE_ROOT is preferred. When it cannot be decoded, the image is
			// loaded from the server path by the shared image loader with the application's
			// display options.
			Bitmap b = BitmapUtils.getBitmap(Configuration.FILE_ROOT + cardInfoHashMap.get("pic_url"));
			// 设置图片
			if (b == null) {
				ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + cardInfoHashMap.get("pic_url"), addCardHeadImg, MSYApplication.options);
			} else {
				@SuppressWarnings("deprecation")
				Drawable drawable = new BitmapDrawable(b);
				addCardHeadImg.setImageDrawable(drawable);
			}
			// Editing an existing card ends with a direct update, so the button reads "完成". The
			// add flow goes on to a preview, so it reads "预览".
			if (!formAdd) {
				previewCardBtn.setText("完成");
			} else {
				previewCardBtn.setText("预览");
			}
		} 
	}

	@Override
	protected void setListeners() {
		addCardHeadImg.setOnClickListener(this);
		tradeBtn.setOnClickListener(this);
		functionBtn.setOnClickListener(this);
		previewCardBtn.setOnClickListener(this);
		provinceCityBtn.setOnClickListener(this);
		// Tab switching: the enabled tab is the one that can be switched to. The current tab is
		// disabled, so a second tap on it does nothing.
		mTitleBarView.getGroupTitleLeft().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getGroupTitleLeft().isEnabled()) {
					mTitleBarView.getGroupTitleLeft().setEnabled(false);
					mTitleBarView.getGroupTitleRight().setEnabled(true);
					baseLayout.setVisibility(View.VISIBLE);
					optionalLayout.setVisibility(View.GONE);
				}
			}
		});
		mTitleBarView.getGroupTitleRight().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getGroupTitleRight().isEnabled()) {
					mTitleBarView.getGroupTitleLeft().setEnabled(true);
					mTitleBarView.getGroupTitleRight().setEnabled(false);
					baseLayout.setVisibility(View.GONE);
					optionalLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Simulates a tap so the base tab starts selected. This has an effect only if the left tab
		// is enabled at that point.
		mTitleBarView.getGroupTitleLeft().performClick();
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddCardMainActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_add_card_head:
			showDialog();
			break;
		case R.id.btn_province_city:
			startActivityForResult(new Intent(this, ProvinceCityCountyDialogActivity.class), DIALOG_PROVINCE_CITY);
			break;
		case R.id.btn_trade:
			// The dialog index selects a display name, which is shown on the button and turned
			// back into an id through industryHM. With duplicate names, the map holds the id of
			// the last row read.
			AlertDialogView.showArrayDialog(this, "选择行业", -1, industryArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tradeBtn.setText(industryArray[which]);
					tradeValue = industryHM.get(industryArray[which]);
				}
			});
			break;
		case R.id.btn_function:
			AlertDialogView.showArrayDialog(this, "选择职能", -1, functionArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					functionBtn.setText(functionArray[which]);
					functionValue = functionHM.get(functionArray[which]);
				}
			});
			break;
		case R.id.btn_preview_card:
			// Checks run in this order and stop at the first failure with one toast. For example,
			// a 10-digit mobile passes the blank check but fails the check for exactly 11
			// characters.
			if(StringUtil.isBlank(nameEdt.getText().toString())){
				Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(positionEdt.getText().toString())) {
				Toast.makeText(this, "请输入您的职位", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(companyEdt.getText().toString())) {
				Toast.makeText(this, "请输入您的公司", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(mobileEdt.getText().toString())) {
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
			} else if (mobileEdt.getText().toString().length() != 11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(emailEdt.getText().toString())) {
				Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_SHORT).show();
			} else if (!isEmail(emailEdt.getText().toString())) {
				Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				
			} else if(StringUtil.isBlank(provinceCityBtn.getText().toString())){
				Toast.makeText(this, "请选择省市县", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(addressEdt.getText().toString())) {
				Toast.makeText(this, "请输入您的地址", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(tradeValue)) {
				Toast.makeText(this, "请选择行业", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(functionValue)) {
				Toast.makeText(this, "请选择职能", Toast.LENGTH_SHORT).show();
			} else { 
				HashMap<String, String> cardHashMap = new HashMap<String, String>();
				cardHashMap.put("name", nameEdt.getText().toString());
				cardHashMap.put("position", positionEdt.getText().toString());
				Object oldPicUrl = cardInfoHashMap != null ? cardInfoHashMap.get("pic_url") : null;
				// 新拍的头像优先，没有时沿用原来的头像
				if (FileUtils.isFileExist(headPhotoFile.getPath()) && FileUtils.isFileExist(Configuration.FILE_ROOT + headPhotoFile.getName())) {
					// Only the file name is stored; FILE_ROOT is prepended again whenever the file
					// is read or uploaded.
					cardHashMap.put("pic_url", headPhotoFile.getName());
				} else {
					// With no card loaded this stores the text "null", which the submit task sends
					// as an empty pic_url.
					cardHashMap.put("pic_url", "" + oldPicUrl);
				}
				cardHashMap.put("company", companyEdt.getText().toString());
				cardHashMap.put("mobile", mobileEdt.getText().toString());
				cardHashMap.put("email", emailEdt.getText().toString());
				cardHashMap.put("address", addressEdt.getText().toString());
				// Province equal to city means the district fills the city slot and area is empty.
				// For example, province "A", city "A", district "B" is saved as province A, city
				// B, area "".
				if (mCurrentProviceName.equals(mCurrentCityName)) {
					cardHashMap.put("province", mCurrentProviceName);
					cardHashMap.put("city", mCurrentDistrictName);
					cardHashMap.put("area", "");
				} else {
					cardHashMap.put("province", mCurrentProviceName);
					cardHashMap.put("city", mCurrentCityName);
					cardHashMap.put("area", mCurrentDistrictName);
				}
				
				cardHashMap.put("industry", tradeValue);
				cardHashMap.put("role", functionValue);
				cardHashMap.put("name_en", enNameEdt.getText().toString());
				cardHashMap.put("position_en", enPositionEdt.getText().toString());
				cardHashMap.put("company_en", enCompanyEdt.getText().toString());
				cardHashMap.put("phone", enMobileEdt.getText().toString());
				cardHashMap.put("fax", enFaxEdt.getText().toString());
				cardHashMap.put("website", websiteEdt.getText().toString());
				cardHashMap.put("wechat", weChatEdt.getText().toString());
				cardHashMap.put("weibo", weiboEdt.getText().toString());
				cardHashMap.put("qq", qqEdt.getText().toString());
				cardHashMap.put("latitude", latitude);
				cardHashMap.put("longitude", longitude);
				
				Log.e("save card data", JsonUtil.mapToJson(cardHashMap));
				
				// A direct update happens only for an existing named card outside the add flow.
				// Every other case goes to template selection with the form map.
				if (!formAdd && cardInfoHashMap != null && StringUtil.isNotBlank("" + cardInfoHashMap.get("name"))) {
					// A missing or blank template id falls back to "1".
					if (StringUtil.isBlank((String) cardInfoHashMap.get("template_id"))) {
						cardHashMap.put("template_id", "1");
					} else {
						cardHashMap.put("template_id", "" + cardInfoHashMap.get("template_id"));
					}
					Log.e("submitCardDataAsyncTask", cardHashMap.toString());
					new submitCardDataAsyncTask(this, cardHashMap).execute();
				} else {
					Intent intent = new Intent(this, SelectTemplateActivity.class);
					intent.putExtra("cardHashMap", cardHashMap);
					intent.putExtra("formAdd", true);
					startActivity(intent);
					// The form closes, so going back from template selection does not return here.
					finish();
				}
			}
			break;
		}
	}
	
	/**
	 * 验证邮箱地址是否正确
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email){
		String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
		Pattern p = Pattern.compile(regex); 
		Matcher m = p.matcher(email); 
		return m.matches();	
	}
	
	/**
	 * 根据行业id取行业名称
	 */
	@SuppressWarnings("rawtypes")
	private String getIndustryStr(String id) {
		// Returns "" when no row matches, leaving the button blank while tradeValue still holds
		// the id.
		String industryStr = "";
		tradeValue = id;
		// Each row holds a JSON string under "jsondata". It is parsed per row and its id compared
		// as text, and the loop stops at the first match.
		ArrayList<HashMap<String, Object>> list = DataBaseDao.getInstance(this).getIndustryData();
		for (HashMap<String, Object> hashMap : list) {
			Map map = JsonUtil.jsonStrToMap("" + hashMap.get("jsondata"));
			String ids = "" + map.get("id");
			if (ids.equals(id)) {
				industryStr = "" + map.get("name");
				break;
			}
		}
		return industryStr;
	}
	
	@SuppressWarnings("rawtypes")
	private void getIndustryData() {
		ArrayList<HashMap<String, Object>> list = DataBaseDao.getInstance(this).getIndustryData();
		// The array is sized from the row count, so array slots and map entries come from one pass
		// and positions follow row order.
		industryArray = new String[list.size()];
		int i = 0;
		for (HashMap<String, Object> hashMap : list) {
			Map map = JsonUtil.jsonStrToMap("" + hashMap.get("jsondata"));
			String id = "" + map.get("id");
			String name = "" + map.get("name");
			industryHM.put(name, id);
			industryArray[i] = name;
			i++;
		}
	}
	
	/**
	 * 根据职能id取职能名称
	 */
	@SuppressWarnings("rawtypes")
	private String getFunctionStr(String id) {
		String functionStr = "";
		// Same side effect as getIndustryStr: the id is stored in functionValue even when no name
		// is found.
		functionValue = id;
		ArrayList<HashMap<String, Object>> list = DataBaseDao.getInstance(this).getCompetencyData();
		for (HashMap<String, Object> hashMap : list) {
			Map map = JsonUtil.jsonStrToMap("" + hashMap.get("jsondata"));
			String ids = "" + map.get("id");
			if (ids.equals(id)) {
				functionStr = "" + map.get("name");
				break;
			}
		}
		return functionStr;
	}
	
	@SuppressWarnings("rawtypes")
	private void getFunctionData() {
		// Same layout as getIndustryData, but built from the competency rows.
		ArrayList<HashMap<String, Object>> list = DataBaseDao.getInstance(this).getCompetencyData();
		functionArray = new String[list.size()];
		int i = 0;
		for (HashMap<String, Object> hashMap : list) {
			Map map = JsonUtil.jsonStrToMap("" + hashMap.get("jsondata"));
			String id = "" + map.get("id");
			String name = "" + map.get("name");
			functionHM.put(name, id);
			functionArray[i] = name;
			i++;
		}
	}
	
	/**
	 * 头像选择
	 */
	private void showDialog() {
		headPhotoFile.getParentFile().mkdirs(); // 拍照、裁剪都写到 FILE_ROOT，目录可能还没有
		// The positive button captures with the camera into headPhotoFile and the negative one
		// opens the gallery. Both results are then cropped.
		new AlertDialog.Builder(this).setTitle("头像设置")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// EXTRA_OUTPUT makes the camera write the full image to headPhotoFile, so
						// the result handler reads that file rather than the returned intent.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(headPhotoFile));
						startActivityForResult(intent,
								PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setNegativeButton("选择照片", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo flow: camera or gallery, then crop under PHOTO_REQUEST_CUT, then setPicToView. The
		// region picker returns names in extras keyed "provice", "city" and "district".
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) // 取消拍照时没有照片可裁剪
				startPhotoZoom(Uri.fromFile(headPhotoFile), 450);
			break;
		case PHOTO_REQUEST_GALLERY:
			// A null intent means the pick was cancelled, so nothing is cropped.
			if (data != null)
				startPhotoZoom(data.getData(), 450);
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView(data);
			break;
		case DIALOG_PROVINCE_CITY:
            if (requestCode == DIALOG_PROVINCE_CITY && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    mCurrentProviceName = bundle.getString("provice");
                    mCurrentCityName = bundle.getString("city");
                    mCurrentDistrictName = bundle.getString("district");
                    // Same two-or-three part display rule as in ininData, joined here with two
                    // spaces.
                    if (mCurrentProviceName.equals(mCurrentCityName)) {
                		provinceCityBtn.setText(mCurrentProviceName +"  " +mCurrentDistrictName);
                	} else {
                		provinceCityBtn.setText(mCurrentProviceName +"  " +mCurrentCityName +"  " +mCurrentDistrictName);
                	}
                }
            }
            break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int num) {
		Intent intent = new Intent();
		// Asks a crop activity for a 1:1 crop scaled to 320 by 320. The crop comes back as a
		// bitmap in the "data" extra rather than as a file, with face detection turned off.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY : 裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null && headPhotoFile != null && addCardHeadImg != null) {
			FileOutputStream fos = null;
			try {
				Bitmap photo = extras.getParcelable("data");
				// A missing bitmap leaves both the preview and the file unchanged.
				if (photo == null) {
					return;
				}
				@SuppressWarnings("deprecation")
				Drawable drawable = new BitmapDrawable(photo);
				addCardHeadImg.setImageDrawable(drawable);
				
				// 将文件保存到指定的路径
				fos = new FileOutputStream(headPhotoFile);
				// 把流写入文件
				photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream whether or not compress throws.
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts the form map as an update, then uploads the head photo when a local file exists. The
	 * int it returns drives onPostExecute: 1 for success, 2 for a server refusal with message, 3
	 * for no reply or an unreadable one.
	 */
	private class submitCardDataAsyncTask extends ProgressAsyncTask {

		private HashMap<String, String> cardHashMap;
		String message = null;

		public submitCardDataAsyncTask(Activity activity, HashMap<String, String> cardHashMap) {
			super(activity);
			this.cardHashMap = cardHashMap;
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected int doTask() {
			super.setProgressDlgMessage("提交名片数据...");
			
			String cardUrl = "https://interface.cardapp.example/Service//Card/updateCardInfo";
			RequestParams params = new RequestParams();
			
			// The card id comes from the application object, not from the form map.
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("name", cardHashMap.get("name") + ""); //姓名  （参数1）
			params.put("name_en", cardHashMap.get("name_en") + ""); //英文名
			params.put("position", cardHashMap.get("position")+ ""); //职位
			params.put("position_en", cardHashMap.get("position_en") + ""); //英文职位
			// Because "" + get gives "null" for a missing value, both a blank value and the text
			// "null" send an empty pic_url.
			if (StringUtil.isNotBlank(cardHashMap.get("pic_url") + "") && !(cardHashMap.get("pic_url") + "").equalsIgnoreCase("null")) {
				params.put("pic_url", cardHashMap.get("pic_url") + "");
			} else {
				params.put("pic_url", "");
			}
			params.put("company", cardHashMap.get("company")+ ""); //公司
			params.put("company_en", cardHashMap.get("company_en") + ""); //英文公司
			params.put("mobile", cardHashMap.get("mobile")+ ""); //手机
			params.put("email", cardHashMap.get("email")+ ""); //邮箱
			// The region is decided again from the activity fields: when province equals city, the
			// district goes in the city slot and area is empty.
			if(mCurrentProviceName.equals(mCurrentCityName)){
				params.put("province", mCurrentProviceName);
				params.put("city", mCurrentDistrictName);
				params.put("area", "");
			} else {
				params.put("province", cardHashMap.get("province")+ ""); //省份（参数2）
				params.put("city", cardHashMap.get("city")+ ""); // 城市 （参数3）
				params.put("area", cardHashMap.get("area")+ ""); // 区 （参数4）
			}
			params.put("address", cardHashMap.get("address")+ ""); //地址（参数5）
			params.put("address_en", ""); //英文地址
			params.put("industry", cardHashMap.get("industry")+ ""); //行业（参数6）
			params.put("industry_en", "");
			params.put("role", cardHashMap.get("role")+ ""); //职能 （参数7）
			params.put("role_en", "");
			params.put("wechat", cardHashMap.get("wechat")+ ""); //微信
			params.put("weibo", cardHashMap.get("weibo")+ ""); //微博
			params.put("qq", cardHashMap.get("qq")+ ""); //QQ
			params.put("template_id", cardHashMap.get("template_id")+ "");
			params.put("province_en", "");
			params.put("city_en", "");
			params.put("area_en", "");
			params.put("phone", cardHashMap.get("phone") + "");
			params.put("website", cardHashMap.get("website") + "");
			params.put("fax", cardHashMap.get("fax") + "");
			params.put("longitude", cardHashMap.get("longitude") + "");
			params.put("latitude", cardHashMap.get("latitude") + "");
				
			// Starts at success and is lowered by each failure branch below.
			int returnValue = 1;
			String jsonStr = null;
			jsonStr = NetworkUtil.postHttpContentStr(cardUrl, params.toByte());													
			if(StringUtil.isNotBlank(jsonStr)){
				Map map = JsonUtil.jsonStrToMap(jsonStr);
				String status = map == null ? null : map.get("status")+"";
				if (status != null && status.equals("1")) {
					// Merge order: the stored card first takes the form values, then the form map
					// takes everything back. Keys present in both keep the form value, and keys
					// only in storage are added.
					HashMap<String, String> storedCard = JsonUtil.jsonStrToHashMap(PreferenceUtil.getString(activity, "my_card_info"));
					if (storedCard != null) { // 表单没有的字段 (card_id、qr_code_url) 沿用已存的名片
						storedCard.putAll(cardHashMap);
						cardHashMap.putAll(storedCard);
					}
					// A pic_url value leads to the upload step; the name is resolved as a file
					// under FILE_ROOT.
					String pic_url = cardHashMap.get("pic_url") + "";
					if (StringUtil.isNotBlank(pic_url)) {
						String headerPorturl = "https://interface.cardapp.example/Service//Card/uploadHeadPortrait";
						List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
						valuePairs.add(new BasicNameValuePair("card_id", MSYApplication.getInstance().getCardId()));
						valuePairs.add(new BasicNameValuePair("headportrait", cardHashMap.get("pic_url") + ""));
						// Reassigns the activity field, so later preview presses check this file
						// instead of the GUID file made at start.
						headPhotoFile = new File(Configuration.FILE_ROOT, cardHashMap.get("pic_url"));
						
						// 本地头像文件存在时上传
						if (FileUtils.isFileExist(headPhotoFile.getPath())) {
							jsonStr = NetworkUtil.uploadFileData(valuePairs, headPhotoFile, "headportrait", headerPorturl);
							// The result is set to 3 before reading the reply, so only a status of
							// 1 restores success.
							returnValue = 3; // 头像上传无应答或应答无法识别时不算成功

							if (StringUtil.isNotBlank(jsonStr)) {
								map = JsonUtil.jsonStrToMap(jsonStr);
								status = map == null ? null : map.get("status")+"";
								if (status != null && status.equals("1")) {
									// The upload reply holds the updated card under "card". Its
									// pic_url replaces the local file name before the card is
									// saved to preferences.
									jsonStr = map.get("card") + "";
									map = JsonUtil.jsonStrToMap(jsonStr);
									cardHashMap.put("pic_url", map.get("pic_url") + "");
									PreferenceUtil.putString(activity, "my_card_info", JsonUtil.hashMapToJson(cardHashMap));
									returnValue = 1;
								} else if (status != null && status.equals("0")) {
									// On upload status 0 the card is not saved, and onPostExecute
									// shows the server message.
									returnValue = 2;
									message = (String) map.get("message");
								}
							}
						} else {
							// Without a local file, the merged card is saved as is with no upload,
							// and the result stays 1.
							PreferenceUtil.putString(activity, "my_card_info", JsonUtil.hashMapToJson(cardHashMap));
						}
					} else {
						PreferenceUtil.putString(activity, "my_card_info", JsonUtil.hashMapToJson(cardHashMap));
					}
				} else if (status != null && status.equals("0")) {
					// Update refused: nothing is saved and the server message is kept for the
					// dialog.
					returnValue = 2;
					message = (String) map.get("message");
				} else {
					returnValue = 3;
				}
			}else{
				returnValue = 3;
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only success closes the form. Each failure leaves it open with a dialog whose button
			// just dismisses it.
			if (result == 1) {
				AddCardMainActivity.this.finish();
			} else if (result == 2) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setTitle("提示");
				alertDialog.setCancelable(true);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton("返回",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			} else if (result == 3) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setTitle("提示");
				alertDialog.setCancelable(true);
				alertDialog.setMessage("网络连接出错，请重新登录系统！");
				alertDialog.setPositiveButton("返回",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onLocationChanged(BDLocation location) {
		// Other location types leave the previous coordinates in place. Accepted values are stored
		// as decimal text and sent with the next submission.
		if(location.getLocType() == BDLocation.TypeGpsLocation ||  
	            location.getLocType() == BDLocation.TypeNetWorkLocation){
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";
			System.out.println("longitude==" + longitude);
			System.out.println("latitude==" + latitude);
		}
	}
}
