package com.tornelio.dalingjie.exchange;

import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.MyCardActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.State;

/** The exchange tests' shared steps: the device's location, the other user's calls, opening screens. */
final class ExchangeSupport {

	/** Controllers of the screens a test opened; destroyed afterwards so their polling threads stop. */
	static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private ExchangeSupport() {
	}

	/** The device's last known GPS fix. */
	static void locate(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A call from the other user's phone, through the proxy to the stand-in server. */
	static Map<String, Object> post(State.User as, String call, String... keysAndValues) {
		RequestParams params = new RequestParams();
		params.put("card_id", as.id);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return JsonUtil.jsonStrToMap(NetworkUtil.postHttpContentStr("http://interface.app.example/Service/" + call, params.toByte()));
	}

	/** MyCardActivity's 交换名片 button, then an item of its popup; returns the screen it opens. */
	static <T extends Activity> T fromPopup(int item, Class<T> screen) {
		final MyCardActivity my = open(MyCardActivity.class, null);
		waitUntil("my card shown", () -> my.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE);
		my.findViewById(R.id.btn_exchange_card).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return next(my, screen);
	}

	/** Like AppTestSupport.next, keeping the controller. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(screen, AppTestSupport.started(from, screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	static void destroyAll() {
		for (ActivityController<?> c : opened) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		opened.clear();
	}
}
