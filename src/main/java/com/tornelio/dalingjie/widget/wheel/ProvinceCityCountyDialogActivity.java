package com.tornelio.dalingjie.widget.wheel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;

/**
 * 省市区选择：依次点选省、市、区，选中区后把三者返回给调用页
 * （键 "provice"、"city"、"district"）。三个列表的数据由列表的 Adapter 提供。
 */
public class ProvinceCityCountyDialogActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private ListView mProvinceLv, mCityLv, mDistrictLv;

	private String mCurrentProviceName, mCurrentCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_city_dialog);

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mProvinceLv = (ListView) findViewById(R.id.id_province);
		mCityLv = (ListView) findViewById(R.id.id_city);
		mDistrictLv = (ListView) findViewById(R.id.id_district);
	}

	@Override
	protected void setViews() {

	}

	@Override
	protected void setListeners() {
		mProvinceLv.setOnItemClickListener(this);
		mCityLv.setOnItemClickListener(this);
		mDistrictLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = "" + parent.getItemAtPosition(position);
		if (parent == mProvinceLv) {
			mCurrentProviceName = name;
			mCurrentCityName = null;
		} else if (parent == mCityLv) {
			mCurrentCityName = name;
		} else if (mCurrentProviceName != null && mCurrentCityName != null) {
			// 选中区：返回省市区
			Intent data = new Intent();
			data.putExtra("provice", mCurrentProviceName);
			data.putExtra("city", mCurrentCityName);
			data.putExtra("district", name);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
