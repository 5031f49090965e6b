/*
 * Base activity that locks the screen to portrait unless a subclass clears isRequestedOrientation
 * before super.onCreate runs. Its post helpers run code on the thread that created the activity.
 * Subclasses set their own layout, then call findViews, setViews and setListeners in that order.
 */
package com.tornelio.dalingjie.common.baseActivity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.common.slidingmenu.SlidingMenu;

/**
 * 所有界面的基类。子类在 super.onCreate 之后自己 setContentView，再调用三个方法。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected boolean isDebug = Configuration.isDebug;
	/** 默认锁定竖屏，自己处理横屏的界面在 super.onCreate 之前设为 false */
	protected boolean isRequestedOrientation = true;
	protected SlidingMenu slidingMenu;
	/**
	 * Created with the activity on the main thread, so posted runnables run there; nothing here
	 * removes pending callbacks, so a delayed runnable can still run after the activity finishes.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read only here, so setting it after super.onCreate has no effect.
		if (isRequestedOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/** 查找控件 */
	protected abstract void findViews();

	/** 设置控件内容 */
	protected abstract void setViews();

	/** 设置监听 */
	protected abstract void setListeners();

	/** 在界面线程中执行 */
	public void post(Runnable r) {
		handler.post(r);
	}

	/** 延时在界面线程中执行 */
	public void post(Runnable r, int delayMillis) {
		handler.postDelayed(r, delayMillis);
	}
}
