/*
 * Drives the radar exchange screens under Robolectric against the server reached through
 * AppTestSupport. Each test signs one user in, places the device with locate, opens the radar from
 * the exchange popup and uses post to make a second user search from a point close by. The first
 * test follows that user's row in the result list through its button labels until the exchange is
 * done, then leaves and checks that the other user no longer finds anyone searching. The second
 * presses back while a search is in flight and checks that no list opens and the dot text stops
 * changing once the screens are destroyed.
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.exchange.RadarSearchActivity;
import com.tornelio.dalingjie.activity.mycard.exchange.RadarSearchResultListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.State;

/** Radar: the searching screen waits for someone searching nearby, then lists them to exchange with. */
@RunWith(AppTestRunner.class)
public class RadarSearchTest {

	@After
	public void closeScreens() {
		// @After runs even when the test failed, so the screens one test opened are destroyed
		// before the next test starts.
		ExchangeSupport.destroyAll();
	}

	@Test
	public void searchingListsWhoSearchesNearbyAndExchangesThenLeaves() {
		State.User me = signIn("13922220001", "陈一");
		State.User other = otherUser("13922220002", "褚二");
		locate(31.1000, 121.1000);
		RadarSearchActivity radar = ExchangeSupport.fromPopup(R.id.radra_exchange_layout, RadarSearchActivity.class);
		// 对方在 500 米外也在搜
		String[] there = { "longitude", "121.1050", "latitude", "31.1000" };
		post(other, "card/radarSearch", there);

		// The radar opens the list only after the server answers with someone nearby.
		RadarSearchResultListActivity list = ExchangeSupport.next(radar, RadarSearchResultListActivity.class);
		// The row only counts once its button reads 申请交换, so the tap below sends a request rather
		// than hitting a button still being drawn.
		Button button = waitForRow(list, "褚二", "申请交换");
		button.performClick();
		waitForRow(list, "褚二", "等待验证");
		assertEquals("申请已发送, 等待验证", ShadowToast.getTextOfLatestToast());

		// 对方还在搜, 同意了
		post(other, "card/radarSearch", there);
		// send_card_id carries my id, so the agreement names the request this user sent.
		post(other, "Card/agreedToSwapCard", "send_card_id", me.id);
		waitForRow(list, "褚二", "已交换");

		list.findViewById(R.id.title_btn_left).performClick();
		waitUntil("left the radar", list::isFinishing);
		// The other user's next search finds nobody, which shows that leaving the list withdrew my
		// own search on the server.
		assertEquals("附近没有正在搜索的人", post(other, "card/radarSearch", there).get("message"));
	}

	@Test
	public void backDuringASearchLeavesWithoutListingAndStopsTheDots() throws Exception {
		signIn("13922220003", "卫三");
		State.User other = otherUser("13922220004", "蒋四");
		locate(31.2000, 121.2000);
		RadarSearchActivity radar = ExchangeSupport.fromPopup(R.id.radra_exchange_layout, RadarSearchActivity.class);
		post(other, "card/radarSearch", "longitude", "121.2010", "latitude", "31.2000");
		// 自己的搜索已发出、回复还没显示时按返回键
		int searches = radarSearches();
		long end = System.currentTimeMillis() + 15000;
		// Polls every 20 ms for at most 15 s; on timeout the test goes on and presses back anyway.
		while (radarSearches() == searches && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		radar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("left the radar", radar::isFinishing);
		// Null means the result list was never started after back was pressed.
		assertNull(shadowOf(radar).getNextStartedActivity());

		// 界面销毁后点点点不再更新
		ExchangeSupport.destroyAll();
		// Read after destroyAll; idling the main looper for 3 s runs any callbacks posted in that
		// time, so unchanged text shows nothing updates the dots any more.
		String dots = text(radar, R.id.tv_search_info);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(dots, text(radar, R.id.tv_search_info));
	}

	private static int radarSearches() {
		int n = 0;
		for (String call : AppTestSupport.server().calls()) {
			// endsWith matches whatever prefix the call carries, so every radar search call is
			// counted.
			n += call.endsWith("card/radarSearch") ? 1 : 0;
		}
		return n;
	}

	/** The button of the row showing that name, once it shows the expected text. */
	private static Button waitForRow(RadarSearchResultListActivity screen, String name, String buttonText) {
		// A one-slot array, because the lambda cannot assign a local variable but can store into
		// an array element.
		final Button[] found = new Button[1];
		waitUntil(name + " " + buttonText, () -> {
			ListView list = (ListView) screen.findViewById(R.id.listview);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				Button b = (Button) row.findViewById(R.id.btn_exchange_card);
				// Rows without the exchange button are skipped; if several rows match, the last
				// one scanned wins.
				if (b != null && name.equals(text(row, R.id.tv_nickname)) && buttonText.equals(b.getText().toString())) {
					found[0] = b;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
