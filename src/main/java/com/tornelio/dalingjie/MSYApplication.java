/*
 * Acts as the process-wide entry point: onCreate stores the instance in a static field and records
 * every created activity through lifecycle callbacks until it is destroyed. It also sets up the
 * image loader with two shared display options and creates a location client whose fixes go to
 * whichever listener was set last. The logged-in card id, read from preferences, names the
 * per-user database. CreateTable runs each statement from CreateTableSql through DBOperation.
 * getInstance returns null until onCreate has run, so static callers depend on the application
 * having started.
 */
package com.tornelio.dalingjie;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tornelio.dalingjie.activity.mycard.exchange.LocationListener;
import com.tornelio.dalingjie.common.slidingmenu.SlidingMenu;
import com.tornelio.dalingjie.common.sqlite.DBOperation;
import com.tornelio.dalingjie.db.CreateTableSql;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：登录用户的名片id与数据库名、建表、打开的界面列表、定位和图片加载的初始化。
 */
public class MSYApplication extends Application {

	/**
	 * Assigned in onCreate and never cleared, so it is valid for the whole life of the process
	 * after startup.
	 */
	private static MSYApplication instance;
	/** 头像等普通图片的显示选项 */
	public static DisplayImageOptions options;
	/** 名片模版图片的显示选项 */
	public static DisplayImageOptions templateOptions;

	public LocationClient mLocationClient;
	private LocationListener locationListener;
	private SlidingMenu slidingMenu;
	/**
	 * Holds the activities that have been created and not yet destroyed; it is kept current by the
	 * callbacks registered in onCreate.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static MSYApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Registering in Application.onCreate, before any activity exists, lets the list see every
		// activity the process creates.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityList.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});

		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Used for head pictures: an empty URI or a failed load shows default_head_icon. Images
		// are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of 4,
		// with no alpha.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_head_icon)
				.showImageOnFail(R.drawable.default_head_icon).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Template images get the same caching and RGB_565 config but no placeholder, so an empty
		// or failed load shows no fallback image.
		templateOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 定位：每次定位结果交给当前界面
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// Only one listener is held; without one, location fixes are dropped.
				if (locationListener != null) {
					locationListener.onLocationChanged(location);
				}
			}
		});
	}

	/** 登录用户的名片id */
	public String getCardId() {
		return PreferenceUtil.getString(this, "card_id");
	}

	/** 每个用户一个数据库 */
	public String getDBName() {
		// For example, card id 123 with version 2 gives "123_db_v2.db". Each user therefore gets a
		// separate file, and a different DB_VERSION gives a different file name.
		return getCardId() + "_db_v" + Configuration.DB_VERSION + ".db";
	}

	/** 自己的头像地址 */
	public String getMyIconUrl() {
		Map map = JsonUtil.jsonStrToMap(PreferenceUtil.getString(this, "my_card_info"));
		// A null parse result gives "". If the map lacks "pic_url", the string concatenation
		// yields "null".
		return map == null ? "" : "" + map.get("pic_url");
	}

	/** 创建当前用户的表 */
	public void CreateTable() {
		// Executes every SQL string in the map's value iteration order against the database of the
		// current user.
		for (String sql : CreateTableSql.load().values()) {
			DBOperation.getInstance(this).execSQL(sql);
		}
	}

	/** 关闭所有打开的界面 */
	public void finishAllActivity() {
		// Iterates over a copy so that removals made by onActivityDestroyed cannot change the list
		// while it is being walked.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops forwarding location fixes.
	 */
	public void setLocationListener(LocationListener listener) {
		this.locationListener = listener;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
}
