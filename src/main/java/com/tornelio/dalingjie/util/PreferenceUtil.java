package com.tornelio.dalingjie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tornelio.dalingjie.Configuration;

/**
 * SharedPreferences 读写
 */
public class PreferenceUtil {

	private static SharedPreferences getPrefs(Context context) {
		// 未配置名称时使用默认的 SharedPreferences
		if (Configuration.PREFS_NAME == null) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		return context.getSharedPreferences(Configuration.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 不存在时返回 "" */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
