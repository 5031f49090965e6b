package com.tornelio.dalingjie.cardholder;

import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.CardHolderActivity;
import com.tornelio.dalingjie.db.CardDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.State;

/** The card holder tab: the synced contact list, filter, search, a friend's card and profile, recommend. */
@RunWith(RobolectricTestRunner.class)
public class CardHolderTest {

	@Test
	public void listsExchangedCardsByPinyinThenDeletesAndCalls() {
		State.User me = signIn("13900000101", "王五");
		State.User zhang = CardHolderSupport.friend(me, "13900000102", "张三");
		CardHolderSupport.friend(me, "13900000103", "李四");

		CardHolderActivity holder = Robolectric.buildActivity(CardHolderActivity.class).setup().get();
		final ListView list = (ListView) holder.findViewById(R.id.listview_data);
		waitUntil("two cards", () -> list.getCount() == 2);
		CardHolderSupport.settle();
		assertEquals("L", text(list.getChildAt(0), R.id.catalog));
		assertEquals("李四", text(list.getChildAt(0), R.id.tv_msg_title));
		assertEquals("张三", text(list.getChildAt(1), R.id.tv_msg_title));

		// 电话: 先问, 再拨
		list.getChildAt(1).findViewById(R.id.img_mobile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		Intent call = shadowOf(holder).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000102", call.getDataString());

		// 左滑露出删除
		View row = list.getChildAt(1);
		swipeLeft(list, row);
		assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
		row.findViewById(R.id.message_del_btn).performClick();
		waitUntil("the row is gone", () -> list.getCount() == 1);
		assertEquals(1, CardDao.getInstance(holder).getContactData().size());
		assertNull(CardHolderSupport.state().relation(me.id, zhang.id));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
