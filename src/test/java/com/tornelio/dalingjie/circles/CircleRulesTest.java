/*
 * Checks the refusals of the circle screens under Robolectric: local form checks shown as toasts,
 * and server refusals shown as alerts, read through CircleScreens. Each test signs in a fresh
 * number and reaches a form, either directly with buildActivity or by tapping through the circles
 * tab with openList, tapRow and next. It then submits and compares the latest toast, alert or
 * MyDialog message. The two private helpers press the title bar's search slot, which these forms
 * use as their submit button, and read a view from the latest popup window.
 */
package com.tornelio.dalingjie.circles;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.circles.CircleScreens.alertMessage;
import static com.tornelio.dalingjie.circles.CircleScreens.circlesTab;
import static com.tornelio.dalingjie.circles.CircleScreens.myDialogMessage;
import static com.tornelio.dalingjie.circles.CircleScreens.openList;
import static com.tornelio.dalingjie.circles.CircleScreens.shows;
import static com.tornelio.dalingjie.circles.CircleScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycoterie.ActivityDetailActivity;
import com.tornelio.dalingjie.activity.mycoterie.CircleActivity;
import com.tornelio.dalingjie.activity.mycoterie.CoterieDetailActivity;
import com.tornelio.dalingjie.activity.mycoterie.CreateCircleActivity;
import com.tornelio.dalingjie.activity.mycoterie.InviteMemberActivity;
import com.tornelio.dalingjie.activity.mycoterie.ManageMemberActivity;
import com.tornelio.dalingjie.activity.mycoterie.PublishTopicActivity;
import com.tornelio.dalingjie.activity.mycoterie.RecommendActivityActivity;
import com.tornelio.dalingjie.activity.mycoterie.RecommendCoterieActivity;
import com.tornelio.dalingjie.activity.mycoterie.TopicAndActivityActivity;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the circle jobs rest on: what each form refuses, and the server's refusals shown as alerts. */
@RunWith(AppTestRunner.class)
public class CircleRulesTest {

	/**
	 * getTitleSearch, not getTitleRight, is the button that submits the create and publish forms.
	 */
	private static void tapTitleButton(android.app.Activity a) {
		((TitleBarView) a.findViewById(R.id.title_bar)).getTitleSearch().performClick();
	}

	/**
	 * The title bar's right button opens a popup menu; its entries are looked up by id in the
	 * content view of the latest popup window.
	 */
	private static android.view.View popupRow(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/**
	 * The form checks its fields in order, name first and then introduction, each with its own
	 * toast, before the server judges the name.
	 */
	@Test
	public void createCircleNeedsNameAndIntroductionAndAFreeName() {
		signIn("13700000101", "孙悦");
		CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
		tapTitleButton(create);
		assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.create_agenda_circle_name)).setText("读书会");
		tapTitleButton(create);
		assertEquals("请输入圈子简介", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.create_agenda_contain_edt)).setText("又一个读书会");
		tapTitleButton(create);
		// With both fields filled the request reaches the server, which refuses a name already in
		// use with an alert.
		assertEquals("圈子名称已存在", alertMessage());
		// A refused name leaves the form open for another try.
		assertFalse(create.isFinishing());
	}

	/**
	 * Applies to a recommended circle twice, then walks into the circle to list its members and
	 * tries to publish a topic while still only an applicant.
	 */
	@Test
	public void applyingTwiceIsRefusedAndManagingMembersListsTheCircle() {
		RecommendCoterieActivity list = openList(circlesTab("13700000102"), R.id.gv_recommend_coterie,
				RecommendCoterieActivity.class);
		tapRow(list, R.id.listview, "读书会");
		CoterieDetailActivity detail = next(list, CoterieDetailActivity.class);
		detail.findViewById(R.id.recommend_circle_apply_button).performClick();
		// The apply button's screen shows 已申请 (applied) once the first application goes through.
		shows(detail, "已申请");
		detail.findViewById(R.id.recommend_circle_apply_button).performClick();
		// The second application is refused by the server as already pending the owner's consent.
		assertEquals("已申请过, 等待圈主同意", alertMessage());

		// This entry leads to the circle's topics and activities screen, whose title menu holds
		// the member and publishing entries.
		detail.findViewById(R.id.recommend_circle_activity).performClick();
		TopicAndActivityActivity circle = next(detail, TopicAndActivityActivity.class);
		((TitleBarView) circle.findViewById(R.id.title_bar)).getTitleRight().performClick();
		popupRow(R.id.manage_member_layout).performClick();
		shows(next(circle, ManageMemberActivity.class), "青禾出版社");

		((TitleBarView) circle.findViewById(R.id.title_bar)).getTitleRight().performClick();
		popupRow(R.id.publish_topic_layout).performClick();
		PublishTopicActivity publish = next(circle, PublishTopicActivity.class);
		tapTitleButton(publish);
		assertEquals("请输入话题内容", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.publish_topic_edt)).setText("我也想参加");
		tapTitleButton(publish);
		// Having only applied, the user is not a member, so the server refuses the topic.
		assertEquals("加入圈子后才能发布话题", alertMessage());
	}

	/**
	 * An activity whose detail has no schedule answers the agenda tap with the app's own MyDialog,
	 * not an AlertDialog.
	 */
	@Test
	public void activityWithoutScheduleHasNoAgenda() {
		RecommendActivityActivity list = openList(circlesTab("13700000103"), R.id.gv_recommend_activity,
				RecommendActivityActivity.class);
		tapRow(list, R.id.listview, "创业沙龙");
		ActivityDetailActivity detail = next(list, ActivityDetailActivity.class);
		detail.findViewById(R.id.activity_agenda_layout).performClick();
		assertEquals("当前无活动议程", myDialogMessage());
	}

	/**
	 * The circle home is built from a circleData JSON extra, and confirming the invite with no
	 * friend picked is refused locally with a toast.
	 */
	@Test
	public void invitingNeedsAPickedFriend() {
		signIn("13700000104", "孙悦");
		Intent intent = new Intent().putExtra("circleData", "{\"id\":\"1\",\"title\":\"摄影爱好者\"}");
		CircleActivity home = Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
		home.findViewById(R.id.btn_invite_member).performClick();
		InviteMemberActivity invite = next(home, InviteMemberActivity.class);
		invite.findViewById(R.id.invite_member_confirm_btn).performClick();
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
	}
}
