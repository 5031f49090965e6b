package com.tornelio.dalingjie;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.tornelio.dalingjie.download.DownLoadHronization;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.State;

/**
 * Shared setup of the Robolectric tests: the stand-in server with the JVM's proxy pointed at it,
 * the SDK-sandbox flag that MainActivity's embedded tabs need off, and waiting for the app's tasks.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** The stand-in server, one per JVM (see AppTestRunner); every request of the app goes through it. */
	public static StandInServer server() {
		try {
			return StandInServer.shared();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/**
	 * A user of the stand-in server with a named card, signed in on this device as LoginActivity
	 * leaves it (preferences, the user's tables, the reference-data sync). Returns the server's user.
	 */
	public static State.User signIn(String mobile, String name) {
		State state = server().state();
		State.User user;
		synchronized (state) {
			user = state.newUser(mobile, "secret1");
			user.card.put("name", name);
		}
		MSYApplication app = MSYApplication.getInstance();
		PreferenceUtil.putBoolean(app, "frist_launch", true);
		PreferenceUtil.putString(app, "card_mobile", mobile);
		PreferenceUtil.putString(app, "card_password", "secret1");
		PreferenceUtil.putString(app, "card_id", user.id);
		synchronized (state) {
			PreferenceUtil.putString(app, "my_card_info", JsonUtil.mapToJson(user.card));
		}
		app.CreateTable();
		DownLoadHronization.downLoadHronizationData(app);
		return user;
	}

	/** Another user on the server only (the other side of an exchange). */
	public static State.User otherUser(String mobile, String name) {
		State state = server().state();
		synchronized (state) {
			State.User user = state.newUser(mobile, "secret2");
			user.card.put("name", name);
			return user;
		}
	}

	/** Robolectric on SDK 35 fails LocalActivityManager.startActivity in the SDK-sandbox check. */
	public static void allowEmbeddedActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds of real time. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/** Waits for the activity to start another one, checks its class and opens it as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	/** Waits for the activity to start another one and checks its class; returns the intent. */
	public static Intent started(final Activity from, Class<?> expected) {
		final Intent[] started = new Intent[1];
		waitUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertNotNull(started[0].getComponent());
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but " + started[0].getComponent().getClassName() + " was started");
		}
		return started[0];
	}

	/** The text of the TextView with this id in the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id in the view (a row, a popup). */
	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
