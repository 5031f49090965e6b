/*
 * Drives the new-relation screens under Robolectric against a shared server-side State. Each test
 * signs in, seeds asks, recommendations or messages into that state, builds an activity, and waits
 * for its lists to load before tapping rows or their status labels. The assertions check what the
 * screen shows and also what the state recorded, such as the check status between two users or the
 * source of an ask. The private helpers find a list row by its exact nickname among the children
 * currently laid out. They return null when the row is absent, so waitUntil can poll them.
 */
package com.tornelio.dalingjie.cardholder;

import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.otherUser;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelio.dalingjie.AppTestRunner;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.NewRelationActivity;
import com.tornelio.dalingjie.activity.cardholder.SearchRelationActivity;
import com.tornelio.dalingjie.activity.cardholder.ViewFriendCardInfoActivity;
import com.tornelio.dalingjie.activity.cardholder.ViewNewRelationDetailActivity;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.State;

/** New relations: the list and its buttons, the conversation, and finding people on the server by name. */
@RunWith(AppTestRunner.class)
public class NewRelationTest {

	/**
	 * Seeds one ask to me and one recommendation from an existing friend, then checks each row
	 * kind. An ask offers agreeing, the friend reads as exchanged, and the recommended person can
	 * be asked. Tapping the friend's row opens the card, and tapping the recommended person's row
	 * opens the conversation.
	 */
	@Test
	public void rowsAgreeAskAndOpenTheCardOrTheConversation() {
		State.User me = signIn("13600000601", "王五");
		State.User zhao = otherUser("13600000602", "赵一");
		State.User qian = CardHolderSupport.friend(me, "13600000603", "钱二");
		State.User sun = otherUser("13600000604", "孙三");
		State s = CardHolderSupport.state();
		// Seeds under the state's monitor, so any code synchronizing on the same object sees both
		// entries at once.
		synchronized (s) {
			s.ask(zhao.id, me.id, "1");
			s.recommend(qian.id, me.id, "4", sun.id);
		}
		NewRelationActivity relations = Robolectric.buildActivity(NewRelationActivity.class).setup().get();
		final ListView list = (ListView) relations.findViewById(R.id.listview);
		// The recommended person's row is the one waited for; once it has a label, the list is
		// taken as loaded with all three rows.
		waitUntil("three relations", () -> label(list, "孙三") != null);
		assertEquals(" 同意  ", label(list, "赵一"));
		assertEquals(" 已交换 ", label(list, "钱二"));

		// Tapping the agree label exchanges cards: the label turns to exchanged and the state
		// records "2" for the pair.
		status(list, "赵一").performClick();
		waitUntil("exchanged", () -> " 已交换 ".equals(label(list, "赵一")));
		assertEquals("2", s.checkStatus(me.id, zhao.id));
		// Tapping the recommended person's label sends an ask instead: a toast says the request
		// was sent, and the state records "3".
		status(list, "孙三").performClick();
		waitUntil("asked", () -> " 等待验证 ".equals(label(list, "孙三")));
		assertEquals("申请已发送, 等待验证", ShadowToast.getTextOfLatestToast());
		assertEquals("3", s.checkStatus(me.id, sun.id));

		// An exchanged row opens the card viewer, keyed by the other user's id in the cardId
		// extra.
		clickRow(list, "钱二");
		assertEquals(qian.id, next(relations, ViewFriendCardInfoActivity.class).getIntent().getStringExtra("cardId"));
		// The asked person's row opens the conversation, whose agree button now reads as awaiting
		// verification.
		clickRow(list, "孙三");
		ViewNewRelationDetailActivity talk = next(relations, ViewNewRelationDetailActivity.class);
		assertEquals("等待验证", text(talk, R.id.btn_agreen_exchange));
		assertEquals("孙三", text(talk, R.id.tv_nickName));
	}

