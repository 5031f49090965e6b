/*
 * Settings screen for the account, showing the saved mobile number and two rows that open the
 * change-mobile and set-new-password screens. onCreate removes the window title, sets the layout,
 * then runs findViews, setViews and setListeners in that order. The activity itself handles clicks
 * for both rows and dispatches on the view id.
 */
package com.tornelio.dalingjie.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/**
 * 重置账号的主界面
 */
public class ResetAccountActivity extends BaseFragmentActivity implements
		android.view.View.OnClickListener {
	/** 标题栏 **/
	private TitleBarView mTitleBarView;
	private RelativeLayout rlChangeMobie;
	private RelativeLayout rlResetPassword;
	private TextView tvMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_reset_account);
		findViews();
		setViews();
		setListeners();

	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		this.rlChangeMobie = (RelativeLayout) findViewById(R.id.rl_change_mobile);
		this.rlResetPassword = (RelativeLayout) findViewById(R.id.rl_reset_password);
		this.tvMobile = (TextView) findViewById(R.id.tv_mobile);
	}

	@Override
	protected void setViews() {
		// 标题栏样式
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText("设置");
		// The number comes from preferences under "card_mobile" and is shown without formatting.
		String mobile = PreferenceUtil.getString(this, "card_mobile");
		tvMobile.setText(mobile);
	}

	@Override
	protected void setListeners() {
		// Both rows share this activity's onClick, which tells them apart by view id.
		this.rlChangeMobie.setOnClickListener(this);
		this.rlResetPassword.setOnClickListener(this);
		// 标题栏
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_change_mobile:
			Intent intent = new Intent(this, ChangeMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_reset_password:
			Intent passwordIntent = new Intent(this, SetNewPasswordActivity.class);
			startActivity(passwordIntent);
			break;
		// Any other view id is ignored.
		default:
			break;
		}
	}

}
