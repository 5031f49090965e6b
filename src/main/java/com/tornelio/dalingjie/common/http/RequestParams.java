/*
 * Collects form parameters in insertion order and renders them as URL-encoded UTF-8 text, used
 * either as a string or as the bytes of a form POST body. Putting a key again replaces its value
 * but keeps the key's first position.
 */
package com.tornelio.dalingjie.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序生成 k1=v1&k2=v2(UTF-8 URL 编码)
 */
public class RequestParams {
	private static final String CHARSET = "UTF-8";

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	/** 添加参数，null 值按空串发送 */
	public void put(String key, String value) {
		params.put(key, value);
	}

	/** 表单请求体 */
	public byte[] toByte() {
		return toString().getBytes(Charset.forName(CHARSET));
	}

	public byte[] getParamByte() {
		return toByte();
	}

	/** k1=v1&k2=v2，不带前导 ? */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Example: put("name","a b") then put("q","x&y") gives name=a+b&q=x%26y.
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		// A null key or value becomes empty, so put("k", null) renders as k=.
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
