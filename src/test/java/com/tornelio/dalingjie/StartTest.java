/*
 * Starts the splash screen with Robolectric and follows the activity each screen launches, using
 * next to build the launched target. On a fresh install the guide opens; its login button passes
 * the pager page to login, whose back button returns to the guide on that page. With frist_launch
 * set, a start without a card goes straight to login.
 */
package com.tornelio.dalingjie;

import static com.tornelio.dalingjie.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.tornelio.dalingjie.activity.login.LoginActivity;
import com.tornelio.dalingjie.activity.splash.GuideActivity;
import com.tornelio.dalingjie.activity.splash.SplashActivity;
import com.tornelio.dalingjie.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Starting the app: the guide on a fresh install, login on a later start without a card. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsGuideAndLoginReturnsToTheSamePage() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		GuideActivity guide = next(splash, GuideActivity.class);

		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		guide.findViewById(R.id.login_btn).performClick();
		LoginActivity login = next(guide, LoginActivity.class);
		// These extras tell login where to return: the guide, at page 2.
		assertTrue(login.getIntent().getBooleanExtra("fromGuide", false));
		assertEquals(2, login.getIntent().getIntExtra("currentPosition", -1));

		login.findViewById(R.id.title_btn_left).performClick();
		GuideActivity back = next(login, GuideActivity.class);
		// The page comes back from currentPosition, not from page 0.
		assertEquals(2, ((ViewPager) back.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void laterStartWithoutCardOpensLogin() {
		// Setting frist_launch true marks the launch as a later one.
		PreferenceUtil.putBoolean(MSYApplication.getInstance(), "frist_launch", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, LoginActivity.class);
	}
}
