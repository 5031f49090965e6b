package com.tornelio.dalingjie.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null、空串或全是空白 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** 转为int，失败返回默认值 */
	public static int String2Int(String str, int def) {
		if (str == null) {
			return def;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 按分隔符(原样，不是正则)拆分，null 返回 null */
	public static String[] splitString(String str, String separator) {
		if (str == null) {
			return null;
		}
		return str.split(Pattern.quote(separator));
	}

	public static String[] splitString(String str, char separator) {
		return splitString(str, String.valueOf(separator));
	}
}
