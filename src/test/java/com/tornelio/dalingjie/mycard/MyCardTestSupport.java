package com.tornelio.dalingjie.mycard;

import static com.tornelio.dalingjie.AppTestSupport.click;
import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.ercode.QRcodeScanActivity;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.widget.wheel.ProvinceCityCountyDialogActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.State;

/** Steps the "my card" tests share: touches, lists, the card menu, pictures, the camera. */
final class MyCardTestSupport {

	private MyCardTestSupport() {
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fields of the user's card on the server. */
	static void put(State.User user, String... keysAndValues) {
		synchronized (AppTestSupport.server().state()) {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				user.card.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		}
	}

	/** A finger down at fromX and up at toX (the same x: a tap). */
	static void swipe(Activity a, float fromX, float toX) {
		View v = a.findViewById(R.id.card_template_img);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	/** Taps my card and clicks an entry of the card menu. */
	static void cardMenu(Activity myCard, int id) {
		swipe(myCard, 50, 50);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	/** Clicks the first item of the list (or grid) whose text contains the given text. */
	static void pick(Activity a, int listId, String item) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getItemAtPosition(i)).contains(item)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item + " not in the list");
	}

	/** The form's 省市县 button: picks province, city and district and hands the choice back. */
	static void region(Activity form, String province, String city, String district) {
		click(form, R.id.btn_province_city);
		ProvinceCityCountyDialogActivity region = next(form, ProvinceCityCountyDialogActivity.class);
		pick(region, R.id.id_province, province);
		pick(region, R.id.id_city, city);
		pick(region, R.id.id_district, district);
		shadowOf(form).receiveResult(region.getIntent(), shadowOf(region).getResultCode(),
				shadowOf(region).getResultIntent());
	}

	/** The image view's picture drawn on white (a rounded drawable has no size: it fills the view). */
	static Bitmap picture(ImageView v) {
		Drawable d = v.getDrawable();
		int w = d == null ? 0 : d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : v.getWidth();
		int h = d == null ? 0 : d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : v.getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(b));
		return b;
	}

	/** Waits until the middle of the image's picture has the colour (rgb; RGB_565 is near enough). */
	static void showsColour(Activity a, int id, final int rgb) {
		final ImageView v = (ImageView) a.findViewById(id);
		waitUntil("image of colour " + Integer.toHexString(rgb), () -> {
			Bitmap b = picture(v);
			int p = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			for (int shift = 0; shift < 24; shift += 8) {
				if (b == null || Math.abs((p >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 8) {
					return false;
				}
			}
			return true;
		});
	}

	/** Waits for a QR code in the image and gives its text. */
	static String qrText(Activity a, int id) {
		final ImageView v = (ImageView) a.findViewById(id);
		final String[] text = new String[1];
		waitUntil("a QR code", () -> {
			Bitmap b = picture(v);
			if (b == null) {
				return false;
			}
			int[] pixels = new int[b.getWidth() * b.getHeight()];
			b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			try {
				text[0] = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return text[0];
	}

	/**
	 * The camera sees a QR code of the text: the scanner opened from the activity gets one NV21
	 * preview frame (640x480, the code in the middle), and its answer goes back to the activity.
	 */
	static QRcodeScanActivity scan(Activity from, String code) throws Exception {
		QRcodeScanActivity scanner = next(from, QRcodeScanActivity.class);
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && m.get(x - 120, y - 40);
				frame[y * 640 + x] = (byte) (dark ? 16 : 235);
			}
		}
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(from).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		return scanner;
	}

	/** This device is now the user's, signed in as LoginActivity leaves it. */
	static void useDeviceOf(State.User user, String password) {
		MSYApplication app = MSYApplication.getInstance();
		PreferenceUtil.putString(app, "card_id", user.id);
		PreferenceUtil.putString(app, "card_mobile", user.mobile());
		PreferenceUtil.putString(app, "card_password", password);
		synchronized (AppTestSupport.server().state()) {
			PreferenceUtil.putString(app, "my_card_info", JsonUtil.mapToJson(user.card));
		}
	}
}
