/*
 * Builds the basic card form: text fields, an avatar image, and two buttons for picking an
 * industry and a job function. onActivityCreated looks the views up through the host activity,
 * wires the clicks, then loads both pick lists from the local database, parsing each row's
 * jsondata into an id and a name. Tapping the avatar offers the camera or the gallery. Either
 * source goes to the system crop screen, and the cropped bitmap is shown and saved as JPEG to
 * headPhotoFile. The request codes chain the steps in onActivityResult: photo or gallery leads to
 * crop, and crop leads to display.
 */
package com.tornelio.dalingjie.activity.mycard.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.GUIDUtil;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddBaseCardFragment extends BaseFragment implements View.OnClickListener {

	/* 请求识别码 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1; // 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2; // 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3; // 结果

	/**
	 * Each fragment instance gets a fresh GUID-named file under FILE_ROOT. The camera writes the
	 * full photo here, and setPicToView later overwrites it with the cropped JPEG.
	 */
	private File headPhotoFile = new File(Configuration.FILE_ROOT, GUIDUtil.getGuidStr() + ".jpg");

	private ImageView addCardHeadImg = null;

	private EditText nameEdt;
	private EditText positionEdt;
	private EditText companyEdt;
	private EditText mobileEdt;
	private EditText emailEdt;
	private EditText addressEdt;
	private Button tradeBtn;
	private Button functionBtn;

	/**
	 * The arrays hold display names in database row order for the pick dialogs. The maps turn a
	 * chosen name back into its id; with duplicate names, both appear in the array but the later
	 * id wins in the map.
	 */
	private String[] industryArray;
	private String[] functionArray;
	private HashMap<String, String> industryHM = new HashMap<String, String>();
	private HashMap<String, String> functionHM = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_chinese_card,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setViews();
		setListeners();
		ininData();
	}

	@Override
	protected void findViews() {
		// Views are found through the activity rather than the inflated root. That works only once
		// the fragment layout is attached, which is why this runs from onActivityCreated.
		addCardHeadImg = (ImageView) getActivity().findViewById(
				R.id.img_add_card_head);
		nameEdt = (EditText) getActivity().findViewById(R.id.et_chinese_name);
		positionEdt = (EditText) getActivity().findViewById(
				R.id.et_chinese_position);
		companyEdt = (EditText) getActivity().findViewById(
				R.id.et_chinese_company);
		mobileEdt = (EditText) getActivity()
				.findViewById(R.id.et_chinese_mobile);
		emailEdt = (EditText) getActivity().findViewById(R.id.et_chinese_email);
		addressEdt = (EditText) getActivity().findViewById(
				R.id.et_chinese_address);

		tradeBtn = (Button) getActivity().findViewById(R.id.btn_trade);
		functionBtn = (Button) getActivity().findViewById(R.id.btn_function);
		
		
		
	}

	@Override
	protected void setViews() {
		
	}

	private void ininData() {
		getIndustryData();
		getFunctionData();
	}

	@Override
	protected void setListeners() {
		addCardHeadImg.setOnClickListener(this);
		tradeBtn.setOnClickListener(this);
		functionBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_add_card_head:
			showDialog();
			break;
		case R.id.btn_trade:
			AlertDialogView.showArrayDialog(getActivity(), "选择行业", -1,
					industryArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which indexes industryArray, the same array and order the dialog
							// listed.
							tradeBtn.setText(industryArray[which]);
						}
					});

			break;
		case R.id.btn_function:
			AlertDialogView.showArrayDialog(getActivity(), "选择职能", -1,
					functionArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							functionBtn.setText(functionArray[which]);
						}
					});
			break;
		default:
			break;
		}

	}

	private void getIndustryData() {
		ArrayList<HashMap<String, Object>> dataList = DataBaseDao.getInstance(
				getActivity()).getIndustryData();
		// The array is sized to the row count and filled in row order. A missing id or name is
		// stored as the text "null".
		industryArray = new String[dataList.size()];
		int i = 0;
		for (HashMap<String, Object> hashMap : dataList) {
			Map<String, Object> dataMap = JsonUtil.jsonStrToMap(""
					+ hashMap.get("jsondata"));
			String id = "" + dataMap.get("id");
			String name = "" + dataMap.get("name");
			industryHM.put(name, id);
			industryArray[i] = name;
			i++;
		}
	}

	private void getFunctionData() {
		ArrayList<HashMap<String, Object>> dataList = DataBaseDao.getInstance(
				getActivity()).getCompetencyData();
		functionArray = new String[dataList.size()];
		int i = 0;
		for (HashMap<String, Object> hashMap : dataList) {
			Map<String, Object> dataMap = JsonUtil.jsonStrToMap(""
					+ hashMap.get("jsondata"));
			String id = "" + dataMap.get("id");
			String name = "" + dataMap.get("name");
			functionHM.put(name, id);
			functionArray[i] = name;
			i++;
		}
	}

	/**
	 * 头像设置对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("头像设置")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// 激活相机
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 存放照片的文件
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(headPhotoFile));
						// The camera writes to headPhotoFile through EXTRA_OUTPUT, so
						// onActivityResult reads the photo from that file rather than from the
						// result intent.
						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setNegativeButton("选择照片",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent,
										PHOTO_REQUEST_GALLERY);
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches only on requestCode. The camera case needs no result data because its photo is
		// already in headPhotoFile, while the gallery and crop cases need data to be present.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			startPhotoZoom(Uri.fromFile(headPhotoFile), 450);
			break;
		case PHOTO_REQUEST_GALLERY:
			// 从相册中选择
			if (data != null)
				startPhotoZoom(data.getData(), 450);
			break;
		case PHOTO_REQUEST_CUT:// 返回的结果
			if (data != null)
				setPicToView(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪裁图片
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent();
		// Asks a crop screen for a 1:1 frame scaled to 320×320. return-data makes it send the
		// bitmap back in the result extras under "data", which setPicToView reads.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);// 输出图片大小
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
		if (extras != null) {
			// The returned bitmap is shown, then compressed to JPEG at quality 80 into
			// headPhotoFile, replacing the camera's original photo.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);

			addCardHeadImg.setImageDrawable(drawable);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(headPhotoFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
