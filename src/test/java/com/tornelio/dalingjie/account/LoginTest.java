/*
 * Runs the account screens against the server from AppTestSupport.server(), driving them with the
 * Ui helpers that type into fields, tap views and wait for each toast or alert dialog. Each test
 * walks one flow from its empty-field checks through server errors to success. It then checks what
 * the server stored and what the device keeps: the card id, the saved mobile and password, my card
 * info and the local tables. SMS codes are read back with server.lastCode, so a send step must
 * come before the code is typed.
 */
package com.tornelio.dalingjie.account;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.click;
import static com.tornelio.dalingjie.account.Ui.dialog;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.account.Ui.toast;
import static com.tornelio.dalingjie.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.MainActivity;
import com.tornelio.dalingjie.activity.login.AgreementActivity;
import com.tornelio.dalingjie.activity.login.ForgetPasswordActivity;
import com.tornelio.dalingjie.activity.login.LoginActivity;
import com.tornelio.dalingjie.activity.login.LoginRegisterActivity;
import com.tornelio.dalingjie.activity.login.ResetPasswordActivity;
import com.tornelio.dalingjie.activity.splash.SplashActivity;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.StandInServer;
import standin.State;

/** Register, log in, the forgotten password and the start of a signed-in user. */
@RunWith(AppTestRunner.class)
public class LoginTest {

	/**
	 * The shared test server; its State holds the users and the codes it sent.
	 */
	private StandInServer server;
	private MSYApplication app;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		app = MSYApplication.getInstance();
		// Called before every test, ahead of any screen being built.
		AppTestSupport.allowEmbeddedActivities();
	}

	@Test
	public void registerWithTheSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		LoginRegisterActivity reg = next(login, LoginRegisterActivity.class);
		// With no phone number, sending only toasts a request for the number, with no server call
		// asserted.
		click(reg, R.id.btn_sendCode);
		toast("请输入手机号码");

		type(reg, R.id.et_phone, "13900000101");
		click(reg, R.id.btn_sendCode);
		toast("获取成功");
		// Idling 1.1 s moves the countdown to 58 seconds with the button disabled; 60 s more ends
		// it, and the button is enabled again with the retry text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("58秒", text(reg, R.id.btn_sendCode));
		assertFalse(reg.findViewById(R.id.btn_sendCode).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", text(reg, R.id.btn_sendCode));
		assertTrue(reg.findViewById(R.id.btn_sendCode).isEnabled());

		type(reg, R.id.et_password, "pass123");
		// The show-password switch changes only the variation bits of the input type, so they are
		// masked out and compared with the visible-password variation.
		click(reg, R.id.sb_show_pwd);
		int variation = ((EditText) reg.findViewById(R.id.et_password)).getInputType() & InputType.TYPE_MASK_VARIATION;
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, variation);
		click(reg, R.id.tv_url);
		next(reg, AgreementActivity.class);

		click(reg, R.id.btn_register);
		toast("请输入验证码");
		// The code "0" reaches the server and comes back as the wrong-code dialog.
		type(reg, R.id.et_verify_code, "0");
		click(reg, R.id.btn_register);
		dialog("验证码错误");

		// The real code is the last one the server sent to this number.
		type(reg, R.id.et_verify_code, server.lastCode("13900000101"));
		click(reg, R.id.btn_register);
		next(reg, MainActivity.class);
		State.User user = server.state().userByMobile("13900000101");
		// The server's new user id becomes the device's card id, the server stored the typed
		// password, and the local database is no longer empty.
		assertEquals(user.id, app.getCardId());
		assertEquals("pass123", user.password);
		assertTrue(DataBaseDao.getInstance(app).getDataSize() > 0);
	}

	@Test
	public void logInStoresTheCardAndOpensMain() {
		// otherUser creates a server user whose password is secret2, as the successful login below
		// shows.
		State.User user = AppTestSupport.otherUser("13900000102", "李雷");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		toast("请输入用户名");
		type(login, R.id.et_account, "13900000102");
		click(login, R.id.btn_login);
		toast("请输入密码");
		type(login, R.id.et_password, "wrong1");
		click(login, R.id.btn_login);
		dialog("密码错误");
		// The password is still the wrong one, yet the dialog says the number is unregistered, so
		// that check comes first.
		type(login, R.id.et_account, "13900000199");
		click(login, R.id.btn_login);
		dialog("该手机号未注册");

		type(login, R.id.et_account, "13900000102");
		type(login, R.id.et_password, "secret2");
		click(login, R.id.btn_login);
		next(login, MainActivity.class);
		// The success toast is checked after the main screen has started.
		toast("登录成功...");
		assertEquals(user.id, app.getCardId());
		assertEquals("13900000102", PreferenceUtil.getString(app, "card_mobile"));
		assertEquals("secret2", PreferenceUtil.getString(app, "card_password"));
		// my_card_info holds my card as JSON, so the name is read by parsing it.
		assertEquals("李雷", JsonUtil.jsonStrToMap(PreferenceUtil.getString(app, "my_card_info")).get("name"));
		// Templates are synced during login, so the local template table has rows.
		assertTrue(DataBaseDao.getInstance(app).getTemplateData().size() > 0);
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		AppTestSupport.otherUser("13900000103", "韩梅梅");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.et_new_account, "13900000103");
		click(forget, R.id.btn_send_vcode);
		toast("获取成功");
		type(forget, R.id.et_vcode, server.lastCode("13900000103"));
		click(forget, R.id.btn_next_step);
		ResetPasswordActivity reset = next(forget, ResetPasswordActivity.class);
		type(reset, R.id.et_new_password, "newpass1");
		// The mismatch is caught on the device with a toast, before any server call.
		type(reset, R.id.et_confirm_new_password, "newpass2");
		click(reset, R.id.btn_confirm);
		toast("新密码与确认密码不一致");
		type(reset, R.id.et_confirm_new_password, "newpass1");
		click(reset, R.id.btn_confirm);
		login = next(reset, LoginActivity.class);
		toast("修改成功...");

		type(login, R.id.et_account, "13900000103");
		type(login, R.id.et_password, "secret2");
		click(login, R.id.btn_login);
		// After the reset the old password fails and only the new one signs in.
		dialog("密码错误");
		type(login, R.id.et_password, "newpass1");
		click(login, R.id.btn_login);
		next(login, MainActivity.class);
	}

	@Test
	public void startWhenSignedInOpensMain() {
		// signIn leaves the device signed in, so the splash goes straight to the main screen.
		AppTestSupport.signIn("13900000104", "王五");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, MainActivity.class);
	}
}
