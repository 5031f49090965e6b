/*
 * Exercises the one-to-one card exchange screen under Robolectric. The device location is set with
 * locate, the other user's phone calls go straight to the server through post, and the test drags
 * the card up with pull or taps it to search for a match. Matches appear as pages of a ViewPager
 * that stays hidden until there is a match. Searching and the app's status polling finish in the
 * background, so waitForPage and shownButton poll the pager's visibility. Screens are opened
 * through ExchangeSupport or registered in its list so that closeScreens can destroy them after
 * each test.
 */
package com.tornelio.dalingjie.exchange;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.otherUser;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static com.tornelio.dalingjie.exchange.ExchangeSupport.locate;
import static com.tornelio.dalingjie.exchange.ExchangeSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.onetoone.OneToOneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.State;

/** One-to-one: two people near each other push their cards up at about the same time. */
@RunWith(AppTestRunner.class)
public class OneToOneExchangeTest {

	/**
	 * Destroys the screens after every test, so a screen left open does not keep polling into the
	 * next test.
	 */
	@After
	public void closeScreens() {
		ExchangeSupport.destroyAll();
	}

	@Test
	public void pullingMatchesTheCardPulledNearbyAndExchanges() {
		State.User me = signIn("13911110001", "周一");
		State.User other = otherUser("13911110002", "吴二");
		// The other user's position below is about 20 m away, well within matching range.
		locate(30.1000, 120.1000);

		OneToOneActivity oto = ExchangeSupport.fromPopup(R.id.oneTOone_layout, OneToOneActivity.class);
		// 两人同时推出名片
		post(other, "Card/oneToOneExchange", "longitude", "120.1002", "latitude", "30.1001");
		// The other user's push is posted before the pull, so it is already waiting when the app
		// asks the server.
		pull(oto.findViewById(R.id.card_layout));
		View page = waitForPage(oto, R.id.exchange_button_v);
		assertEquals("吴二", text(page, R.id.tv_card_nickName_v));
		Button button = (Button) page.findViewById(R.id.exchange_button_v);
		assertEquals("申请交换", button.getText().toString());

		button.performClick();
		// The button text changes only after the request's reply, hence the wait.
		waitUntil("asked", () -> "等待验证".equals(button.getText().toString()));
		assertEquals("申请已发送, 等待验证", ShadowToast.getTextOfLatestToast());

		// 对方那边: 看到我在申请, 同意
		State state = AppTestSupport.server().state();
		synchronized (state) {
			// Checked under the State's lock before the other user agrees.
			assertEquals("1", state.checkStatus(other.id, me.id));
		}
		assertEquals("1", post(other, "Card/agreedToSwapCard", "send_card_id", me.id).get("status"));
		// The app sees the agreement only on a later status poll, so the test waits for the button
		// to change.
		waitUntil("exchanged on the next poll", () -> "已交换".equals(button.getText().toString()));
	}

