package com.tornelio.dalingjie.util;

import java.util.UUID;

/**
 * 生成唯一字符串
 */
public class GUIDUtil {

	/** 32 位十六进制的 UUID(无横线)，用作文件名 */
	public static String getGuidStr() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
