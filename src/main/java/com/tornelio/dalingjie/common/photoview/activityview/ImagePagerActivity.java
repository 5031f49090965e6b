/*
 * Full-screen image viewer. It reads an array of image addresses and a title from the launching
 * Intent and shows one ViewPager page per address. Tapping the title bar's left button finishes
 * the activity. onCreate sets the layout before findViews, and findViews must run before setViews
 * and setListeners because both use the views it looks up.
 */
package com.tornelio.dalingjie.common.photoview.activityview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/**
 * 大图浏览：左右滑动查看 "image_urls" 中的图片，标题取 "title"。
 */
public class ImagePagerActivity extends BaseFragmentActivity {

	private TitleBarView mTitleBarView;
	private ViewPager mPager;
	private String[] imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Read before setViews installs the adapter; if the extra is missing this stays null and
		// getCount throws on the first layout.
		imageUrls = getIntent().getStringArrayExtra("image_urls");

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mPager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	protected void setViews() {
		// Shows the first two title bar slots and hides the other three; what each slot holds is
		// decided by TitleBarView.
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(getIntent().getStringExtra("title"));
		mPager.setAdapter(new ImagePagerAdapter());
	}

	@Override
	protected void setListeners() {
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its ImageView, which instantiateItem returns as the page
			// object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made per position with no reuse; ViewPager destroys pages beyond its
			// offscreen limit, so only a few exist at once.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, MSYApplication.options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view is enough because the page object is the view itself.
			container.removeView((View) object);
		}
	}
}
