/*
 * Shows recommended activities read from the local database through RecommandActivityDao, with no
 * network request. onCreate calls initData after setViews because initData writes into the adapter
 * that setViews creates. Tapping a row opens ActivityDetailActivity with the chosen RecommendItem
 * under "item".
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.RecommendActivityAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.db.RecommandActivityDao;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

//推荐活动界面
public class RecommendActivityActivity extends BaseFragmentActivity implements android.view.View.OnClickListener{
	
	private RecommendActivityAdapter mActivityAdapter;
	
	private CustomListView mCustomListView;
	
	private TitleBarView mTitleBarView;
	
	/**
	 * Starts empty for the adapter's constructor; initData then replaces it and the adapter's list
	 * with the same loaded list, so clicks index the rows that are shown.
	 */
	private List<RecommendItem> recommendActivityList = new ArrayList<RecommendItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		findViews();
		setViews();
		initData();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mCustomListView = (CustomListView)findViewById(R.id.listview);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("推荐活动");
		mActivityAdapter = new RecommendActivityAdapter(this, recommendActivityList);
		mCustomListView.setAdapter(mActivityAdapter);
		// Paging and refresh are off, so the list is loaded once in onCreate.
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setCanRefresh(false);
	}

	//初始化
	private void initData() {
		
		recommendActivityList = RecommandActivityDao.getInstance(this).getRecommandActivityData();
		mActivityAdapter.list = recommendActivityList;
		mActivityAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setListeners() {
		
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(RecommendActivityActivity.this, ActivityDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position is one ahead of the data index, so position 1 maps to element
				// 0.
				bundle.putSerializable("item",recommendActivityList.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

}
