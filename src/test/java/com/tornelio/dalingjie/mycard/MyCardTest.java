/*
 * Drives the my card screens under Robolectric against the server whose State the tests share,
 * from showing and flipping the card through creating, editing and restyling it to QR codes and
 * scanning. Tests sign in, seed the card on the server with put, open MyCardActivity and, through
 * myCard, wait until the card saved in preferences under my_card_info holds an expected value,
 * then pause and resume so the screen shows it again. Saved fields are read back from State inside
 * synchronized blocks and template pictures are checked by colour with showsColour; NATIVE
 * graphics mode gives bitmaps real pixels for those checks. The tests after the rules marker check
 * the form's validation order, the region picker, a new user's preview and refused scans.
 */
package com.tornelio.dalingjie.mycard;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.click;
import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.otherUser;
import static com.tornelio.dalingjie.AppTestSupport.signIn;
import static com.tornelio.dalingjie.AppTestSupport.text;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static com.tornelio.dalingjie.mycard.MyCardTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.message.MessageTypeListActivity;
import com.tornelio.dalingjie.activity.mycard.MyCardActivity;
import com.tornelio.dalingjie.activity.mycard.ViewScanBarCodeActivity;
import com.tornelio.dalingjie.activity.mycard.addcard.AddCardMainActivity;
import com.tornelio.dalingjie.activity.mycard.addcard.PreviewCardActivity;
import com.tornelio.dalingjie.activity.mycard.addcard.SelectTemplateActivity;
import com.tornelio.dalingjie.activity.mycoterie.CreateCircleActivity;
import com.tornelio.dalingjie.activity.setting.SetingMainActivity;
import com.tornelio.dalingjie.activity.setting.ShowBarCodeActivity;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.widget.wheel.ProvinceCityCountyDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import standin.State;

