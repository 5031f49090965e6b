package com.tornelio.dalingjie.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 与 Map/List 互转。
 * 嵌套的对象和数组以其 JSON 文本(String)保存，JSON null 转为 Java null，
 * 所有值都可序列化；解析失败返回 null，不抛异常。
 */
public class JsonUtil {

	/** 单个值转换：嵌套对象/数组 -> JSON 文本，null -> null，其余(String/数字/布尔)原样 */
	private static Object toValue(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject || value instanceof JSONArray) {
			return value.toString();
		}
		return value;
	}

	/** 单个值转为字符串(HashMap<String,String> 用) */
	private static String toStringValue(Object value) {
		Object v = toValue(value);
		return v == null ? null : String.valueOf(v);
	}

	private static HashMap<String, Object> toMap(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(json.opt(key)));
		}
		return map;
	}

	private static HashMap<String, String> toStringMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toStringValue(json.opt(key)));
		}
		return map;
	}

	/** JSON 对象文本 -> Map */
	public static Map<String, Object> jsonStrToMap(String jsonStr) {
		try {
			return toMap(new JSONObject(jsonStr));
		} catch (Exception e) {
			return null;
		}
	}

	/** JSON 对象文本 -> HashMap，值全部为字符串 */
	public static HashMap<String, String> jsonStrToHashMap(String jsonStr) {
		try {
			return toStringMap(new JSONObject(jsonStr));
		} catch (Exception e) {
			return null;
		}
	}

	/** JSON 数组文本 -> List<Map> */
	public static List<Map<String, Object>> stringToMapList(String jsonStr) {
		try {
			JSONArray array = new JSONArray(jsonStr);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toMap(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** JSON 数组文本 -> List<HashMap>，值全部为字符串 */
	public static List<HashMap<String, String>> stringToHashMapList(String jsonStr) {
		try {
			JSONArray array = new JSONArray(jsonStr);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toStringMap(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** JSON 数组文本 -> List，元素为 HashMap */
	public static List<Map<String, Object>> getJsonList(String jsonStr) {
		return stringToMapList(jsonStr);
	}

	/** HashMap -> JSON 对象文本 */
	public static String hashMapToJson(HashMap<String, ?> map) {
		return mapToJson(map);
	}

	/** Map -> JSON 对象文本，失败返回 null */
	public static String mapToJson(Map<String, ?> map) {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				Object value = entry.getValue();
				if (value == null) {
					value = JSONObject.NULL;
				} else if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
					value = String.valueOf(value);
				}
				json.put(entry.getKey(), value);
			}
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
