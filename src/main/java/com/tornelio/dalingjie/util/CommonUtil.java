package com.tornelio.dalingjie.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 通用工具
 */
public class CommonUtil {

	private static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/** 当前安装的版本号，取不到返回 0 */
	public static int getCurrentVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 当前安装的版本名，取不到返回 "" */
	public static String getCurrentVersionName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
