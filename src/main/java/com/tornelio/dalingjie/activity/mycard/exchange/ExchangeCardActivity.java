/*
 * Shows the card-exchange screen: it inflates the shared list layout, sets the title bar's text
 * and closes when the bar's left button is tapped.
 */
package com.tornelio.dalingjie.activity.mycard.exchange;

import android.os.Bundle;
import android.view.View;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.widget.view.TitleBarView;

public class ExchangeCardActivity extends BaseFragmentActivity {
	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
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
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("交换名片");
	}

	@Override
	protected void setListeners() {
		// The left title button is the only control handled here; tapping it just finishes the
		// activity.
		mTitleBarView.getTitleLeft().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
