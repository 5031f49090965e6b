package com.tornelio.dalingjie.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.tornelio.dalingjie.AppTestSupport;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the account screens: type, tap, wait for a toast or a dialog. */
final class Ui {

	private Ui() {
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Waits for this toast; a later wait needs a new one. */
	static void toast(final String text) {
		AppTestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Waits for an alert dialog with this message, and closes it. */
	static void dialog(final String message) {
		AppTestSupport.waitUntil("dialog " + message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals("" + shadowOf(d).getMessage());
		});
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}
}
