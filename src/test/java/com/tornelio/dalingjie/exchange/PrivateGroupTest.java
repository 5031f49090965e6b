/*
 * Exercises the private group screens under Robolectric. One side creates or joins a room and
 * reads or types its 4-digit code, while the other user's phone is driven through post calls to
 * the server. The room lists members with a status label that changes as relation requests and
 * agreements arrive, and waitForMember polls for each change. closeScreens destroys every screen
 * after each test.
 */
package com.tornelio.dalingjie.exchange;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.otherUser;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static com.tornelio.dalingjie.exchange.ExchangeSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.group.JoinGroupActivity;
import com.tornelio.dalingjie.activity.mycard.group.PrivateGroupActivity;
import com.tornelio.dalingjie.activity.mycard.group.PrivateGroupPasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

/** Private group: one creates a room with a 4-digit code, others join with the code, members exchange. */
@RunWith(AppTestRunner.class)
public class PrivateGroupTest {

	@After
	public void closeScreens() {
		ExchangeSupport.destroyAll();
	}

	@Test
	public void createdRoomShowsItsCodeAndWhoJoinedThenLeaving() {
		State.User me = signIn("13933330001", "卫一");
		State.User other = otherUser("13933330002", "蒋二");
		PrivateGroupActivity group = ExchangeSupport.fromPopup(R.id.private_group_layout, PrivateGroupActivity.class);
		group.findViewById(R.id.btn_create_group).performClick();
		JoinGroupActivity room = ExchangeSupport.next(group, JoinGroupActivity.class);
		View screen = room.getWindow().getDecorView();
		// The code is spread over four TextViews; joined together, it must be exactly four digits.
		String code = text(screen, R.id.tv_pwd1) + text(screen, R.id.tv_pwd2) + text(screen, R.id.tv_pwd3)
				+ text(screen, R.id.tv_pwd4);
		assertTrue(code, code.matches("\\d{4}"));

		// 对方凭密码进来, 向我申请交换
		String[] join = { "action", "2", "password", code };
		// The other user's join with the room's code must return a card list that already names
		// the room's creator.
		assertTrue(("" + post(other, "Card/establishOrJoinFlock", join).get("cardList")).contains("卫一"));
		post(other, "Card/newRelationships", "target_card_id", me.id, "source", "4");
		// The request reaches the room on a later refresh, so the row is awaited with 同意 before
		// tapping it to accept.
		waitForMember(room, "蒋二", "同意").performClick();
		waitForMember(room, "蒋二", "已交换");
		assertEquals("已交换", ShadowToast.getTextOfLatestToast());

		// Destroying the room screen must take me out of the group. The other user repeats the
		// same join until its card list comes back empty.
		ExchangeSupport.destroyAll();
		waitUntil("I left the group", () -> "[]".equals("" + post(other, "Card/establishOrJoinFlock", join).get("cardList")));
	}

	@Test
	public void joiningWithAWrongCodeShowsTheServersMessageThenTheRightCodeEnters() {
		signIn("13933330003", "沈三");
		State.User other = otherUser("13933330004", "韩四");
		// The other user creates the room here, and its code comes back as "password" in the
		// reply.
		String code = "" + post(other, "Card/establishOrJoinFlock", "action", "1").get("password");
		PrivateGroupActivity group = ExchangeSupport.open(PrivateGroupActivity.class, null);
		group.findViewById(R.id.btn_join_group).performClick();
		PrivateGroupPasswordActivity password = ExchangeSupport.next(group, PrivateGroupPasswordActivity.class);

		// A code that matches no room must show the server's message in an alert dialog.
		type(password, "0000");
		waitUntil("the server's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("密码错误, 没有这个群组", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The correct code must open the room, where the creator is listed with 申请交换.
		type(password, code);
		JoinGroupActivity room = ExchangeSupport.next(password, JoinGroupActivity.class);
		waitForMember(room, "韩四", "申请交换").performClick();
		waitForMember(room, "韩四", "等待验证");
		assertEquals("申请已发送, 等待验证", ShadowToast.getTextOfLatestToast());
	}

	/** Types the code box by box, as the focus moves on. */
	private static void type(Activity screen, String code) {
		// Focus goes to the first box, then each box gets one character; a code shorter than four
		// characters makes substring throw.
		int[] boxes = { R.id.et_pwd1, R.id.et_pwd2, R.id.et_pwd3, R.id.et_pwd4 };
		screen.findViewById(boxes[0]).requestFocus();
		for (int i = 0; i < 4; i++) {
			((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
		}
	}

	/** The status of the member row showing that name, once it shows the expected text. */
	private static TextView waitForMember(JoinGroupActivity room, String name, String status) {
		// A one-element array lets the lambda pass the matching label out; if several rows match,
		// the last one wins.
		final TextView[] found = new TextView[1];
		waitUntil(name + " " + status, () -> {
			ListView list = (ListView) room.findViewById(R.id.listview_card_contact);
			// Only rows currently laid out as the list's children are searched, so a member
			// scrolled out of view is not found.
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (name.equals(text(row, R.id.tv_nickname)) && status.equals(text(row, R.id.tv_check_status))) {
					found[0] = (TextView) row.findViewById(R.id.tv_check_status);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
