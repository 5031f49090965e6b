/*
 * Settings menu screen: after inflating its layout, it wires three rows to the account, privacy
 * and about screens, a title-bar left control that closes the screen, and a logout button. Logout
 * blanks the stored card_id and card_password preferences, calls DBOperation's initInstance, opens
 * the login screen, finishes this activity and then calls MSYApplication's finishAllActivity.
 */
package com.tornelio.dalingjie.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.sqlite.DBOperation;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.widget.view.TitleBarView;

public class SetingMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBarView mTitleBarView;

    private RelativeLayout rlAccount;// 账号设置

    private RelativeLayout rlSecret;// 隐私设置

    private RelativeLayout rlAbout;// 关于

    private Button logoutBtn;// 退出登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_main);
        // findViews must run first because setViews and setListeners dereference the fields it
        // assigns; in any other order they would hit null fields.
        findViews();
        setViews();
        setListeners();
    }

    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        rlAccount = (RelativeLayout) findViewById(R.id.rl_account);
        rlSecret = (RelativeLayout) findViewById(R.id.rl_secret);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
        logoutBtn = (Button) findViewById(R.id.btn_logout);
    }

    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
                View.GONE, View.GONE, View.GONE);
        mTitleBarView.setTitleText("设置");


    }

    @Override
    protected void setListeners() {

        rlAccount.setOnClickListener(this);
        rlSecret.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);

        // The title bar's left control acts as back: it only finishes this screen.
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetingMainActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One listener serves all four controls; an id not listed here falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.rl_account:
                startActivity(new Intent(SetingMainActivity.this, ResetAccountActivity.class));
                break;
            case R.id.rl_secret:
                startActivity(new Intent(SetingMainActivity.this, AppConcealSetingActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(SetingMainActivity.this, AboutActivity.class));
                break;
            case R.id.btn_logout:
                // Logout overwrites the saved credentials with empty strings rather than removing
                // the keys.
                PreferenceUtil.putString(this, "card_id", "");
                PreferenceUtil.putString(this, "card_password", "");
                DBOperation.getInstance(SetingMainActivity.this).initInstance();

                // The login screen is started before this activity finishes and before
                // finishAllActivity runs.
                startActivity(new Intent(SetingMainActivity.this, com.tornelio.dalingjie.activity.login.LoginActivity.class));
                SetingMainActivity.this.finish();

                MSYApplication.getInstance().finishAllActivity();
                break;
        }
    }
}
