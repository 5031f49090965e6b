package com.tornelio.dalingjie.circles;

import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycoterie.CardCoterieActivity;
import com.tornelio.dalingjie.bean.RecommendItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** What the circle tests read off the screens: texts shown, rows by their text, the dialogs' messages. */
final class CircleScreens {

	private CircleScreens() {
	}

	/** Signs in and opens the circles tab with its recommendations loaded. */
	static CardCoterieActivity circlesTab(String mobile) {
		signIn(mobile, "周明");
		CardCoterieActivity tab = Robolectric.buildActivity(CardCoterieActivity.class).setup().get();
		shows(tab, "摄影爱好者");
		return tab;
	}

	/** Taps a grid of the circles tab and opens the list it starts. */
	static <T extends Activity> T openList(CardCoterieActivity tab, int gridId, Class<T> list) {
		((GridView) tab.findViewById(gridId)).performItemClick(null, 0, 0);
		return next(tab, list);
	}

	/** Every text shown in the view and its children. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Waits until the screen shows the text. */
	static void shows(final Activity a, final String text) {
		waitUntil(a.getClass().getSimpleName() + " showing " + text,
				() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	/** Waits for the list (by id) to show a row with the text, and taps that row. */
	static void tapRow(Activity a, int listId, String text) {
		View row = row(a, listId, text);
		AbsListView list = (AbsListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The text of the view (by id) in the row of the list that shows the text. */
	static String inRow(Activity a, int listId, String text, int viewId) {
		return "" + ((TextView) row(a, listId, text).findViewById(viewId)).getText();
	}

	/** The view (by id) in the row of the list that shows the text. */
	static View inRowView(Activity a, int listId, String text, int viewId) {
		return row(a, listId, text).findViewById(viewId);
	}

	/** Waits for the list to show a row with the text, scrolling on through the rows as a user would. */
	private static View row(Activity a, int listId, String text) {
		View[] row = new View[1];
		waitUntil(a.getClass().getSimpleName() + " listing " + text, () -> {
			AbsListView list = (AbsListView) a.findViewById(listId);
			for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
				row[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
			}
			if (row[0] == null && list.getCount() > 0) {
				list.setSelection((list.getLastVisiblePosition() + 1) % list.getCount());
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Waits for an alert, reads its message and closes it. */
	static String alertMessage() {
		waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = "" + ((TextView) d.findViewById(android.R.id.message)).getText();
		d.dismiss();
		return message;
	}

	/** A circle as the circle screens hand it on. */
	static RecommendItem item(Map<String, Object> circle) {
		RecommendItem item = new RecommendItem();
		item.id = "" + circle.get("id");
		item.mapData = new HashMap<String, Object>(circle);
		return item;
	}

	/** The message of the app's own dialog (MyDialog) shown last. */
	static String myDialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return "" + ((TextView) d.findViewById(R.id.dialog_message)).getText();
	}
}
