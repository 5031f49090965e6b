/*
 * Shows one circle from a JSON string that the caller passes in the Intent extra "circleData".
 * setViews parses it into a map and fills the title, introduction, keyword tags and avatar, and
 * the four action buttons open other screens. onCreate must read the extra before setViews parses
 * it, and findViews must run first so the views exist. The buttons get their click listener in
 * findViews, while setListeners only wires the title bar's left control to finish the screen.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.CreateActivityActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.view.DynamicAddTagLinearlayout;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Desc 生活在周边
 */
public class CircleActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TitleBarView mTitleBarView;
	private ImageView circleAvatar;
	private TextView circleTitle;
	private TextView circleContent;
	private DynamicAddTagLinearlayout tagLayout;
	private List<String> tagValues = new ArrayList<String>(Arrays.asList("理念",
			"活动", "学习", "朋友"));
	private String circleData=null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		// Kept as the raw string so it can be forwarded unchanged to the invite and publish
		// screens.
		circleData = getIntent().getStringExtra("circleData"); 
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		circleAvatar = (ImageView) findViewById(R.id.circle_avatar);
		circleTitle=	(TextView) findViewById(R.id.circle_title);
		circleContent= (TextView) findViewById(R.id.circle_text);
		tagLayout=	(DynamicAddTagLinearlayout) findViewById(R.id.circle_tags);
		// The buttons stay local because they are only needed to attach this activity as their
		// click listener; onClick tells them apart by view id.
		Button btn_invite_member = (Button) findViewById(R.id.btn_invite_member);
		Button btn_publish_topic = (Button) findViewById(R.id.btn_publish_topic);
		Button btn_create_activity = (Button) findViewById(R.id.btn_create_activity);
		Button btn_enter_coterie = (Button) findViewById(R.id.btn_enter_coterie);
		btn_invite_member.setOnClickListener(this);
		btn_publish_topic.setOnClickListener(this);
		btn_create_activity.setOnClickListener(this);
		btn_enter_coterie.setOnClickListener(this);

	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText("生活在周边");
		mTitleBarView.setBtnRightIcon(R.drawable.icon_right_share);
		
		//解析json
		Map maps = JsonUtil.jsonStrToMap(circleData);
		circleTitle.setText(maps.get("title")+"");
		circleContent.setText(maps.get("introduction")+"");
		
		// A null keyword becomes blank so no tags are set; any other value is turned into text
		// first.
		String keyword=maps.get("keyword") == null ? "" : maps.get("keyword")+"";
		List<String> picList = new ArrayList<String>();

		if (StringUtil.isNotBlank(keyword)){
			picList.clear();
			// The keyword is split with "," as separator, one tag per piece, e.g. "study,friends"
			// gives two tags; when the keyword is blank the tag layout is left untouched.
			String[] key = StringUtil.splitString(keyword, ",");
			for (String value : key) {
				picList.add(value);
			}	
			tagLayout.setListValues(picList);
		}
		// The pic_url value is appended to the fixed server address and loaded into the avatar by
		// Universal Image Loader, asynchronously, with the app-wide display options.
		ImageLoader.getInstance().displayImage("http://api.example/"+maps.get("pic_url"), circleAvatar,MSYApplication.options);

		
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Inviting and publishing get the circle shown here as "circleData"; the others open with no extras.
		int id = v.getId();
		switch (id) {
		case R.id.btn_invite_member:
			Intent intent = new Intent(this, InviteMemberActivity.class);
			intent.putExtra("circleData", circleData);
			startActivity(intent);
			break;
		case R.id.btn_publish_topic:
			intent = new Intent(this, PublishTopicActivity.class);
			intent.putExtra("circleData", circleData);
			startActivity(intent);
			break;
		case R.id.btn_create_activity:
			intent = new Intent(this, CreateActivityActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_enter_coterie:
			intent = new Intent(this, MyCoterieActivityActivity.class);
			startActivity(intent);
			break;
		}
	}
}
