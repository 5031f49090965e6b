/*
 * Drives the card holder tab and the screens it opens against the server. Friendships are set up
 * with CardHolderSupport.friend before a screen is built, so the first sync finds them. Tests wait
 * on list counts until the synced cards arrive, then settle the looper so rows are laid out before
 * their child views are read. Beyond the views, checks look at the intents the screens start
 * (call, SMS, map), at the local card table and at the server's State (relations,
 * recommendations). The private helpers at the end make the gestures: filter picks on the sliding
 * menu, card touches that flip or open, confirm-then-start, and a left swipe on a row.
 */
package com.tornelio.dalingjie.cardholder;

import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelio.dalingjie.AppTestRunner;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.CardHolderActivity;
import com.tornelio.dalingjie.activity.cardholder.RecommandMemberActivity;
import com.tornelio.dalingjie.activity.cardholder.SearchCardActivity;
import com.tornelio.dalingjie.activity.cardholder.ViewFriendCardInfoActivity;
import com.tornelio.dalingjie.activity.cardholder.ViewFriendDetailInfoActivity;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.State;

/** The card holder tab: the synced contact list, filter, search, a friend's card and profile, recommend. */
@RunWith(AppTestRunner.class)
public class CardHolderTest {

	@Test
	public void listsExchangedCardsByPinyinThenDeletesAndCalls() {
		State.User me = signIn("13600000101", "王五");
		State.User zhang = CardHolderSupport.friend(me, "13600000102", "张三");
		CardHolderSupport.friend(me, "13600000103", "李四");

		CardHolderActivity holder = Robolectric.buildActivity(CardHolderActivity.class).setup().get();
		final ListView list = (ListView) holder.findViewById(R.id.listview_data);
		waitUntil("two cards", () -> list.getCount() == 2);
		CardHolderSupport.settle();
		// Rows are sorted by pinyin: the name starting with L comes first under the L catalog
		// header, then the one starting with Z.
		assertEquals("L", text(list.getChildAt(0), R.id.catalog));
		assertEquals("李四", text(list.getChildAt(0), R.id.tv_msg_title));
		assertEquals("张三", text(list.getChildAt(1), R.id.tv_msg_title));

		// 电话: 先问, 再拨
		list.getChildAt(1).findViewById(R.id.img_mobile).performClick();
		// The call starts only after the dialog's confirm button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		Intent call = shadowOf(holder).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Row 1 is the second friend, so the number dialled is theirs.
		assertEquals("tel:13600000102", call.getDataString());

		// 左滑露出删除
		View row = list.getChildAt(1);
		swipeLeft(list, row);
		// The swipe moves the row's front to the left, uncovering the delete button behind it.
		assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
		row.findViewById(R.id.message_del_btn).performClick();
		waitUntil("the row is gone", () -> list.getCount() == 1);
		// Deleting removes the row, the local contact and the relation on the server.
		assertEquals(1, CardDao.getInstance(holder).getContactData().size());
		assertNull(CardHolderSupport.state().relation(me.id, zhang.id));
	}

	@Test
	public void filterPicksFunctionIndustryAndProvinceAndResetSetsAll() {
		State.User me = signIn("13600000201", "王五");
		// The extra key/value pairs are written into the friend's card; only the second friend
		// matches all three picks below.
		CardHolderSupport.friend(me, "13600000202", "张三", "industry", "1", "role", "1", "province", "广东省");
		CardHolderSupport.friend(me, "13600000203", "李四", "industry", "2", "role", "2", "province", "北京市");
		CardHolderActivity holder = Robolectric.buildActivity(CardHolderActivity.class).setup().get();
		final ListView list = (ListView) holder.findViewById(R.id.listview_data);
		waitUntil("two cards", () -> list.getCount() == 2);
		// 内容与菜单里各有一个标题栏
		final TitleBarView title = (TitleBarView) ((View) list.getParent().getParent()).findViewById(R.id.title_bar);
		// The title's search button opens the filter menu.
		title.getTitleSearch().performClick();
		View menu = holder.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		pick(menu, R.id.rl_industry, "金融");
		pick(menu, R.id.rl_function, "销售");
		pick(menu, R.id.rl_area, "北京市");
		assertEquals("金融", text(menu, R.id.tv_industry));
		menu.findViewById(R.id.btn_filter).performClick();
		CardHolderSupport.settle();
		assertEquals(1, list.getCount());
		assertEquals("李四", text(list.getChildAt(0), R.id.tv_msg_title));

		title.getTitleSearch().performClick();
		menu.findViewById(R.id.btn_reset).performClick();
		// Reset sets all three labels back to "全部" (all), and filtering again shows both cards.
		assertEquals("全部全部全部", text(menu, R.id.tv_industry) + text(menu, R.id.tv_function) + text(menu, R.id.tv_area));
		menu.findViewById(R.id.btn_filter).performClick();
		assertEquals(2, list.getCount());
	}

