/*
 * Shows recommended circles read from the local database through RecommandCoterieDao, displayed
 * with MyCreateCoterieAdapter. setViews builds the adapter before initData loads rows into it.
 * Tapping a row opens CoterieDetailActivity with the chosen RecommendItem under "item" and
 * "isJoin" set to false.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.MyCreateCoterieAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.db.RecommandCoterieDao;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

//推荐圈子界面
public class RecommendCoterieActivity extends BaseFragmentActivity{
	
	private MyCreateCoterieAdapter mCoterieAdapter;
	
	private CustomListView mCustomListView;
	
	private TitleBarView mTitleBarView;
	
	private List<RecommendItem> recommendCoterieList = new ArrayList<RecommendItem>();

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
		mTitleBarView.setTitleText("推荐圈子");
		mCoterieAdapter = new MyCreateCoterieAdapter(this, recommendCoterieList);
		mCustomListView.setAdapter(mCoterieAdapter);
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setCanRefresh(true);
	}

	//初始化
	private void initData() {
		
		// Replaces both the field and the adapter's list with the same loaded list, so the click
		// handler indexes exactly the rows on screen.
		recommendCoterieList = RecommandCoterieDao.getInstance(this).getRecommandCoterieData();
		mCoterieAdapter.list = recommendCoterieList;
		mCoterieAdapter.notifyDataSetChanged();
		
	}

	@Override
	protected void setListeners() {
		
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(RecommendCoterieActivity.this, CoterieDetailActivity.class);
				Bundle bundle = new Bundle();
				// Marks the circle as not joined, since it comes from the recommended list.
				bundle.putBoolean("isJoin", false);
				// Positions run one ahead of the data index, so the first data row, at position 1,
				// maps to element 0.
				bundle.putSerializable("item",recommendCoterieList.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}

}
