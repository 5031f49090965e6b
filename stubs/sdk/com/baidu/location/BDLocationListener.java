// 代替百度定位 SDK（com.baidu.location）的 BDLocationListener：接收定位结果的回调。
package com.baidu.location;

public interface BDLocationListener {
	/** 在主线程收到一次定位结果 */
	void onReceiveLocation(BDLocation location);
}
