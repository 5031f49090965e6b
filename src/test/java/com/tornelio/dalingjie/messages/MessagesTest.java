/*
 * Exercises the message centre, the recommendation list and the card message list under
 * Robolectric against the server whose State the tests share. Each test signs in, seeds
 * recommendations, requests or messages straight into state inside synchronized blocks, builds a
 * screen and polls its rows with waitUntil until the loaded data is drawn. The helpers row and
 * click turn adapter positions into child views by adding the list's header count and subtracting
 * the first visible position, and every row lookup first idles the main looper so queued UI work
 * is applied. The refusal tests change server state between loads and check that the server's
 * message shows in a toast or alert while the rows already shown stay.
 */
package com.tornelio.dalingjie.messages;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.otherUser;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.started;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.ViewFriendCardInfoActivity;
import com.tornelio.dalingjie.activity.cardholder.ViewNewRelationDetailActivity;
import com.tornelio.dalingjie.activity.message.MessageActivity;
import com.tornelio.dalingjie.activity.message.MessageTypeListActivity;
import com.tornelio.dalingjie.activity.message.RecommandMessageActivity;
import com.tornelio.dalingjie.activity.mycard.MyCardActivity;
import com.tornelio.dalingjie.db.MessageDao;
import com.tornelio.dalingjie.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.State;

/** Messages: the message centre, recommendation messages, card messages. */
@RunWith(AppTestRunner.class)
public class MessagesTest {

	/**
	 * The same State object the server answers from; the tests lock it while changing it because
	 * the app's requests reach the server on other threads.
	 */
	private final State state = AppTestSupport.server().state();

	@Test
	public void messageCentreListsBothKindsAndOpensEach() {
		signIn("13900000001", "张三");
		MyCardActivity myCard = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		// On my card, the left title button opens the message centre.
		myCard.findViewById(R.id.title_btn_left).performClick();
		MessageTypeListActivity centre = next(myCard, MessageTypeListActivity.class);

		ListView list = (ListView) centre.findViewById(R.id.listview);
		// The centre lists recommendation messages in row 0 and card messages in row 1; the clicks
		// below rely on that order.
		assertEquals("推荐消息", text(row(list, 0), R.id.tv_message_type));
		assertEquals("名片消息", text(row(list, 1), R.id.tv_message_type));
		click(list, 0);
		assertEquals("推荐消息", title(next(centre, RecommandMessageActivity.class)));
		click(list, 1);
		assertEquals("名片消息", title(next(centre, MessageActivity.class)));
	}

