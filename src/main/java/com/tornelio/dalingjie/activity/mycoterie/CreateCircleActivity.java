/*
 * Collects a circle name, an introduction, tag keywords and an optional picture, then sends them
 * on a background task; on success it opens CircleActivity with the returned circle JSON and
 * closes. Picking an image copies it into the cache directory and stores it in picFile, and that
 * field decides whether the task uploads multipart or posts a plain form. The task returns 1 for
 * success, 2 when the server refuses with a message, and 3 for an empty response. onPostExecute
 * turns 1 into a toast and navigation, and 2 or 3 into an alert.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.DynamicAddTagLinearlayout;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建圈子（我的名片页“圈子”按钮、我的圈子页标题右按钮进入）：名称、简介、关键字、图片，
 * 创建后进入新圈子的主页 CircleActivity。
 */
public class CreateCircleActivity extends BaseFragmentActivity {

	/**
	 * Request code that onActivityResult checks to recognise the gallery result.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 1;

	private TitleBarView mTitleBarView;
	private ImageView circleAvatar;
	private EditText circleNameEdt;
	private EditText circleContentEdt;
	private DynamicAddTagLinearlayout tagLayout;

	// 选好的圈子图片，未选时为null
	private File picFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle);

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		circleAvatar = (ImageView) findViewById(R.id.create_agenda_avatar);
		circleNameEdt = (EditText) findViewById(R.id.create_agenda_circle_name);
		circleContentEdt = (EditText) findViewById(R.id.create_agenda_contain_edt);
		tagLayout = (DynamicAddTagLinearlayout) findViewById(R.id.create_agenda_tags);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("创建圈子");
		// 标题栏的搜索按钮用作“创建”
		mTitleBarView.getTitleSearch().setVisibility(View.VISIBLE);
		mTitleBarView.getTitleSearch().setText("创建");
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 从相册选圈子图片
		circleAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_PICK on external images with an image MIME type returns the chosen image
				// as a content URI in the result's data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});

		mTitleBarView.getTitleSearch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so whitespace-only text counts as blank. The name is
				// checked before the introduction, so only the first missing field is reported.
				String name = circleNameEdt.getText().toString().trim();
				String content = circleContentEdt.getText().toString().trim();
				if (StringUtil.isBlank(name)) {
					Toast.makeText(CreateCircleActivity.this, "请输入圈子名称", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(content)) {
					Toast.makeText(CreateCircleActivity.this, "请输入圈子简介", Toast.LENGTH_SHORT).show();
				} else {
					// 关键字以逗号分隔，如 "摄影,户外"
					String keyword = "";
					// Example: tags [摄影, 户外] give "摄影" on the first pass, because keyword is still
					// blank, then "摄影,户外". No tags leave keyword as "".
					for (String tag : tagLayout.getAddListValues()) {
						keyword = StringUtil.isBlank(keyword) ? tag : keyword + "," + tag;
					}
					// A new task is built on each click with the values read at that moment.
					new createCircleAsyncTask(CreateCircleActivity.this, name, content, keyword).execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns a result other than RESULT_OK, so an earlier selection stays
		// in picFile.
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
			// 复制一份到缓存目录，创建时上传
			try {
				// Uses a fixed file name, so every pick overwrites the previous copy and only the
				// latest image is uploaded.
				File file = new File(getCacheDir(), "circle_picture.png");
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				// Assigned only after the whole copy has been written.
				picFile = file;
				circleAvatar.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			} catch (Exception e) {
				// Any exception while opening, reading or decoding shows this toast instead of
				// updating the preview.
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 创建圈子：有图片时以 multipart 上传（字段 pic），否则提交表单
	 */
	private class createCircleAsyncTask extends ProgressAsyncTask {
		/**
		 * Filled only when the server status is not 1, and shown as the alert text for result 2.
		 */
		String message = null;
		String name, content, keyword;
		/**
		 * The "circle" value from a successful response, passed to CircleActivity as the
		 * "circleData" extra.
		 */
		String circleData = null;

		public createCircleAsyncTask(Activity activity, String name, String content, String keyword) {
			super(activity);
			this.name = name;
			this.content = content;
			this.keyword = keyword;
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("正在创建...");
			String url = "http://api.example/Service//Card/createCircle";
			String data;
			if (picFile != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("card_id", MSYApplication.getInstance().getCardId()));
				pairs.add(new BasicNameValuePair("title", name));
				pairs.add(new BasicNameValuePair("introduction", content));
				pairs.add(new BasicNameValuePair("keyword", keyword));
				// Multipart request carrying the same four text fields as the form branch, with
				// the picture under the field name "pic".
				data = NetworkUtil.uploadFileData(pairs, picFile, "pic", url);
			} else {
				RequestParams params = new RequestParams();
				params.put("card_id", MSYApplication.getInstance().getCardId());
				params.put("title", name);
				params.put("introduction", content);
				params.put("keyword", keyword);
				data = NetworkUtil.postHttpContentStr(url, params.toByte());
			}
			// An empty or blank response is reported as 3, the network-error case.
			if (StringUtil.isBlank(data)) {
				return 3;
			}
			Map<String, Object> mapData = JsonUtil.jsonStrToMap(data);
			// The status is compared as a string, so both a numeric 1 and the text "1" count as
			// success.
			if ("1".equals(mapData.get("status") + "")) {
				circleData = mapData.get("circle") + "";
				return 1;
			}
			message = (String) mapData.get("message");
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success, finishing after startActivity means back from the new circle page does
			// not return to this form.
			if (result == 1) {
				Toast.makeText(activity, "创建成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(activity, CircleActivity.class);
				intent.putExtra("circleData", circleData);
				startActivity(intent);
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				// Result 2 shows the server's message; any other failure, here 3, shows the fixed
				// network-error text.
				builder.setMessage(result == 2 ? message : "网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			super.onPostExecute(result);
		}
	}
}
