/*
 * Hosts the user's circles in one container and switches between a created-circles fragment and a
 * joined-circles fragment through the two group tabs in the title bar. Choosing a tab disables it
 * and enables the other, so the disabled tab marks the current page and a second tap on it does
 * nothing. setListeners ends by clicking the left tab, so the created list appears first. The
 * right title button opens the circle-creation screen.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycoterie.fragment.CreateCoterieFragment;
import com.tornelio.dalingjie.activity.mycoterie.fragment.JoinCoterieFragment;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/**
  * Title: MyCoterieActivityActivity.java
  * Description: 我的圈子
 */

public class MyCoterieActivityActivity extends BaseFragmentActivity {
	
	//标题栏
	private TitleBarView mTitleBarView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_view);
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setGroupTitleLeft("创建的");
		mTitleBarView.setGroupTitleRight("加入的");
		mTitleBarView.setBtnRightIcon(R.drawable.icon_add_coterie);
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getGroupTitleLeft().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// This enabled check keeps a tap on the tab already showing from building and
				// swapping in a fresh fragment.
				if (mTitleBarView.getGroupTitleLeft().isEnabled()) {
					mTitleBarView.getGroupTitleLeft().setEnabled(false);
					mTitleBarView.getGroupTitleRight().setEnabled(true);
					//显示创建的界面
					CreateCoterieFragment createCoterieFragment = new CreateCoterieFragment();
					// Each switch creates a new fragment and replaces the old one without adding
					// it to the back stack, so Back leaves the activity instead of returning to
					// the other tab.
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.child_fragment, createCoterieFragment)
							.commit();
				}
			}
		});
		
		mTitleBarView.getGroupTitleRight().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Mirrors the left tab: enabled state flips the other way and the joined-circles
				// fragment is swapped in.
				if (mTitleBarView.getGroupTitleRight().isEnabled()) {
					mTitleBarView.getGroupTitleLeft().setEnabled(true);
					mTitleBarView.getGroupTitleRight().setEnabled(false);
					//显示加入的界面
					JoinCoterieFragment joinCoterieFragment = new JoinCoterieFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.child_fragment, joinCoterieFragment)
							.commit();
				}
			}
		});
		
		// Must come after the left tab's listener is set, or nothing would load into the container
		// at start. It loads the created list only while the left tab is still enabled.
		mTitleBarView.getGroupTitleLeft().performClick();
		
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//创建圈子
		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					startActivity(new Intent(MyCoterieActivityActivity.this, CreateCircleActivity.class));
			}
		});
		
	}
	
	
}
