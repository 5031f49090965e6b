/*
 * Drives the signed-in screens against the server from AppTestSupport: the main screen's three
 * tabs and its back-twice exit, the update download, the settings rows and logout, changes of
 * mobile and password, the privacy choices with hidden contacts, and the about and feedback
 * screens. Each test signs in a fresh mobile number, builds its screen directly with Robolectric
 * and uses the Ui and AppTestSupport helpers to type, tap and wait. Checks look at the views, at
 * the device's preferences and database, and at the server's State. That State is read or changed
 * inside synchronized (server.state()) blocks, the same lock CardHolderSupport takes.
 */
package com.tornelio.dalingjie.account;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static com.tornelio.dalingjie.AppTestSupport.click;
import static com.tornelio.dalingjie.account.Ui.dialog;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.account.Ui.toast;
import static com.tornelio.dalingjie.account.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.MainActivity;
import com.tornelio.dalingjie.activity.cardholder.CardHolderActivity;
import com.tornelio.dalingjie.activity.login.AgreementActivity;
import com.tornelio.dalingjie.activity.login.LoginActivity;
import com.tornelio.dalingjie.activity.mycard.MyCardActivity;
import com.tornelio.dalingjie.activity.mycoterie.CardCoterieActivity;
import com.tornelio.dalingjie.activity.setting.AboutActivity;
import com.tornelio.dalingjie.activity.setting.AppConcealSetingActivity;
import com.tornelio.dalingjie.activity.setting.ChangeMobileActivity;
import com.tornelio.dalingjie.activity.setting.FeedBackActivity;
import com.tornelio.dalingjie.activity.setting.ResetAccountActivity;
import com.tornelio.dalingjie.activity.setting.SelectMemberActivity;
import com.tornelio.dalingjie.activity.setting.SetNewPasswordActivity;
import com.tornelio.dalingjie.activity.setting.SetingMainActivity;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;
import standin.State;

