/*
 * Lets the user pick a province, city and district from three lists, then returns them as an
 * activity result. setViews parses the asset once into an insertion-ordered map from province to
 * cities to district arrays, and fills the first list. onItemClick fills the city list from the
 * chosen province and clears the districts, then fills the districts from the chosen city. A
 * district click with both earlier choices set ends the activity with RESULT_OK. The chosen names
 * persist in mCurrentProviceName and mCurrentCityName between clicks.
 */
package com.tornelio.dalingjie.widget.wheel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 省市区选择：依次点选省、市、区，选中区后把三者返回给调用页
 * （键 "provice"、"city"、"district"）。全国的省市区名称在 assets/area.txt：
 * 省名一行；其下每个市一行，以 Tab 开头：Tab 市名 Tab 区 区 ...（区名以空格分隔）。
 * 直辖市和港澳的市名同省名。名称取自 npm 包 china-area-data 5.0.1（MIT，国家统计局 2019 年数据）。
 */
public class ProvinceCityCountyDialogActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private ListView mProvinceLv, mCityLv, mDistrictLv;

	private String mCurrentProviceName, mCurrentCityName;

	// 省 → 市 → 区
	private Map<String, Map<String, String[]>> mAreaData = new LinkedHashMap<String, Map<String, String[]>>();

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
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("area.txt"), "UTF-8"));
			Map<String, String[]> cities = null;
			String line;
			while ((line = reader.readLine()) != null) {
				// Example: a line of Tab, A, Tab, x y adds city A with districts x and y under the
				// most recent province line. Empty lines are skipped.
				if (line.startsWith("\t")) {
					String[] city = line.substring(1).split("\t");
					cities.put(city[0], city[1].split(" "));
				} else if (line.length() > 0) {
					cities = new LinkedHashMap<String, String[]>();
					mAreaData.put(line, cities);
				}
			}
			reader.close();
		} catch (IOException e) {
			// On a read error, the map keeps whatever was parsed before it, and the province list
			// shows only that part.
			Log.e("ProvinceCityCounty", "read area.txt", e);
		}
		setList(mProvinceLv, mAreaData.keySet());
	}

	private void setList(ListView listView, Collection<String> names) {
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>(names)));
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
			// Clearing the city, together with emptying the district list, keeps a district click
			// from returning a city that belongs to the previous province.
			mCurrentCityName = null;
			setList(mCityLv, mAreaData.get(name).keySet());
			setList(mDistrictLv, new ArrayList<String>());
		} else if (parent == mCityLv) {
			mCurrentCityName = name;
			setList(mDistrictLv, Arrays.asList(mAreaData.get(mCurrentProviceName).get(name)));
		} else if (mCurrentProviceName != null && mCurrentCityName != null) {
			// 选中区：返回省市区
			Intent data = new Intent();
			data.putExtra("provice", mCurrentProviceName);
			data.putExtra("city", mCurrentCityName);
			data.putExtra("district", name);
			// The three extras go back to the activity that started this one for a result.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