	@Test
	public void recommendedCardsAskAgreeAndOpen() {
		State.User me = signIn("13900000002", "张三");
		State.User li = otherUser("13900000003", "李四");
		State.User wang = otherUser("13900000004", "王五");
		State.User zhao = otherUser("13900000005", "赵六");
		// Two recommendations from the same user, and a request from the second recommended user
		// to me, so one row can be agreed to while the other can only be asked.
		synchronized (state) {
			state.recommend(li.id, me.id, "4", wang.id);
			state.recommend(li.id, me.id, "4", zhao.id);
			state.ask(zhao.id, me.id, "1");
		}
		RecommandMessageActivity screen = Robolectric.buildActivity(RecommandMessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Row 0 reads 同意 once loaded; it must be the recommended user who already asked, as the
		// name check below confirms.
		waitForStatus(list, 0, "同意");
		assertEquals("赵六", text(row(list, 0), R.id.tv_nickname));
		assertEquals("来自李四的推荐", text(row(list, 0), R.id.tv_company_name));
		assertEquals("王五", text(row(list, 1), R.id.tv_nickname));

		// Tapping the status of the row with no request sends one and shows a toast; tapping the
		// row with a waiting request agrees to it.
		row(list, 1).findViewById(R.id.tv_check_status).performClick();
		waitForStatus(list, 1, "等待验证");
		assertEquals("申请已发送, 等待验证", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.tv_check_status).performClick();
		waitForStatus(list, 0, "已交换");
		// the labels drawn where the buttons were take no tap
		assertFalse(row(list, 0).findViewById(R.id.tv_check_status).performClick());
		assertFalse(row(list, 1).findViewById(R.id.tv_check_status).performClick());

		// The exchanged row opens the friend's card, while the row still waiting opens the
		// relation detail with the card's data.
		click(list, 0);
		Intent friend = started(screen, ViewFriendCardInfoActivity.class);
		assertEquals(zhao.id, friend.getStringExtra("cardId"));
		assertEquals("赵六", friend.getStringExtra("nickName"));
		click(list, 1);
		Intent talk = started(screen, ViewNewRelationDetailActivity.class);
		// The detail screen receives the whole row as a serialized HashMap under cardData.
		HashMap<?, ?> card = (HashMap<?, ?>) talk.getSerializableExtra("cardData");
		assertEquals(wang.id, card.get("card_id"));
		assertEquals("3", card.get("check_status"));
	}

	@Test
	public void cardMessagesListSendersAndOpenTheirCards() {
		State.User me = signIn("13900000006", "张三");
		State.User li = otherUser("13900000007", "李四");
		State.User wang = otherUser("13900000008", "王五");
		State.Message sent;
		synchronized (state) {
			// send returns the stored message, whose time is compared with the row's time further
			// down.
			sent = state.send(li.id, me.id, "周末见");
			state.ask(wang.id, me.id, "2");
		}
		MessageActivity screen = openCardMessages();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitUntil("two card messages", count(list, 2));
		// Both messages were also written to the local MessageDao under type "2", the same key
		// openCardMessages passes as msgType.
		assertEquals(2, MessageDao.getInstance(screen).getMessageList("2").size());
		// The row order is not fixed, so the test finds which row holds the message sender by its
		// title and uses 1 - liRow for the other; if row 0 has a different title, liRow is 1 and
		// the request row is 0.
		int liRow = "李四".equals(text(row(list, 0), R.id.tv_msg_title)) ? 0 : 1;
		assertEquals("周末见", text(row(list, liRow), R.id.tv_msg_comtent));
		// Formatted with DateUtil as the list formats it, from the time the server stored.
		assertEquals(DateUtil.getDateTimeString(sent.time), text(row(list, liRow), R.id.tv_msg_time));
		assertEquals("申请与你交换名片", text(row(list, 1 - liRow), R.id.tv_msg_comtent));

		click(list, liRow);
		Intent card = started(screen, ViewFriendCardInfoActivity.class);
		assertEquals(li.id, card.getStringExtra("cardId"));
		assertEquals("李四", card.getStringExtra("nickName"));
	}

	@Test
	public void refusedButtonsShowTheServersMessage() {
		State.User me = signIn("13900000009", "张三");
		State.User li = otherUser("13900000010", "李四");
		State.User wang = otherUser("13900000011", "王五");
		State.User zhao = otherUser("13900000012", "赵六");
		synchronized (state) {
			state.recommend(li.id, me.id, "4", wang.id);
			state.recommend(li.id, me.id, "4", zhao.id);
			state.ask(zhao.id, me.id, "1");
		}
		RecommandMessageActivity screen = Robolectric.buildActivity(RecommandMessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Waiting for row 1's ask button first means both buttons were drawn from the state before
		// the change below.
		waitForStatus(list, 1, "申请交换");
		synchronized (state) {	// 别处已经处理过: 王五先申请了, 赵六的申请已同意
			state.ask(wang.id, me.id, "2");
			state.agree(me.id, zhao.id);
		}
		// The server now refuses both taps: the ask gets a toast, the agree an alert.
		row(list, 1).findViewById(R.id.tv_check_status).performClick();
		waitUntil("the refusal toast", () -> "已有交换申请, 等待验证".equals(ShadowToast.getTextOfLatestToast()));
		row(list, 0).findViewById(R.id.tv_check_status).performClick();
		waitUntil("the refusal alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("没有待同意的交换申请", alertMessage());
	}

	@Test
	public void refusedCardMessagesKeepTheStoredOnes() {
		State.User me = signIn("13900000013", "张三");
		State.User li = otherUser("13900000014", "李四");
		synchronized (state) {
			state.send(li.id, me.id, "周末见");
		}
		ListView first = (ListView) openCardMessages().findViewById(R.id.listview);
		waitUntil("the card message", count(first, 1));
		synchronized (state) {	// 服务器上我的名片已不在
			// With my user gone, the next load of card messages is refused by the server.
			state.users.remove(me.id);
		}
		ListView again = (ListView) openCardMessages().findViewById(R.id.listview);
		waitUntil("the refusal alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("名片不存在", alertMessage());
		// The new screen still shows the message stored by the first load, even though its own
		// refresh was refused.
		assertEquals("周末见", text(row(again, 0), R.id.tv_msg_comtent));
	}

	@Test
	public void aRefusedRefreshKeepsTheRecommendationsShown() throws Exception {
		State.User me = signIn("13900000017", "张三");
		State.User li = otherUser("13900000018", "李四");
		State.User wang = otherUser("13900000019", "王五");
		synchronized (state) {
			state.recommend(li.id, me.id, "4", wang.id);
		}
		ActivityController<RecommandMessageActivity> screen = Robolectric.buildActivity(RecommandMessageActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.listview);
		waitForStatus(list, 0, "申请交换");
		// 回到这页两次, 两次刷新排队; 服务器拒绝第二次 (我的名片已不在)
		CountDownLatch go = new CountDownLatch(1), done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in queue order, so this task blocks
		// everything queued after it until go is counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> await(go));
		screen.pause().resume();
		// Queued between the two resumes, so the refresh queued by the first resume still finds my
		// user and the one queued by the second does not.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { synchronized (state) { state.users.remove(me.id); } });
		screen.pause().resume();
		// Queued last, so done falls only after both refreshes and the removal have run.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		go.countDown();
		await(done);
		waitUntil("the refusal alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The row from the earlier successful load stays after the refused refresh.
		assertEquals("王五", text(row(list, 0), R.id.tv_nickname));
	}

	private static void await(CountDownLatch latch) {
		try {
			// Waits at most 15 s; a timeout returns false and is not treated as a failure here, so
			// the checks that follow decide the test.
			latch.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Turns an interruption into a test failure so callers need not declare
			// InterruptedException.
			throw new AssertionError(e);
		}
	}

	private static MessageActivity openCardMessages() {
		// msgType 2 opens the card message list.
		Intent intent = new Intent(MSYApplication.getInstance(), MessageActivity.class).putExtra("msgType", 2);
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/** The screen the activity started (the card holder's screens are opened by their own area's tests). */
	private static String title(Activity screen) {
		// Reads the title text inside the screen's title bar, which is how the centre's two
		// targets are told apart.
		return text(screen.findViewById(R.id.title_bar), R.id.title_txt);
	}

	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Callers wait for an alert before calling this; it reads the message through the
		// Robolectric shadow.
		return shadowOf(dialog).getMessage().toString();
	}

	private static Callable<Boolean> count(final ListView list, final int rows) {
		// Counts data rows as the adapter count minus header and footer views, and also needs more
		// children than data rows since the refresh header is a child too; with one header and one
		// footer, an adapter count of 4 gives 2 rows.
		return () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows
				&& list.getChildCount() > rows;
	}

	private static void waitForStatus(final ListView list, final int position, final String status) {
		// position + 1 children are needed because the refresh header takes the first child slot.
		waitUntil("status " + status, () -> list.getChildCount() > position + 1
				&& row(list, position).findViewById(R.id.tv_check_status) != null // 数据到来前只有刷新头和底部
				&& status.equals(text(row(list, position), R.id.tv_check_status).trim()));
	}

	/** The row of adapter position i (the list's first row is its refresh header). */
	private static View row(ListView list, int i) {
		// Idling first applies any pending adapter updates, so the child views reflect the latest
		// data.
		shadowOf(Looper.getMainLooper()).idle();
		// Example: with one header view and the list scrolled to the top, adapter position 0 is
		// child 1.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void click(ListView list, int i) {
		// performItemClick expects the list position, which counts header views as well.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, list.getItemIdAtPosition(position));
	}
}