/** "My card": its jobs through the real screens against the stand-in server, then the rules they rest on. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardTest {

	// template pictures served by the stand-in: front and back of templates 1 to 3
	private static final int FRONT_1 = 0x1E5AA8, BACK_1 = 0x8FB4E3, FRONT_2 = 0x2E8B57, BACK_2 = 0x9CD3B0,
			FRONT_3 = 0xC8502A;

	/**
	 * The server's State; changes and reads are done while holding its lock, as the app's requests
	 * use it from other threads.
	 */
	private final State state = AppTestSupport.server().state();

	/** My card (tab 0), shown again once the server's card, containing the text, is reloaded. */
	private static ActivityController<MyCardActivity> myCard(final String reloaded) {
		final ActivityController<MyCardActivity> c = Robolectric.buildActivity(MyCardActivity.class).setup();
		// The screen reloads my card from the server after setup; the wait ends only when the
		// saved card text contains the given value.
		waitUntil("the reload", () -> PreferenceUtil.getString(c.get(), "my_card_info").contains(reloaded));
		// Pausing and resuming makes the screen show the reloaded card; the controller is returned
		// so callers can cycle it again.
		return c.pause().resume();
	}

	@Test
	public void myCardShowsTheServersCardOnItsTemplateAndFlips() {
		// Template 2 on the server means the card should show FRONT_2.
		put(signIn("13900000301", "张三"), "position", "经理", "template_id", "2");
		final MyCardActivity card = myCard("经理").get();
		assertEquals("张三 经理", text(card, R.id.tv_card_nickName) + " " + text(card, R.id.tv_card_postion));
		showsColour(card, R.id.card_template_img, FRONT_2);

		// A horizontal swipe from x 10 to x 200 flips the card to its back and hides the text
		// layer; the reverse swipe flips back and shows it again.
		swipe(card, 10, 200);
		showsColour(card, R.id.card_template_img, BACK_2);
		waitUntil("texts hidden", () -> card.findViewById(R.id.rl_card_layout).getVisibility() == View.INVISIBLE);
		swipe(card, 200, 10);
		showsColour(card, R.id.card_template_img, FRONT_2);
		waitUntil("texts shown", () -> card.findViewById(R.id.rl_card_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void firstLaunchShowsTheCardOnceReloadedWithAPasswordOfSymbols() {
		State.User me = signIn("13900000320", "冯三");
		synchronized (state) {
			// + and & are reserved in URL-encoded requests; the card only appears if the reload
			// signs in with this password unchanged.
			me.password = "abc+123&x";
		}
		PreferenceUtil.putString(MSYApplication.getInstance(), "card_password", "abc+123&x");
		// An empty saved card makes this a first launch, so the card shows only after the reload
		// from the server.
		PreferenceUtil.putString(MSYApplication.getInstance(), "my_card_info", "");
		final MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		waitUntil("my card shown", () -> card.findViewById(R.id.card_layout).getVisibility() == View.VISIBLE);
		assertEquals("冯三", text(card, R.id.tv_card_nickName));
	}

	@Test
	public void aTapThatMovesALittleOpensTheCardMenu() {
		signIn("13900000321", "陈四");
		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		// A swipe of only 3 px counts as a tap, which opens the card's popup menu.
		swipe(card, 50, 53);
		PopupWindow menu = shadowOf(card.getApplication()).getLatestPopupWindow();
		assertTrue(menu != null && menu.isShowing());
	}

	@Test
	public void createMyCardWithPhotoRegionTemplateAndPreview() throws Exception {
		// An empty name leaves the user without a card, so the card layout starts hidden.
		State.User me = signIn("13900000302", "");
		ActivityController<MyCardActivity> controller = Robolectric.buildActivity(MyCardActivity.class).setup();
		MyCardActivity card = controller.get();
		assertEquals(View.GONE, card.findViewById(R.id.card_layout).getVisibility());
		click(card, R.id.img_add_card);
		AddCardMainActivity form = next(card, AddCardMainActivity.class);
		// The form fills the mobile number from the signed-in account.
		assertEquals("13900000302", text(form, R.id.et_chinese_mobile));
		type(form, R.id.et_chinese_name, "赵六");
		type(form, R.id.et_chinese_position, "工程师");
		type(form, R.id.et_chinese_company, "大领结科技");
		type(form, R.id.et_chinese_email, "zhao@example.com");
		type(form, R.id.et_chinese_address, "科技园1号");
		click(form, R.id.btn_trade);
		// Item 1 of the trade list and item 0 of the function list; they are saved further down as
		// industry 2 and role 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(form, R.id.btn_function);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("金融", text(form, R.id.btn_trade));
		region(form, "广东省", "深圳市", "南山区");
		// A region picked here is shown joined by two spaces; the edit test shows a region loaded
		// from a saved card with single spaces.
		assertEquals("广东省  深圳市  南山区", text(form, R.id.btn_province_city));

		// 头像 → 拍照: the camera writes a photo where it is told to, then the crop gives 320x320
		click(form, R.id.img_add_card_head);
		// The positive button of the photo dialog chooses the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(form).getNextStartedActivity();
		// The camera intent carries the output file in EXTRA_OUTPUT; the test writes a JPEG there
		// as a camera app would.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFFC87828);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// -1 is Activity.RESULT_OK; the form reacts by starting the crop.
		shadowOf(form).receiveResult(camera, -1, null);
		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns its 320x320 bitmap in the data extra.
		shadowOf(form).receiveResult(crop, -1, new Intent().putExtra("data", Bitmap.createScaledBitmap(shot, 320, 320, true)));

		click(form, R.id.btn_preview_card);
		SelectTemplateActivity templates = next(form, SelectTemplateActivity.class);
		// The template picker item is found by this quoted text; the first template gives FRONT_1.
		pick(templates, R.id.template_gridview, "\"1_1\"");
		PreviewCardActivity preview = next(templates, PreviewCardActivity.class);
		assertEquals("赵六", text(preview, R.id.tv_card_nickName));
		showsColour(preview, R.id.card_template_img, FRONT_1);
		click(preview, R.id.btn_reverse_side);
		// The side button names the side it flips to, so on the back it reads 正面 and on the front
		// 反面.
		assertEquals("正面", text(preview, R.id.btn_reverse_side));
		showsColour(preview, R.id.card_template_img, BACK_1);
		click(preview, R.id.btn_reverse_side);
		assertEquals("反面", text(preview, R.id.btn_reverse_side));
		showsColour(preview, R.id.card_template_img, FRONT_1);

		click(preview, R.id.btn_finish_card);
		waitUntil("the card saved", preview::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		synchronized (state) {
			// Picked item indexes 1 and 0 come back as industry 2 and role 1, and the first
			// template as template_id 1.
			assertEquals("赵六 广东省 深圳市 南山区 科技园1号 2 1 1", String.join(" ", me.card.get("name"),
					me.card.get("province"), me.card.get("city"), me.card.get("area"), me.card.get("address"),
					me.card.get("industry"), me.card.get("role"), me.card.get("template_id")));
			// The uploaded head picture must equal the file the camera wrote, not the cropped
			// bitmap.
			assertArrayEquals(Files.readAllBytes(photo.toPath()), state.files.get(me.card.get("pic_url")).data);
		}
		// Resuming reloads the card, so the screen shows the new name and hides the no-card
		// layout.
		controller.pause().resume();
		assertEquals("赵六", text(card, R.id.tv_card_nickName));
		assertEquals(View.GONE, card.findViewById(R.id.notdata_card_layout).getVisibility());
		showsMyQrCode(card, me);
	}

	/** 二维码名片, from the card menu, shows the server's code of my card. */
	private static ShowBarCodeActivity showsMyQrCode(MyCardActivity card, State.User me) {
		cardMenu(card, R.id.btn_bar_code);
		ShowBarCodeActivity code = next(card, ShowBarCodeActivity.class);
		// The QR code encodes card_id= followed by my user id.
		assertEquals("card_id=" + me.id, qrText(code, R.id.img_qr_code));
		return code;
	}

	@Test
	public void editMyCardFromTheCardMenu() {
		State.User me = signIn("13900000303", "李四");
		put(me, "company", "甲公司", "email", "li@example.com", "province", "浙江省", "city", "杭州市", "area", "西湖区",
				"industry", "3", "role", "2");
		ActivityController<MyCardActivity> controller = myCard("甲公司");
		cardMenu(controller.get(), R.id.btn_edt_card);
		AddCardMainActivity form = next(controller.get(), AddCardMainActivity.class);
		assertEquals("甲公司", text(form, R.id.et_chinese_company));
		assertEquals("教育", text(form, R.id.btn_trade));
		assertEquals("浙江省 杭州市 西湖区", text(form, R.id.btn_province_city));
		// When editing, the preview button reads 完成 and saves directly, without going through the
		// templates.
		assertEquals("完成", text(form, R.id.btn_preview_card));

		type(form, R.id.et_chinese_position, "总监");
		type(form, R.id.et_chinese_address, "文三路1号");
		click(form, R.id.btn_preview_card);
		waitUntil("the card saved", form::isFinishing);
		synchronized (state) {
			// Fields not retyped, such as the area and industry, keep the values loaded into the
			// form.
			assertEquals("总监 西湖区 3", me.card.get("position") + " " + me.card.get("area") + " " + me.card.get("industry"));
		}
		controller.pause().resume();
		assertEquals("总监", text(controller.get(), R.id.tv_card_postion));
		showsMyQrCode(controller.get(), me);
	}

	@Test
	public void changeTemplateFromTheCardMenuAndFromThePreview() {
		State.User me = signIn("13900000304", "王五");
		ActivityController<MyCardActivity> controller = Robolectric.buildActivity(MyCardActivity.class).setup();
		// Changing the template from the menu goes picker, then preview; the preview's own
		// template button goes back to the picker.
		cardMenu(controller.get(), R.id.btn_select_card_bg);
		SelectTemplateActivity templates = next(controller.get(), SelectTemplateActivity.class);
		pick(templates, R.id.template_gridview, "\"3_1\"");
		PreviewCardActivity preview = next(templates, PreviewCardActivity.class);
		assertEquals("王五", text(preview, R.id.tv_card_nickName));
		showsColour(preview, R.id.card_template_img, FRONT_3);

		click(preview, R.id.btn_select_template);
		templates = next(preview, SelectTemplateActivity.class);
		pick(templates, R.id.template_gridview, "\"2_1\"");
		preview = next(templates, PreviewCardActivity.class);
		showsColour(preview, R.id.card_template_img, FRONT_2);
		click(preview, R.id.btn_finish_card);
		waitUntil("the card saved", preview::isFinishing);
		synchronized (state) {
			assertEquals("2", me.card.get("template_id"));
		}
		controller.pause().resume();
		showsColour(controller.get(), R.id.card_template_img, FRONT_2);
	}

	@Test
	public void myQrCodeShowsMyHeadNameAndTheServersCode() throws Exception {
		State.User me = signIn("13900000305", "孙七");
		Bitmap head = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xFF336699);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.PNG, 100, png);
		synchronized (state) {
			// saveFile returns the stored file's URL, which becomes pic_url; the reload below
			// waits for the file name in the saved card.
			put(me, "pic_url", state.saveFile("head", "sun.png", "image/png", png.toByteArray()));
		}
		ShowBarCodeActivity code = showsMyQrCode(myCard("sun.png").get(), me);
		assertEquals("孙七", text(code, R.id.tv_nick_name));
		// The head image must show the colour written into the PNG above.
		showsColour(code, R.id.img_head, 0x336699);
	}

	@Test
	public void scanACardsCodeAskToExchangeAndTheOtherAgrees() throws Exception {
		State.User me = signIn("13900000306", "周八");
		State.User other = otherUser("13900000316", "吴九");
		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		click(card, R.id.title_btn_two_right);
		// The scanner screen finishes once it reads a card's code and opens that card.
		assertTrue(scan(card, "card_id=" + other.id).isFinishing());
		final ViewScanBarCodeActivity found = next(card, ViewScanBarCodeActivity.class);
		assertEquals("吴九", text(found, R.id.tv_nickName));
		// Before any request, the button offers 申请交换; once sent it reads 等待验证.
		assertEquals("申请交换", text(found, R.id.btn_agreen_exchange));
		click(found, R.id.btn_agreen_exchange);
		waitUntil("the request", () -> text(found, R.id.btn_agreen_exchange).equals("等待验证"));

		// on the other person's phone: scan my code from their QR screen and agree
		useDeviceOf(other, "secret2");
		ShowBarCodeActivity theirs = Robolectric.buildActivity(ShowBarCodeActivity.class).setup().get();
		click(theirs, R.id.title_btn_right);
		scan(theirs, "card_id=" + me.id);
		ViewScanBarCodeActivity mine = next(theirs, ViewScanBarCodeActivity.class);
		// Because my request is waiting, the other side's button offers 同意 instead of asking.
		assertEquals("同意", text(mine, R.id.btn_agreen_exchange));
		click(mine, R.id.btn_agreen_exchange);
		waitUntil("the exchange", mine::isFinishing);
		synchronized (state) {
			// The server's stored status for the pair becomes 4 after the agreement.
			assertEquals("4", state.checkStatus(me.id, other.id));
		}
	}

	// ---- rules ----

	@Test
	public void formChecksEachFieldInOrderAndAMunicipalityHasNoCity() {
		signIn("13900000307", "");
		final AddCardMainActivity form = Robolectric.buildActivity(AddCardMainActivity.class).setup().get();
		// Clearing the prefilled mobile number lets the mobile checks fire in their turn.
		type(form, R.id.et_chinese_mobile, "");
		// toasts and fixes pair by index: each tap shows the first error left, then that fix
		// clears only it; for example a ten-digit mobile passes the empty check but gets
		// 请输入正确的手机号码, and "qian@" gets the email format toast.
		String[] toasts = { "请输入您的姓名", "请输入您的职位", "请输入您的公司", "请输入您的手机号码", "请输入正确的手机号码",
				"请输入您的邮箱", "请输入正确的邮箱地址", "请选择省市县", "请输入您的地址", "请选择行业", "请选择职能" };
		Runnable[] fixes = { () -> type(form, R.id.et_chinese_name, "钱十"),
				() -> type(form, R.id.et_chinese_position, "顾问"), () -> type(form, R.id.et_chinese_company, "某公司"),
				() -> type(form, R.id.et_chinese_mobile, "1390000000"),
				() -> type(form, R.id.et_chinese_mobile, "13900000307"), () -> type(form, R.id.et_chinese_email, "qian@"),
				() -> type(form, R.id.et_chinese_email, "qian@example.com"),
				() -> region(form, "北京市", "北京市", "朝阳区"), () -> type(form, R.id.et_chinese_address, "建国路1号"),
				() -> choose(form, R.id.btn_trade), () -> choose(form, R.id.btn_function) };
		for (int i = 0; i < toasts.length; i++) {
			click(form, R.id.btn_preview_card);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			fixes[i].run();
		}
		// For a municipality the region button skips the city and shows province and district,
		// joined by two spaces.
		assertEquals("北京市  朝阳区", text(form, R.id.btn_province_city));
		click(form, R.id.btn_preview_card);
		HashMap<?, ?> card = (HashMap<?, ?>) next(form, SelectTemplateActivity.class).getIntent()
				.getSerializableExtra("cardHashMap");
		// The district is saved as the city and the area is empty, giving 北京市, 朝阳区 and an empty
		// string.
		assertEquals("北京市 朝阳区 ", card.get("province") + " " + card.get("city") + " " + card.get("area"));
	}

	private static void choose(AddCardMainActivity form, int button) {
		click(form, button);
		// Any item will do here, so the first is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void regionPickerOffersEveryProvinceDownToDistricts() {
		ProvinceCityCountyDialogActivity region = Robolectric.buildActivity(ProvinceCityCountyDialogActivity.class)
				.setup().get();
		ListView provinces = (ListView) region.findViewById(R.id.id_province);
		ListView cities = (ListView) region.findViewById(R.id.id_city);
		ListView districts = (ListView) region.findViewById(R.id.id_district);
		assertEquals(34, provinces.getCount());
		for (int p = 0; p < provinces.getCount(); p++) {
			// Clicking with a null view still runs the list's item listener, which refills the
			// city list; a city click likewise refills the districts.
			provinces.performItemClick(null, p, p);
			assertTrue(provinces.getItemAtPosition(p) + " has cities", cities.getCount() > 0);
			for (int c = 0; c < cities.getCount(); c++) {
				cities.performItemClick(null, c, c);
				assertTrue(cities.getItemAtPosition(c) + " has districts", districts.getCount() > 0);
			}
		}
		pick(region, R.id.id_province, "香港特别行政区");
		// The Hong Kong entry lists itself as its first city.
		assertEquals("香港特别行政区", cities.getItemAtPosition(0));
		pick(region, R.id.id_province, "重庆市");
		// Chongqing has a single city entry, itself.
		assertEquals(1, cities.getCount());
		pick(region, R.id.id_city, "重庆市");
		pick(region, R.id.id_district, "城口县");
		Intent result = shadowOf(region).getResultIntent();
		// The result extras use the key names as spelled in the app, including provice.
		assertEquals("重庆市 重庆市 城口县", result.getStringExtra("provice") + " " + result.getStringExtra("city") + " "
				+ result.getStringExtra("district"));
	}

	@Test
	public void previewKeepsANewUsersCardWhenChoosingTemplatesAndGoingBack() {
		signIn("13900000308", "");
		// An empty saved card with formAdd true puts the preview in the path for a new user's
		// first card.
		PreferenceUtil.putString(MSYApplication.getInstance(), "my_card_info", "");
		HashMap<String, String> card = new HashMap<String, String>();
		card.put("name", "新人");
		card.put("template_id", "1");
		PreviewCardActivity preview = Robolectric.buildActivity(PreviewCardActivity.class, new Intent()
				.putExtra("cardHashMap", card).putExtra("formAdd", true)).setup().get();
		click(preview, R.id.btn_select_template);
		SelectTemplateActivity templates = next(preview, SelectTemplateActivity.class);
		pick(templates, R.id.template_gridview, "\"3_1\"");
		preview = next(templates, PreviewCardActivity.class);
		assertEquals("新人", text(preview, R.id.tv_card_nickName));

		// For a new user, back from the preview goes to the template picker again, and the name
		// typed earlier survives the round trip.
		click(preview, R.id.title_btn_left);
		templates = next(preview, SelectTemplateActivity.class);
		pick(templates, R.id.template_gridview, "\"2_1\"");
		preview = next(templates, PreviewCardActivity.class);
		assertEquals("新人", text(preview, R.id.tv_card_nickName));
		showsColour(preview, R.id.card_template_img, FRONT_2);
	}

	@Test
	public void scanningNeedsMyCardAndACardsCode() throws Exception {
		signIn("13900000309", "");
		MyCardActivity none = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		// The reload dialog must close before the scan button is tapped; without a card the scan
		// is refused with a toast.
		waitUntil("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
		click(none, R.id.title_btn_two_right);
		assertEquals("请先完善名片信息!", ShadowToast.getTextOfLatestToast());

		signIn("13900000310", "郑一");
		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		click(card, R.id.title_btn_two_right);
		// A code that is not a card's code shows the message in the app's own dialog layout, not a
		// toast.
		scan(card, "http://example.com/hello");
		assertEquals("无法识别该二维码",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void otherEntriesReachTheirScreens() {
		signIn("13900000311", "钱二");
		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		// The exchange button opens a popup; the other buttons each start their own screen.
		click(card, R.id.btn_exchange_card);
		assertTrue(shadowOf(card.getApplication()).getLatestPopupWindow().isShowing());
		click(card, R.id.btn_coterie);
		next(card, CreateCircleActivity.class);
		click(card, R.id.title_btn_left);
		next(card, MessageTypeListActivity.class);
		click(card, R.id.title_btn_right);
		next(card, SetingMainActivity.class);
	}
}
