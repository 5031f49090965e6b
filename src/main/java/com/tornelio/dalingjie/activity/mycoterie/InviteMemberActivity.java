/*
 * Reuses the recommend-to-friends screen to invite friends into a circle. Before the parent's
 * onCreate runs, it writes the circle id into the "recommand_id" extra and sets recommandType to
 * "3", then renames the title.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.os.Bundle;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.RecommandMemberActivity;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/**
 * 邀请成员：从名片夹选好友，把圈子推荐给他们（CircleActivity 进入，带 "circleData"：圈子的 json）。
 * 与向好友推荐人脉是同一个界面，推荐的是圈子。
 */
public class InviteMemberActivity extends RecommandMemberActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 推荐的是 circleData 里的圈子
		getIntent().putExtra("recommand_id", "" + JsonUtil.jsonStrToMap(getIntent().getStringExtra("circleData")).get("id"));
		// Both values are set before super.onCreate so they are already in place when the parent's
		// onCreate runs. The title is changed afterwards, once the parent has set the layout.
		recommandType = "3";// 推荐圈子时为3
		super.onCreate(savedInstanceState);
		((TitleBarView) findViewById(R.id.title_bar)).setTitleText("邀请成员");
	}
}