	@Test
	public void aCardHolderRefreshKeepsTheFilter() {
		State.User me = signIn("13600000211", "王五");
		CardHolderSupport.friend(me, "13600000212", "张三", "province", "广东省");
		CardHolderSupport.friend(me, "13600000213", "李四", "province", "北京市");
		ActivityController<CardHolderActivity> screen = Robolectric.buildActivity(CardHolderActivity.class).setup();
		final ListView list = (ListView) screen.get().findViewById(R.id.listview_data);
		waitUntil("two cards", () -> list.getCount() == 2);
		((TitleBarView) ((View) list.getParent().getParent()).findViewById(R.id.title_bar)).getTitleSearch().performClick();
		View menu = screen.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		pick(menu, R.id.rl_area, "北京市");
		menu.findViewById(R.id.btn_filter).performClick();
		assertEquals(1, list.getCount());

		// 看过一张名片回来: 重新同步后仍按北京市筛选
		CardHolderSupport.friend(me, "13600000214", "赵六", "province", "北京市");
		// Pausing and resuming makes the screen sync again; the new friend is in Beijing.
		screen.pause().resume();
		waitUntil("the synced card", () -> list.getCount() > 1);
		// Of three friends two are in Beijing, so the filter still applies and the count is 2, not
		// 3.
		assertEquals(2, list.getCount());
	}

	@Test
	public void searchShowsTheMatchInRedAndOpensTheCard() {
		State.User me = signIn("13600000301", "王五");
		CardHolderSupport.friend(me, "13600000302", "张三");
		CardHolderSupport.friend(me, "13600000303", "李四");
		CardHolderActivity holder = Robolectric.buildActivity(CardHolderActivity.class).setup().get();
		waitUntil("two cards", () -> ((ListView) holder.findViewById(R.id.listview_data)).getCount() == 2);

		holder.findViewById(R.id.ll_constact_serach).performClick();
		SearchCardActivity search = next(holder, SearchCardActivity.class);
		((EditText) search.findViewById(R.id.et_title_search)).setText("三");
		CardHolderSupport.settle();
		ListView list = (ListView) search.findViewById(R.id.listview);
		// Header and footer views are subtracted, leaving the one matching card.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getChildAt(list.getHeaderViewsCount());
		Spanned name = (Spanned) ((TextView) row.findViewById(R.id.tv_msg_title)).getText();
		// The matched character carries a ForegroundColorSpan; the first span found must cover
		// exactly it, in font_red.
		ForegroundColorSpan red = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals("三", name.subSequence(name.getSpanStart(red), name.getSpanEnd(red)).toString());
		assertEquals(search.getResources().getColor(R.color.font_red), red.getForegroundColor());

		// Tapping the match opens that friend's card, named through the nickName extra.
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals("张三", next(search, ViewFriendCardInfoActivity.class).getIntent().getStringExtra("nickName"));
	}

