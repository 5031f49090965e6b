/*
 * Pages through one ImageView per drawable in GUIDE_PAGES. The login and register buttons open
 * their screen with fromGuide set to true and the index of the current page, then close the guide.
 * When the guide is started again with "currentPosition", it jumps straight to that page without
 * animation.
 */
package com.tornelio.dalingjie.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.login.LoginActivity;
import com.tornelio.dalingjie.activity.login.LoginRegisterActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：左右滑动浏览，页面上可进入登录或注册。
 * 登录/注册页返回时带回 "currentPosition"，这里据此回到原来那一页。
 */
public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Page order follows this array, and its length is the page count the adapter reports.
	 */
	private static final int[] GUIDE_PAGES = { R.drawable.link_page_1, R.drawable.link_page_2,
			R.drawable.link_page_3, R.drawable.link_page_4 };

	private ViewPager mViewPager;
	private Button mLoginBtn, mRegisterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
	}

	@Override
	protected void setViews() {
		List<View> pages = new ArrayList<View>();
		for (int drawableId : GUIDE_PAGES) {
			ImageView page = new ImageView(this);
			page.setBackgroundResource(drawableId);
			pages.add(page);
		}
		// The adapter is set before the current item is chosen so that the requested index refers
		// to existing pages. An absent extra gives page 0.
		mViewPager.setAdapter(new GuidePagerAdapter(pages));
		// 从登录/注册页返回时回到离开时的那一页
		mViewPager.setCurrentItem(getIntent().getIntExtra("currentPosition", 0), false);
	}

	@Override
	protected void setListeners() {
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				openFromGuide(LoginActivity.class);
				break;
			case R.id.register_btn:
				openFromGuide(LoginRegisterActivity.class);
				break;
			default:
				break;
		}
	}

	/** 打开登录或注册页，并告诉它从引导页第几页进入 */
	private void openFromGuide(Class<?> target) {
		Intent intent = new Intent(this, target);
		intent.putExtra("fromGuide", true);
		// The index is 0-based, so leaving from the third page sends 2.
		intent.putExtra("currentPosition", mViewPager.getCurrentItem());
		startActivity(intent);
		// Finishing means back from login or register does not return here; coming back instead
		// starts a new guide with the saved index.
		finish();
	}

	/**
	 * Works from views built in advance, so every page stays in memory and instantiateItem re-adds
	 * the same view object.
	 */
	private static class GuidePagerAdapter extends PagerAdapter {
		private final List<View> pages;

		GuidePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, since instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in pages and can be added again later.
			container.removeView((View) object);
		}
	}
}
