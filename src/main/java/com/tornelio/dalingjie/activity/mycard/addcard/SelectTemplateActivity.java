/*
 * Lets the user pick a card template from the local database and passes the chosen template's id
 * on to the card preview screen. The card being edited comes from the intent extra or, failing
 * that, from the JSON saved under "my_card_info". onCreate reads it before setting up the views,
 * and initData runs last because it refreshes the adapter that findViews creates. The formPreview
 * and formAdd flags pick which extras go with the preview intent, and formAdd alone decides
 * whether going back reopens AddCardMainActivity or just closes the screen.
 */
package com.tornelio.dalingjie.activity.mycard.addcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.TemplateGridViewAdapter;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectTemplateActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * The same list object is handed to the adapter, so initData refills it in place; grid
	 * positions index straight into it on item click.
	 */
	private ArrayList<HashMap<String, Object>> templateList = new ArrayList<HashMap<String, Object>>();

	private GridView templateGridView;
	private TemplateGridViewAdapter adapter;

	private TitleBarView mTitleBarView;
	// 从名片预览界面跳转过来，点击模板不用跳转创建名片页面，直接跳转到名片预览页面
	private boolean formPreview = false;
	/**
	 * Card data forwarded to the next screen; an item click writes its "template_id" entry before
	 * sending it on.
	 */
	private HashMap cardHashMap;
	// 标注是从我的名片还是创建名片过来
	private boolean formAdd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		formPreview = getIntent().getBooleanExtra("formPreview", false);
		cardHashMap = (HashMap) getIntent().getSerializableExtra(
				"cardHashMap");
		formAdd = getIntent().getBooleanExtra("formAdd", false);
		// With no card in the intent, fall back to the stored "my_card_info" JSON; if that is
		// blank too, the field stays null.
		if (cardHashMap == null) {
			String cardInfo = PreferenceUtil.getString(
					SelectTemplateActivity.this, "my_card_info");
			if (StringUtil.isNotBlank(cardInfo)) {
				cardHashMap = JsonUtil.jsonStrToHashMap(cardInfo);
			}
		}
		findViews();
		setViews();
		setListeners();
		initData();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		templateGridView = (GridView) findViewById(R.id.template_gridview);
		adapter = new TemplateGridViewAdapter(this, templateList);
		templateGridView.setAdapter(adapter);
	}

	/**
	 * Loads every template row, parses its "jsondata" JSON and keeps only rows whose "name"
	 * contains "_1", e.g. "3_1" is kept and "3_2" dropped. Clearing first stops a repeat call from
	 * listing templates twice.
	 */
	private void initData() {
		ArrayList<HashMap<String, Object>> dataList = DataBaseDao
				.getInstance(SelectTemplateActivity.this).getTemplateData();
		templateList.clear();
		for (HashMap<String, Object> hashMap : dataList) {
			Map mapData = JsonUtil
					.jsonStrToMap("" + hashMap.get("jsondata"));
			String name = ("" + mapData.get("name"));
			if (name.indexOf("_1") != -1) {
				templateList.add(hashMap);
			}
		}
		adapter.templateList = templateList;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("选择模版");

	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Coming from card creation, going back reopens AddCardMainActivity with
						// the current card under the "cardInfoHashMap" key instead of only
						// closing.
						if (formAdd){
							Intent intent = new Intent(
									SelectTemplateActivity.this,
									AddCardMainActivity.class);
							intent.putExtra("cardInfoHashMap", cardHashMap);
							intent.putExtra("formAdd", formAdd);
							startActivity(intent);
							finish();
						}else{
							finish();
						}
			
					}
				});
		templateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Both branches open PreviewCardActivity and differ only in the flag passed along:
				// formPreview=true here, the formAdd value below.
				if (formPreview) {
					Intent intent = new Intent(SelectTemplateActivity.this,

							PreviewCardActivity.class);

					HashMap<String, Object> data = templateList.get(position);
					Map mapData = JsonUtil
							.jsonStrToMap("" + data.get("jsondata"));
					String name = ("" + mapData.get("name"));
					// The template id is the name's text before its first underscore, so name
					// "3_1" gives template_id "3".
					cardHashMap.put("template_id", name.substring(0, name.indexOf("_")));
					intent.putExtra("cardHashMap", cardHashMap);
					intent.putExtra("formPreview", true);
					startActivity(intent);
					finish();
				} else {

					Intent intent = new Intent(SelectTemplateActivity.this,

					PreviewCardActivity.class);

					HashMap<String, Object> data = templateList.get(position);
					Map mapData = JsonUtil
							.jsonStrToMap("" + data.get("jsondata"));
					String name = ("" + mapData.get("name"));
					cardHashMap.put("template_id", name.substring(0, name.indexOf("_")));
					intent.putExtra("cardHashMap", cardHashMap);
					intent.putExtra("formAdd", formAdd);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Handles the hardware back key the same way as the title bar's back button and returns true
	 * so the system does not handle it again; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (formAdd){
				Intent intent = new Intent(
						SelectTemplateActivity.this,
						AddCardMainActivity.class);
				intent.putExtra("cardInfoHashMap", cardHashMap);
				intent.putExtra("formAdd", formAdd);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
	
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Empty: the title bar and grid use their own listeners, set in setListeners.
	 */
	@Override
	public void onClick(View v) {

	}


}