	/**
	 * Opens the conversation with a user who asked me, reads the seeded message, sends a reply and
	 * agrees. It then switches to the other side to see the reply there.
	 */
	@Test
	public void conversationLoadsSendsAndAgrees() {
		State.User me = signIn("13600000701", "王五");
		State.User zhao = otherUser("13600000702", "赵一");
		State s = CardHolderSupport.state();
		synchronized (s) {
			s.ask(zhao.id, me.id, "2");
			s.send(zhao.id, me.id, "你好，交换名片吧");
		}
		final ViewNewRelationDetailActivity talk = openTalk(zhao, "1");
		final ListView msgs = (ListView) talk.findViewById(R.id.msg_listview);
		// Only the one seeded message is expected, so a count of one means the dialogue has
		// loaded.
		waitUntil("the dialogue", () -> msgs.getChildCount() == 1);
		assertEquals("赵一：你好，交换名片吧", line(msgs, 0));

		((EditText) talk.findViewById(R.id.msg_edt)).setText("好的");
		// Sending appends my line under "我" (me) and empties the input box.
		talk.findViewById(R.id.btn_send_msg).performClick();
		waitUntil("my line", () -> msgs.getChildCount() == 2);
		assertEquals("我：好的", line(msgs, 1));
		assertEquals("", text(talk, R.id.msg_edt));

		// Agreeing finishes the activity, and the pair's status is then "2".
		talk.findViewById(R.id.btn_agreen_exchange).performClick();
		waitUntil("the screen closes", talk::isFinishing);
		assertEquals("2", s.checkStatus(me.id, zhao.id));

		// 对方在他的对话里看到这条消息
		CardHolderSupport.actAs(zhao);
		// Acting as the other user, the same reply shows as the second line under my display name
		// rather than "我".
		final ListView his = (ListView) openTalk(me, "4").findViewById(R.id.msg_listview);
		waitUntil("his dialogue", () -> his.getChildCount() == 2);
		assertEquals("王五：好的", line(his, 1));
	}

	/**
	 * Searches the server by part of a name, starting from the new-relation title bar's right
	 * button. It checks the hit's company and its ask label, then asks and checks the recorded
	 * source.
	 */
	@Test
	public void findsPeopleByNameAndAsksWithSourceNine() {
		State.User me = signIn("13600000801", "王五");
		State.User ouyang = otherUser("13600000802", "欧阳锋");
		ouyang.card.put("company", "白驼山");
		NewRelationActivity relations = Robolectric.buildActivity(NewRelationActivity.class).setup().get();
		((TitleBarView) relations.findViewById(R.id.title_bar)).getTitleRight().performClick();
		SearchRelationActivity search = next(relations, SearchRelationActivity.class);

		((EditText) search.findViewById(R.id.et_title_search)).setText("欧阳");
		// The title's right button starts the search with the typed fragment, which is only part
		// of the full name.
		search.findViewById(R.id.title_btn_right).performClick();
		final ListView list = (ListView) search.findViewById(R.id.listview);
		waitUntil("the hit", () -> label(list, "欧阳锋") != null);
		assertEquals("白驼山", ((TextView) row(list, "欧阳锋").findViewById(R.id.tv_company_name)).getText().toString());
		assertEquals(" 申请交换 ", label(list, "欧阳锋"));

		status(list, "欧阳锋").performClick();
		waitUntil("asked", () -> " 等待验证 ".equals(label(list, "欧阳锋")));
		// The source is read straight from the relation record, since no label on the row shows
		// it.
		assertEquals("9", CardHolderSupport.state().relation(me.id, ouyang.id).source);
	}

	/**
	 * A search hit who has already asked me offers agreeing, shows where the ask came from, and
	 * turns into a plain label once agreed.
	 */
	@Test
	public void aNameSearchHitWhoAskedMeShowsItsSourceAndIsAgreed() {
		State.User me = signIn("13600000811", "王五");
		State.User zhao = otherUser("13600000812", "上官云");
		synchronized (CardHolderSupport.state()) {
			CardHolderSupport.state().ask(zhao.id, me.id, "3");
		}
		SearchRelationActivity search = Robolectric.buildActivity(SearchRelationActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_title_search)).setText("上官");
		search.findViewById(R.id.title_btn_right).performClick();
		final ListView list = (ListView) search.findViewById(R.id.listview);
		waitUntil("the hit", () -> label(list, "上官云") != null);
		assertEquals(" 同意  ", label(list, "上官云"));
		clickRow(list, "上官云");
		// The ask was seeded with source "3", which the conversation shows as 雷达扫描 (radar scan).
		assertEquals("雷达扫描", text(next(search, ViewNewRelationDetailActivity.class), R.id.tv_from_data));