/** The main tabs, the version check, settings, account, privacy, about and feedback. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	/**
	 * The shared test server; tests read its State, its call log and the codes it sent.
	 */
	private StandInServer server;
	private MSYApplication app;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		app = MSYApplication.getInstance();
		AppTestSupport.allowEmbeddedActivities();
	}

	/**
	 * Runs the main looper for this many milliseconds of fake time, so delayed posts and timers
	 * fire.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void mainShowsThreeTabsAndLeavesOnBackTwice() {
		AppTestSupport.signIn("13900000201", "赵六");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 150 ms lets the first tab's embedded activity start; it must be my card.
		idle(150);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyCardActivity);
		GridView tabs = (GridView) main.findViewById(R.id.bottom_tab);
		assertEquals(3, tabs.getNumColumns());
		assertEquals("圈子", tabs.getAdapter().getItem(2));
		// Tab positions are 0 my card, 1 card holder and 2 circle; a click switches the embedded
		// activity.
		tabs.performItemClick(null, 1, 1);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CardHolderActivity);
		tabs.performItemClick(null, 2, 2);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CardCoterieActivity);
		// Once the circle tab is shown, the server's log must contain a quitRadar POST; waitUntil
		// polls until it does.
		waitUntil("quit calls", () -> server.calls().contains("POST Service/Card/quitRadar"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back key only shows the press-again toast.
		assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
		idle(4000);
		// After 4000 ms the first press no longer counts, so this press only starts a new window
		// and the screen stays; the next press, with no time passed, finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
	@Test
	public void cardHolderTabLeavesOtherKeysToTheSystem() {
		AppTestSupport.signIn("13900000207", "卫四");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(150);
		((GridView) main.findViewById(R.id.bottom_tab)).performItemClick(null, 1, 1);
		// Switching to the card holder tab stores its sliding menu on the application.
		assertTrue(app.getSlidingMenu() != null);
		// A volume key returns false, so the key is left to the system.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Waits until the latest dialog is closed, that is, until the card holder's list has
		// loaded.
		waitUntil("the card holder's list", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
		AppTestSupport.signIn("13900000202", "钱七");
		byte[] apk = "apk of version 4".getBytes("UTF-8");
		// Publishing version 4 with notes and the APK bytes makes the start of the main screen
		// offer an update.
		server.setRelease(4, "修复了登录的问题", apk);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("修复了登录的问题", "" + shadowOf(update).getMessage());
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A one-slot array, because the lambda can only capture an effectively final variable.
			final Intent[] install = new Intent[1];
			// Started activities are taken one by one; intents other than ACTION_VIEW are skipped
			// until the installer's view intent appears.
			waitUntil("the installer", () -> {
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					install[0] = i;
				}
				return install[0] != null;
			});
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The file the intent points at must hold exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		} finally {
			// The server is put back to version 3 with no file, so later tests such as the about
			// screen's check see no newer release.
			server.setRelease(3, "当前版本", new byte[0]);
		}
	}

	@Test
	public void settingsRowsAndLogoutClosesEveryScreen() {
		AppTestSupport.signIn("13900000203", "孙八");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen is built first so logout can be shown to finish it as well.
		SetingMainActivity settings = Robolectric.buildActivity(SetingMainActivity.class).setup().get();
		click(settings, R.id.rl_secret);
		// next takes each started intent, so the rows are checked one after another on the same
		// settings screen.
		next(settings, AppConcealSetingActivity.class);
		click(settings, R.id.rl_about);
		next(settings, AboutActivity.class);
		click(settings, R.id.rl_account);
		ResetAccountActivity account = next(settings, ResetAccountActivity.class);

		click(settings, R.id.btn_logout);
		next(settings, LoginActivity.class);
		// Logout empties card_id and the saved password, and finishes every open screen: settings,
		// main and account.
		assertEquals("", PreferenceUtil.getString(app, "card_id"));
		assertEquals("", PreferenceUtil.getString(app, "card_password"));
		assertTrue(settings.isFinishing() && main.isFinishing() && account.isFinishing());
	}

	@Test
	public void accountChangesMobileAndPassword() {
		State.User me = AppTestSupport.signIn("13900000204", "周九");
		ResetAccountActivity account = Robolectric.buildActivity(ResetAccountActivity.class).setup().get();
		assertEquals("13900000204", text(account, R.id.tv_mobile));

		click(account, R.id.rl_change_mobile);
		ChangeMobileActivity mobile = next(account, ChangeMobileActivity.class);
		click(mobile, R.id.btn_confirm_change);
		// Confirming with the password empty only toasts a request for it.
		toast("请输入密码");
		// secret1 is the password signIn gives the user.
		type(mobile, R.id.edt_old_password, "secret1");
		type(mobile, R.id.edt_new_mobile, "13900000214");
		click(mobile, R.id.btn_send_vcode);
		toast("获取成功");
		// The code is sent to the new number, not the old one.
		type(mobile, R.id.edt_sms_vcode, server.lastCode("13900000214"));
		click(mobile, R.id.btn_confirm_change);
		toast("修改成功...");
		assertTrue(mobile.isFinishing());
		assertEquals("13900000214", me.mobile());
		// The change shows on the server, on a freshly built account screen and in my_card_info.
		assertEquals("13900000214", text(Robolectric.buildActivity(ResetAccountActivity.class).setup().get(), R.id.tv_mobile));
		assertEquals("13900000214", JsonUtil.jsonStrToMap(PreferenceUtil.getString(app, "my_card_info")).get("mobile"));

		click(account, R.id.rl_reset_password);
		SetNewPasswordActivity password = next(account, SetNewPasswordActivity.class);
		type(password, R.id.edt_old_pwd, "guess12");
		type(password, R.id.edt_new_pwd, "newpass1");
		type(password, R.id.edt_new_confirm_pwd, "newpass1");
		click(password, R.id.btn_confirm_change);
		// A wrong old password is refused by the server with a dialog, and the password stays
		// unchanged until the right one is given.
		dialog("原密码错误");
		type(password, R.id.edt_old_pwd, "secret1");
		click(password, R.id.btn_confirm_change);
		toast("修改成功...");
		assertTrue(password.isFinishing());
		assertEquals("newpass1", me.password);

		// the next start's reload of my card signs in again with what the device keeps
		synchronized (server.state()) {
			// The change is made on the server only, under the State lock.
			me.card.put("position", "总监");
		}
		Robolectric.buildActivity(MyCardActivity.class).setup();
		// Only a sign-in with the device's new mobile and new password can fetch the changed card,
		// so this wait proves both were saved.
		waitUntil("the reload", () -> PreferenceUtil.getString(app, "my_card_info").contains("总监"));
	}

	@Test
	public void privacySetsVisibilityAndPicksHiddenContacts() {
		State.User me = AppTestSupport.signIn("13900000205", "吴十");
		for (State.User u : Arrays.asList(AppTestSupport.otherUser("13900000215", "郑一"),
				AppTestSupport.otherUser("13900000225", "冯二"))) {
			// The other users go into the local card table, which is what the member picker lists.
			CardDao.getInstance(app).insertCardData(u.id, JsonUtil.mapToJson(u.card));
		}
		AppConcealSetingActivity privacy = Robolectric.buildActivity(AppConcealSetingActivity.class).setup().get();
		click(privacy, R.id.rl_private_card);
		// Tapping the private-card row sets privacy_mobile to "2" on the server and in
		// my_card_info.
		toast("设置成功...");
		assertEquals("2", me.card.get("privacy_mobile"));
		assertEquals("2", JsonUtil.jsonStrToMap(PreferenceUtil.getString(app, "my_card_info")).get("privacy_mobile"));
		// The search switch sets whether_search to "0".
		click(privacy, R.id.sreach_sbtn);
		toast("设置成功...");
		assertEquals("0", me.card.get("whether_search"));

		click(privacy, R.id.rl_sns_part);
		SelectMemberActivity select = next(privacy, SelectMemberActivity.class);
		// Waits for the picker to show zero picked, the server's current hidden list.
		waitUntil("the current list", () -> "确定（0人）".equals(text(select, R.id.invite_member_confirm_btn)));
		click(select, R.id.invite_member_confirm_btn);
		// Confirming with nobody picked only toasts a request to pick.
		toast("请选择好友");
		ListView list = (ListView) select.findViewById(R.id.invite_member_listview);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		click(select, R.id.invite_member_confirm_btn);
		toast("设置成功...");
		assertTrue(select.isFinishing());
		// Picking two hides both, sets privacy_social to "3" and leaves privacy_mobile at "2".
		assertEquals(2, me.socialHidden.size());
		assertEquals("3", me.card.get("privacy_social"));
		assertEquals("2", me.card.get("privacy_mobile"));

		click(privacy, R.id.rl_sns_part);
		SelectMemberActivity again = next(privacy, SelectMemberActivity.class);
		// Reopening reads the saved list back from the server: two picked.
		waitUntil("the saved list", () -> "确定（2人）".equals(text(again, R.id.invite_member_confirm_btn)));
	}

	@Test
	public void selectAllThenTappingARowShowsItUnselected() {
		AppTestSupport.signIn("13900000208", "蒋五");
		State.User u = AppTestSupport.otherUser("13900000218", "沈六");
		CardDao.getInstance(app).insertCardData(u.id, JsonUtil.mapToJson(u.card));
		AppConcealSetingActivity privacy = Robolectric.buildActivity(AppConcealSetingActivity.class).setup().get();
		click(privacy, R.id.rl_part_card);
		SelectMemberActivity select = next(privacy, SelectMemberActivity.class);
		waitUntil("the current list", () -> "确定（0人）".equals(text(select, R.id.invite_member_confirm_btn)));
		// Select all picks the single row, and tapping it unpicks it, so the count returns to
		// zero.
		click(select, R.id.select_all_layout);
		ListView list = (ListView) select.findViewById(R.id.invite_member_listview);
		list.performItemClick(null, 0, 0);
		assertEquals("确定（0人）", text(select, R.id.invite_member_confirm_btn));
		// getView with no recycled view builds a fresh row from the adapter's state, so the mark
		// checked is the stored one and not a stale view.
		View sign = list.getAdapter().getView(0, null, list).findViewById(R.id.member_select_sign);
		assertEquals(R.drawable.ic_member_unselect_sign, shadowOf(sign.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheVersionTermsAndSendsFeedback() {
		State.User me = AppTestSupport.signIn("13900000206", "陈三");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version line is the app name, two spaces and 1.0.3.
		assertEquals("大领结  1.0.3", text(about, R.id.versioNumner));
		click(about, R.id.rl_update_versior);
		// With the server at version 3 the check reports the app is up to date.
		dialog("已是最新版本！");
		click(about, R.id.tv_url);
		next(about, AgreementActivity.class);

		click(about, R.id.rl_feedback);
		FeedBackActivity feedback = next(about, FeedBackActivity.class);
		// The feedback screen sends through the title bar's search button.
		TitleBarView title = (TitleBarView) feedback.findViewById(R.id.title_bar);
		title.getTitleSearch().performClick();
		toast("请输入反馈内容");
		type(feedback, R.id.request_message, "希望能导出名片");
		title.getTitleSearch().performClick();
		toast("反馈成功");
		assertTrue(feedback.isFinishing());
		synchronized (server.state()) {
			// The latest stored feedback must carry my card id and the typed text.
			Map<String, String> last = server.state().feedback.get(server.state().feedback.size() - 1);
			assertEquals(me.id, last.get("card_id"));
			assertEquals("希望能导出名片", last.get("content"));
		}
	}
}
