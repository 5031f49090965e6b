/*
 * Hosts a two-tab screen that swaps a topic fragment and an activity fragment in one container,
 * plus a popup menu of circle actions under the title bar's right button. The "isTopic" extra
 * picks the first tab by simulating a click on it once both tab listeners are in place. Each popup
 * entry dismisses the popup and starts another screen. The topic-publishing and member-management
 * screens also receive this screen's extras. A cover layout is shown while the popup is open and
 * hidden again by the popup's dismiss listener.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.CreateActivityActivity;
import com.tornelio.dalingjie.activity.mycoterie.fragment.ActivityFragment;
import com.tornelio.dalingjie.activity.mycoterie.fragment.TopicFragment;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.ercode.QRcodeScanActivity;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/**
 * 圈子中的”话题“、”活动“页面
 */
public class TopicAndActivityActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBarView mTitleBarView;
    /**
     * Stays false when the intent has no extras, so by default the activity tab is shown first.
     */
    private boolean isTopic;
    private RelativeLayout mCanversLayout;
    // popwindow
    private View mPopView;
    private PopupWindow mPopupWindow;
    private RelativeLayout publishTopic;
    private RelativeLayout createActivity;
    private RelativeLayout manageMembar;
    private RelativeLayout qrBarCode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_view);

        if (getIntent().getExtras() != null) {
            isTopic = getIntent().getExtras().getBoolean("isTopic");
        }

        findViews();
        setViews();
        setListeners();
    }

    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mCanversLayout = (RelativeLayout) findViewById(R.id.rl_canvers);

        // The popup content is inflated without a parent, and its four entries are looked up here
        // so setListeners can make this activity their click handler.
        mPopView = LayoutInflater.from(this).inflate(R.layout.popview_head_layout, null);
        publishTopic = (RelativeLayout) mPopView.findViewById(R.id.publish_topic_layout);
        createActivity = (RelativeLayout) mPopView.findViewById(R.id.create_activity_layout);
        manageMembar = (RelativeLayout) mPopView.findViewById(R.id.manage_member_layout);
        qrBarCode = (RelativeLayout) mPopView.findViewById(R.id.qr_code_layout);

    }

    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setGroupTitleLeft("话题");
        mTitleBarView.setGroupTitleRight("活动");
    }

    @Override
    protected void setListeners() {

        publishTopic.setOnClickListener(this);
        createActivity.setOnClickListener(this);
        manageMembar.setOnClickListener(this);
        qrBarCode.setOnClickListener(this);

        mTitleBarView.setBtnRightIcon(R.drawable.skin_conversation_title_right_btn);
        // 添加按钮点击事件（弹出popwindow）
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Reads mPopupWindow at click time, so it works even though the popup is created
                // further down in setListeners.
                mTitleBarView.setPopWindow(mPopupWindow, mTitleBarView);
                mCanversLayout.setVisibility(View.VISIBLE);

            }
        });

        // 弹出popwindow
        mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        // On any dismissal, including the explicit dismiss calls from the menu entries, the right
        // icon is reset and the cover hidden, so the cover is visible only while the popup is
        // open.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mTitleBarView.setBtnRightIcon(R.drawable.skin_conversation_title_right_btn);
                mCanversLayout.setVisibility(View.GONE);

            }
        });

        // 点击标题栏左边
        mTitleBarView.getGroupTitleLeft().setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(final View v) {
                // The isEnabled check makes a tap on the tab already selected do nothing.
                // Disabling the tapped tab and enabling the other marks which one is current, and
                // replace swaps in a new fragment each time.
                if (mTitleBarView.getGroupTitleLeft().isEnabled()) {
                    mTitleBarView.getGroupTitleLeft().setEnabled(false);
                    mTitleBarView.getGroupTitleRight().setEnabled(true);

                    // 设置Fragment
                    TopicFragment topicFragment = new TopicFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.child_fragment, topicFragment).commit();

                }
            }
        });

        // 点击标题栏右边
        mTitleBarView.getGroupTitleRight().setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(final View v) {
                if (mTitleBarView.getGroupTitleRight().isEnabled()) {
                    mTitleBarView.getGroupTitleLeft().setEnabled(true);
                    mTitleBarView.getGroupTitleRight().setEnabled(false);

                    // 设置Fragment
                    ActivityFragment activityFragment = new ActivityFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.child_fragment, activityFragment).commit();
                }
            }
        });

        // 根据传入参数显示话题或活动
        if (isTopic) {
            // Must come after both tab listeners are set, because performClick only runs a
            // listener that is already registered; with isTopic true, the topic tab loads first.
            mTitleBarView.getGroupTitleLeft().performClick();
        } else {
            mTitleBarView.getGroupTitleRight().performClick();
        }

        // 点击标题栏左边
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads a "result" string from the returned extras and prints it to standard output.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            String barcodeStr = bundle.getString("result");
            System.out.println(barcodeStr);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.publish_topic_layout:// 发布话题
            mPopupWindow.dismiss();
            // putExtras(getIntent()) copies every extra this screen was started with into the new
            // intent, so the publishing screen receives the same extras.
            startActivity(new Intent(TopicAndActivityActivity.this, PublishTopicActivity.class).putExtras(getIntent()));
            break;
        case R.id.create_activity_layout:// 创建活动
            mPopupWindow.dismiss();
            // Unlike the topic and member entries, this entry and the scan entry start their
            // screens without forwarding extras.
            startActivity(new Intent(TopicAndActivityActivity.this, CreateActivityActivity.class));
            break;
        case R.id.manage_member_layout:// 管理成员
            mPopupWindow.dismiss();
            startActivity(new Intent(TopicAndActivityActivity.this, ManageMemberActivity.class).putExtras(getIntent()));

            break;
        case R.id.qr_code_layout:// 扫一扫
            mPopupWindow.dismiss();
            Intent intent = new Intent(TopicAndActivityActivity.this, QRcodeScanActivity.class);
            startActivity(intent);
            break;

        }

    }

}
