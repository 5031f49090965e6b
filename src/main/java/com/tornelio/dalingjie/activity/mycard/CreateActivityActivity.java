/*
 * Shows the create-activity screen with a title bar whose search slot is turned into a labelled
 * submit text, and sets the left title button to close the screen.
 */
package com.tornelio.dalingjie.activity.mycard;

import android.os.Bundle;
import android.view.View;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/**
 * 创建活动
 * 
 */
public class CreateActivityActivity extends BaseFragmentActivity {
	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_activity);
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("创建活动");
		mTitleBarView.getTitleSearch().setVisibility(View.VISIBLE);
		mTitleBarView.getTitleSearch().setText("提交");
	}

	@Override
	protected void setListeners() {
		// Finishing returns to whatever screen started this one.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
