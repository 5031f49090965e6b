// 代替百度定位 SDK（com.baidu.location）的 LocationClientOption：定位参数，只有应用用到的成员。
package com.baidu.location;

/**
 * 定位参数。替身只按 scanSpan 决定是否重复定位；模式、坐标类型和地址不影响结果
 * （位置取自系统 LocationManager，坐标不做转换，也不带地址）。
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	int scanSpan = 0;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** 定位间隔（毫秒），小于 1000 只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
