package com.tornelio.dalingjie.exchange;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.otherUser;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static com.tornelio.dalingjie.exchange.ExchangeSupport.locate;
import static com.tornelio.dalingjie.exchange.ExchangeSupport.post;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.exchange.RadarSearchActivity;
import com.tornelio.dalingjie.activity.mycard.exchange.RadarSearchResultListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.State;

/** Radar: the searching screen waits for someone searching nearby, then lists them to exchange with. */
@RunWith(AppTestRunner.class)
public class RadarSearchTest {

	@After
	public void closeScreens() {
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

		RadarSearchResultListActivity list = ExchangeSupport.next(radar, RadarSearchResultListActivity.class);
		Button button = waitForRow(list, "褚二", "申请交换");
		button.performClick();
		waitForRow(list, "褚二", "等待验证");
		assertEquals("申请已发送, 等待验证", ShadowToast.getTextOfLatestToast());

		// 对方还在搜, 同意了
		post(other, "card/radarSearch", there);
		post(other, "Card/agreedToSwapCard", "send_card_id", me.id);
		waitForRow(list, "褚二", "已交换");

		list.findViewById(R.id.title_btn_left).performClick();
		waitUntil("left the radar", list::isFinishing);
		assertEquals("附近没有正在搜索的人", post(other, "card/radarSearch", there).get("message"));
	}

	/** The button of the row showing that name, once it shows the expected text. */
	private static Button waitForRow(RadarSearchResultListActivity screen, String name, String buttonText) {
		final Button[] found = new Button[1];
		waitUntil(name + " " + buttonText, () -> {
			ListView list = (ListView) screen.findViewById(R.id.listview);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				Button b = (Button) row.findViewById(R.id.btn_exchange_card);
				if (b != null && name.equals(text(row, R.id.tv_nickname)) && buttonText.equals(b.getText().toString())) {
					found[0] = b;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