	@Test
	public void pullingAgainWithNobodyNearbyAfterSwipingBackSaysNoCardFound() {
		signIn("13911110007", "陈七");
		State.User other = otherUser("13911110008", "卫八");
		locate(30.5000, 120.5000);
		OneToOneActivity oto = ExchangeSupport.open(OneToOneActivity.class, null);
		post(other, "Card/oneToOneExchange", "longitude", "120.5001", "latitude", "30.5000");
		pull(oto.findViewById(R.id.card_layout));
		waitForPage(oto, R.id.exchange_button_v);
		// 滑到末尾空白页回到推名片, 对方已离开, 再推一次
		((ViewPager) oto.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The other user leaves before the second pull, so the search finds nobody.
		post(other, "Card/quitOnetoone");
		pull(oto.findViewById(R.id.card_layout));
		waitUntil("no match", () -> "没有找到要交换的名片".equals(ShadowToast.getTextOfLatestToast()));
		// 其间的状态轮询不出错; 对方回来, 再推又配上
		post(other, "Card/oneToOneExchange", "longitude", "120.5001", "latitude", "30.5000");
		pull(oto.findViewById(R.id.card_layout));
		assertEquals("卫八", text(waitForPage(oto, R.id.exchange_button_v), R.id.tv_card_nickName_v));
	}

	@Test
	public void tappingWithNobodyNearbySaysNoCardFoundThenPullingSearchesAgain() {
		signIn("13911110003", "郑三");
		State.User far = otherUser("13911110006", "褚六");
		locate(30.3000, 120.3000);
		OneToOneActivity oto = ExchangeSupport.open(OneToOneActivity.class, null);
		// 同时推名片的人在 5 公里外
		post(far, "Card/oneToOneExchange", "longitude", "120.3500", "latitude", "30.3000");
		// A plain tap also starts a search; the other user is about 5 km east, so nothing matches.
		oto.findViewById(R.id.card_layout).performClick();
		// 没配上时应用等 5 秒再问一次
		waitUntil("no match", () -> "没有找到要交换的名片".equals(ShadowToast.getTextOfLatestToast()));
		// Without a match the pager stays GONE.
		assertEquals(View.GONE, oto.findViewById(R.id.viewpager).getVisibility());
		// 褚六走近了, 两人再推
		post(far, "Card/oneToOneExchange", "longitude", "120.3001", "latitude", "30.3000");
		pull(oto.findViewById(R.id.card_layout));
		assertEquals("褚六", text(waitForPage(oto, R.id.exchange_button_v), R.id.tv_card_nickName_v));
	}

	@Test
	public void landscapeShowsTheRelationOfTheMatchedCard() {
		State.User me = signIn("13911110004", "王四");
		State.User other = otherUser("13911110005", "冯五");
		locate(30.4000, 120.4000);
		// The screen is turned to landscape before matching, so the match pages use the _h views.
		OneToOneActivity oto = landscape();
		post(other, "Card/oneToOneExchange", "longitude", "120.4001", "latitude", "30.4000");
		// The other user sends me a relation request before the match, so the matched card offers
		// 同意 instead of 申请交换.
		post(other, "Card/newRelationships", "target_card_id", me.id, "source", "2");
		oto.findViewById(R.id.card_layout).performClick();
		View page = waitForPage(oto, R.id.exchange_button_h);
		assertEquals("冯五", text(page, R.id.tv_card_nickName_h));
		Button button = (Button) page.findViewById(R.id.exchange_button_h);
		assertEquals("同意", button.getText().toString());
		button.performClick();
		waitUntil("agreed", () -> "已交换".equals(button.getText().toString()));
		assertEquals("已交换", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void landscapeKeepsTheMatchedCardWhileThePollShowsTheOtherSidesRequest() {
		State.User me = signIn("13911110009", "蒋九");
		State.User other = otherUser("13911110010", "沈十");
		locate(30.6000, 120.6000);
		OneToOneActivity oto = landscape();
		post(other, "Card/oneToOneExchange", "longitude", "120.6001", "latitude", "30.6000");
		oto.findViewById(R.id.card_layout).performClick();
		waitForPage(oto, R.id.exchange_button_h);
		// 配上之后对方才申请: 下一次状态轮询在这一页上显示
		post(other, "Card/newRelationships", "target_card_id", me.id, "source", "2");
		// shownButton returns null while the pager is hidden, hence the null check before reading
		// the text.
		waitUntil("the request on the next poll", () -> shownButton(oto, R.id.exchange_button_h) != null
				&& "同意".equals(shownButton(oto, R.id.exchange_button_h).getText().toString()));
		// In landscape the title must stay the one-to-one title, and the button must be at least
		// one text line high.
		assertEquals("一对一交换", text(oto, R.id.title_txt));
		Button button = shownButton(oto, R.id.exchange_button_h);
		assertTrue("button " + button.getHeight() + "px high", button.getHeight() >= button.getLineHeight());
	}

	@Test
	public void turningThePhoneAfterAMatchKeepsRunningAndPullingMatchesAgainInLandscape() {
		signIn("13911110011", "韩十一");
		State.User other = otherUser("13911110012", "杨十二");
		locate(30.7000, 120.7000);
		// Kept as a controller so configurationChange can be called after the match; it is added
		// to the list by hand so closeScreens still destroys it.
		ActivityController<OneToOneActivity> c = Robolectric.buildActivity(OneToOneActivity.class).setup();
		ExchangeSupport.opened.add(c);
		post(other, "Card/oneToOneExchange", "longitude", "120.7001", "latitude", "30.7000");
		pull(c.get().findViewById(R.id.card_layout));
		waitForPage(c.get(), R.id.exchange_button_v);
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		// Waits longer than the 5-second poll, so at least one status poll runs on the turned
		// screen before the next pull.
		long polled = System.currentTimeMillis() + 6000; // 状态轮询每 5 秒一次
		waitUntil("a state poll", () -> System.currentTimeMillis() > polled);
		post(other, "Card/oneToOneExchange", "longitude", "120.7001", "latitude", "30.7000");
		pull(c.get().findViewById(R.id.card_layout));
		View page = waitForPage(c.get(), R.id.exchange_button_h);
		assertEquals("杨十二", text(page, R.id.tv_card_nickName_h));
		// After the turn, a new pull must match again and show the landscape page with 申请交换.
		assertEquals("申请交换", ((Button) page.findViewById(R.id.exchange_button_h)).getText().toString());
	}

	@Test
	public void aSmallerMatchAfterSwipingOnIsStillUpdatedByThePoll() {
		State.User me = signIn("13911110013", "朱十三");
		State.User a = otherUser("13911110014", "秦十四");
		State.User b = otherUser("13911110015", "尤十五");
		locate(30.8000, 120.8000);
		OneToOneActivity oto = ExchangeSupport.open(OneToOneActivity.class, null);
		// Two users push at once, so the pager shows two cards followed by a blank page at index
		// 2.
		post(a, "Card/oneToOneExchange", "longitude", "120.8001", "latitude", "30.8000");
		post(b, "Card/oneToOneExchange", "longitude", "120.8001", "latitude", "30.8000");
		pull(oto.findViewById(R.id.card_layout));
		waitForPage(oto, R.id.exchange_button_v);
		// 看第二张, 再滑到末尾空白页; 这回只有秦十四也在推
		ViewPager pager = (ViewPager) oto.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		// Only one user pushes again, so the new match has fewer cards than the pages viewed
		// before.
		post(b, "Card/quitOnetoone");
		post(a, "Card/oneToOneExchange", "longitude", "120.8001", "latitude", "30.8000");
		pull(oto.findViewById(R.id.card_layout));
		assertEquals("秦十四", text(waitForPage(oto, R.id.exchange_button_v), R.id.tv_card_nickName_v));
		// A request sent after the smaller match must still reach the shown page on the next poll.
		post(a, "Card/newRelationships", "target_card_id", me.id, "source", "2");
		waitUntil("the request on the next poll",
				() -> "同意".equals(shownButton(oto, R.id.exchange_button_v).getText().toString()));
	}

	/** The screen opened, then turned to landscape. */
	private static OneToOneActivity landscape() {
		ActivityController<OneToOneActivity> c = Robolectric.buildActivity(OneToOneActivity.class).setup();
		ExchangeSupport.opened.add(c);
		// Switches the qualifiers to landscape and lets the controller apply the configuration
		// change to the open screen.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		return c.get();
	}

	/** Drags the card up by most of its height and lets go. */
	private static void pull(View card) {
		// Starts 5px above the card's bottom, moves 40px up, then to 5px from the top, and lifts,
		// in 50 ms steps with one down time. For a 300px card the path is 295, then 255, then 5.
		long t = SystemClock.uptimeMillis();
		float x = card.getWidth() / 2f, y = card.getHeight() - 5f;
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 5, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** The exchange button on the shown pager of matched cards; null while the door shows. */
	private static Button shownButton(OneToOneActivity oto, int buttonId) {
		View pager = oto.findViewById(R.id.viewpager);
		// While the pager is hidden no match is shown, so null is returned rather than a button
		// from a hidden page.
		return pager.getVisibility() == View.VISIBLE ? (Button) pager.findViewById(buttonId) : null;
	}

	/** The shown page of the matched cards, once the pager has it. */
	private static View waitForPage(OneToOneActivity oto, int buttonId) {
		waitUntil("a matched card", () -> shownButton(oto, buttonId) != null);
		// The button's parent is taken as the page, so the name lookups read the same card.
		return (View) shownButton(oto, buttonId).getParent();
	}
}