	@Test
	public void friendCardFlipsCallsTextsMapsAndOpensTheProfile() {
		State.User me = signIn("13600000401", "王五");
		State.User zhang = CardHolderSupport.friend(me, "13600000402", "张三", "name_en", "Zhang San", "province", "广东省",
				"city", "深圳市", "area", "南山区", "address", "科技园", "industry", "1", "role", "2", "latitude", "22.5",
				"longitude", "113.9");
		ViewFriendCardInfoActivity card = CardHolderSupport.openCard(zhang);
		// The address joins province, city, area and street with no separators.
		assertEquals("广东省深圳市南山区科技园", text(card.getWindow().getDecorView(), R.id.tv_card_address));

		View image = card.findViewById(R.id.card_template_img);
		View face = card.findViewById(R.id.rl_card_layout);
		// A press that moves 190 px along x, either way, flips the card, hiding the face, and the
		// reverse move shows it again.
		touch(image, 10, 200);
		assertEquals(View.INVISIBLE, face.getVisibility());
		touch(image, 200, 10);
		assertEquals(View.VISIBLE, face.getVisibility());

		// The mobile and SMS buttons each ask first, then start a tel: or smsto: intent.
		assertEquals("tel:13600000402", confirmedIntent(card, R.id.ib_mobile).getDataString());
		assertEquals("smsto:13600000402", confirmedIntent(card, R.id.ib_sms).getDataString());
		// The location button starts the map without a question, using the card's latitude and
		// longitude labelled with the encoded address.
		card.findViewById(R.id.ib_location).performClick();
		Intent map = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=22.5,113.9(" + Uri.encode("广东省深圳市南山区科技园") + ")", map.getData().toString());

		// A press with no movement opens the profile instead of flipping.
		touch(image, 50, 50);
		ViewFriendDetailInfoActivity profile = next(card, ViewFriendDetailInfoActivity.class);
		View decor = profile.getWindow().getDecorView();
		// The profile's fragments fill later, so the test waits for their views to exist.
		waitUntil("the basic fragment", () -> decor.findViewById(R.id.tv_trade) != null);
		// The card's industry and role codes show as their names.
		assertEquals("张三互联网销售", text(decor, R.id.tv_name) + text(decor, R.id.tv_trade) + text(decor, R.id.tv_function));
		((TitleBarView) profile.findViewById(R.id.title_bar)).getGroupTitleRight().performClick();
		waitUntil("the optional fragment", () -> decor.findViewById(R.id.tv_english_name) != null);
		assertEquals("Zhang San", text(decor, R.id.tv_english_name));
	}

