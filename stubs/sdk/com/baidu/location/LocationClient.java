// 代替百度定位 SDK（com.baidu.location）的 LocationClient：从 Android 的 LocationManager 取设备最后已知位置，
// 在主线程交给注册的监听。只有应用用到的成员。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端：start() 后立即报一次位置，scanSpan >= 1000 时每隔 scanSpan 毫秒再报，直到 stop()。
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = getLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// 监听里可能已经 stop()
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** 开始定位；已在定位时重新开始，马上再报一次 */
	public void start() {
		started = true;
		handler.removeCallbacks(locateTask);
		handler.post(locateTask);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locateTask);
	}

	/** 先取 GPS，再取网络；都没有时返回定位失败 */
	private BDLocation getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only a fix the system already cached is read here, and no new fix is ever requested.
			// So on a device where neither provider has a fix yet, every report is a failure. The
			// Baidu SDK, by contrast, works out a position itself.
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				return new BDLocation(BDLocation.TypeGpsLocation, location.getLatitude(), location.getLongitude());
			}
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				return new BDLocation(BDLocation.TypeNetWorkLocation, location.getLatitude(), location.getLongitude());
			}
		} catch (SecurityException e) {
			// 没有定位权限，按定位失败报告
		}
		return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
	}
}
