// 代替百度定位 SDK（com.baidu.location）的 BDLocation：一次定位结果，只有应用用到的成员。
package com.baidu.location;

/**
 * 定位结果
 */
public class BDLocation {
	/** GPS 定位成功 */
	public static final int TypeGpsLocation = 61;
	/** 网络定位成功 */
	public static final int TypeNetWorkLocation = 161;
	/** 定位失败（没有可用的位置） */
	static final int TypeCriteriaException = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;

	/**
	 * Package-private in this stub; Baidu's BDLocation has a public constructor and setters.
	 */
	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