		status(list, "上官云").performClick();
		waitUntil("exchanged", () -> " 已交换 ".equals(label(list, "上官云")));
		assertEquals("2", CardHolderSupport.state().checkStatus(me.id, zhao.id));
		// performClick returns false when the view has no click listener, so false shows the
		// exchanged label no longer reacts to taps.
		assertFalse(status(list, "上官云").performClick()); // 已交换只是标签
	}

	/**
	 * Checks the refusals of the three screens: an empty message, an empty search, and opening the
	 * search before my own card has a name.
	 */
	@Test
	public void errorToastsOfTheRelationScreens() {
		State.User me = signIn("13600000901", "王五");
		State.User zhao = otherUser("13600000902", "赵一");
		ViewNewRelationDetailActivity talk = openTalk(zhao, "0");
		// The input is still empty here, so sending only toasts.
		talk.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("请输入消息", ShadowToast.getTextOfLatestToast());
		((EditText) talk.findViewById(R.id.msg_edt)).setText("我是王五");
		// With status "0" the agree button asks rather than agrees, and the typed text goes along
		// as the latest stored message.
		talk.findViewById(R.id.btn_agreen_exchange).performClick();
		waitUntil("asked", () -> "等待验证".equals(text(talk, R.id.btn_agreen_exchange)));
		assertEquals("3", CardHolderSupport.state().checkStatus(me.id, zhao.id));
		assertEquals("我是王五", CardHolderSupport.state().messages.get(CardHolderSupport.state().messages.size() - 1).content);

		SearchRelationActivity search = Robolectric.buildActivity(SearchRelationActivity.class).setup().get();
		search.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请输入搜索名字", ShadowToast.getTextOfLatestToast());

		// An empty name in the stored my_card_info preference makes the new-relation screen refuse
		// to open the search.
		PreferenceUtil.putString(MSYApplication.getInstance(), "my_card_info", "{\"name\":\"\"}");
		NewRelationActivity relations = Robolectric.buildActivity(NewRelationActivity.class).setup().get();
		((TitleBarView) relations.findViewById(R.id.title_bar)).getTitleRight().performClick();
		assertEquals("请先完善名片信息!", ShadowToast.getTextOfLatestToast());
	}

	/** The conversation screen as a relation row opens it. */
	private static ViewNewRelationDetailActivity openTalk(State.User other, String checkStatus) {
		// Works on a copy, so adding check_status leaves the other user's own card map unchanged.
		HashMap<String, String> card = new HashMap<String, String>(other.card);
		card.put("check_status", checkStatus);
		// A HashMap is Serializable, so the whole map travels as the cardData extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNewRelationDetailActivity.class)
				.putExtra("cardData", card);
		return Robolectric.buildActivity(ViewNewRelationDetailActivity.class, intent).setup().get();
	}

	private static View row(ListView list, String name) {
		// CardHolderSupport.settle() runs before every scan, so each poll from waitUntil goes
		// through it.
		CardHolderSupport.settle();
		// Only laid-out children are scanned, and the nickname must match exactly; a row scrolled
		// out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_nickname);
			if (tv != null && name.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Null means no visible row has the name; status and label pass it on so that waitUntil
		// conditions keep polling.
		return null;
	}

	private static TextView status(ListView list, String name) {
		View row = row(list, name);
		return row == null ? null : (TextView) row.findViewById(R.id.tv_check_status);
	}

	private static String label(ListView list, String name) {
		TextView status = status(list, name);
		return status == null ? null : status.getText().toString();
	}

	private static void clickRow(ListView list, String name) {
		View row = row(list, name);
		// The position comes from the row view itself, so the list's item listener gets the same
		// position a real tap would give.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private static String line(ListView msgs, int i) {
		View row = msgs.getChildAt(i);
		// The name and content texts are joined with nothing between them, so the expected
		// "name：content" is what the two views show together; the + "" turns the CharSequence into
		// a String.
		return ((TextView) row.findViewById(R.id.tv_msg_name)).getText() + ""
				+ ((TextView) row.findViewById(R.id.tv_msg_content)).getText();
	}

}