	@Test
	public void recommendsTheFriendToPickedContacts() {
		State.User me = signIn("13600000501", "王五");
		State.User zhang = CardHolderSupport.friend(me, "13600000502", "张三");
		State.User li = CardHolderSupport.friend(me, "13600000503", "李四");
		CardHolderActivity holder = Robolectric.buildActivity(CardHolderActivity.class).setup().get();
		final ListView cards = (ListView) holder.findViewById(R.id.listview_data);
		waitUntil("two cards", () -> cards.getCount() == 2);
		CardHolderSupport.settle();
		// Tapping the front of row 1 opens that friend's card.
		cards.getChildAt(1).findViewById(R.id.front).performClick();
		ViewFriendCardInfoActivity card = next(holder, ViewFriendCardInfoActivity.class);

		((TitleBarView) card.findViewById(R.id.title_bar)).getTitleRight().performClick();
		RecommandMemberActivity recommend = next(card, RecommandMemberActivity.class);
		ListView list = (ListView) recommend.findViewById(R.id.invite_member_listview);
		CardHolderSupport.settle();
		// Of two friends, the one being recommended is left out, so one row remains.
		assertEquals(1, list.getCount());
		assertEquals("李四", text(list.getChildAt(0), R.id.member_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Button confirm = (Button) recommend.findViewById(R.id.invite_member_confirm_btn);
		assertEquals("确定（1人）", confirm.getText().toString());
		confirm.performClick();
		waitUntil("the screen closes", recommend::isFinishing);
		assertEquals("推荐成功...", ShadowToast.getTextOfLatestToast());
		State.Recommendation r = CardHolderSupport.state().recommendations.get(CardHolderSupport.state().recommendations.size() - 1);
		// The four fields are joined to compare at once: from me, to the picked friend, type "4",
		// about the recommended friend.
		assertEquals(me.id + li.id + "4" + zhang.id, r.from + r.to + r.type + r.recommendId);
	}

	@Test
	public void aRowUnpickedAfterSelectAllShowsUnpicked() {
		State.User me = signIn("13600000511", "王五");
		State.User zhang = CardHolderSupport.friend(me, "13600000512", "张三");
		CardHolderSupport.friend(me, "13600000513", "李四");
		CardHolderSupport.friend(me, "13600000514", "赵六");
		// The card holder is opened and allowed to sync three cards before the picker is built.
		final ListView cards = (ListView) Robolectric.buildActivity(CardHolderActivity.class).setup().get().findViewById(R.id.listview_data);
		waitUntil("three cards", () -> cards.getCount() == 3);
		// recommand_id names the friend being recommended, so the picker shows the other two.
		RecommandMemberActivity recommend = Robolectric.buildActivity(RecommandMemberActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecommandMemberActivity.class).putExtra("recommand_id", zhang.id))
				.setup().get();
		ListView list = (ListView) recommend.findViewById(R.id.invite_member_listview);
		recommend.findViewById(R.id.select_all_layout).performClick();
		CardHolderSupport.settle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		CardHolderSupport.settle();
		// Select all picks two, and tapping row 0 unpicks it, leaving one.
		assertEquals("确定（1人）", text(recommend, R.id.invite_member_confirm_btn));
		assertEquals(R.drawable.ic_member_unselect_sign, sign(list, 0));
		assertEquals(R.drawable.ic_member_select_sign, sign(list, 1));
	}

	@Test
	public void hiddenPhoneIsNotShownNorCallableAndRecommendNeedsAPick() {
		State.User me = signIn("13600001001", "王五");
		// privacy_mobile "2" is the value the private-card setting writes.
		State.User zhang = CardHolderSupport.friend(me, "13600001002", "张三", "privacy_mobile", "2");
		ViewFriendCardInfoActivity card = CardHolderSupport.openCard(zhang);
		assertEquals(View.GONE, card.findViewById(R.id.tv_card_mobile).getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();
		card.findViewById(R.id.ib_mobile).performClick();
		card.findViewById(R.id.ib_sms).performClick();
		// The count of shown dialogs is unchanged, so neither call nor SMS asked its question.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		((TitleBarView) card.findViewById(R.id.title_bar)).getTitleRight().performClick();
		RecommandMemberActivity recommend = next(card, RecommandMemberActivity.class);
		recommend.findViewById(R.id.invite_member_confirm_btn).performClick();
		// Confirming the recommendation with nobody picked only toasts a request to pick.
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
	}

	/** Opens a filter row's panel on the sliding layer and taps the item with this text. */
	private static void pick(View menu, int rowId, String item) {
		menu.findViewById(rowId).performClick();
		CardHolderSupport.settle();
		// The open panel is the first child of the sliding layer, with its own list.
		ListView panel = (ListView) ((ViewGroup) menu.findViewById(R.id.right_sliding_layer)).getChildAt(0)
				.findViewById(R.id.listview);
		// Items are compared as strings; if none matches, nothing is tapped.
		for (int i = 0; i < panel.getCount(); i++) {
			if (item.equals(panel.getItemAtPosition(i))) {
				panel.performItemClick(null, i, 0);
			}
		}
		CardHolderSupport.settle();
	}

	/** The drawable behind the pick mark of the row. */
	private static int sign(ListView list, int row) {
		// getCreatedFromResId gives the resource id the background was built from.
		return shadowOf(list.getChildAt(row).findViewById(R.id.member_select_sign).getBackground()).getCreatedFromResId();
	}

	/** A touch on the card that goes down at one x and up at another. */
	private static void touch(View v, float downX, float upX) {
		long t = SystemClock.uptimeMillis();
		// Only a down and an up, 100 ms apart at y 50, so the x values alone decide between flip
		// and tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, upX, 50, 0));
		CardHolderSupport.settle();
	}

	/** Taps the button, confirms the question and returns the intent the screen started. */
	private static Intent confirmedIntent(ViewFriendCardInfoActivity card, int button) {
		card.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// Returns the intent started after the confirm, as the dialog itself starts nothing.
		return shadowOf(card).getNextStartedActivity();
	}

	private static void swipeLeft(ListView list, View row) {
		// Starts 20 px inside the list's right edge at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 30 px, 10 ms apart, carry the finger 300 px left over 100 ms before the up
		// at 120 ms.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
		// One second of fake time lets the slide animation finish before the row is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
