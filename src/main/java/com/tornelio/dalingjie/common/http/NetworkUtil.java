/*
 * Performs blocking HTTP GET, form POST and multipart upload over HttpURLConnection and returns
 * the response body as UTF-8 text. Each public method opens a connection through open, writes any
 * body, then passes the connection to readResponse. Every exception or non-2xx status is logged
 * and becomes null, and the connection is disconnected in finally. Calls block until the response
 * is read, so they must not run on the main thread, where Android rejects network access.
 */
package com.tornelio.dalingjie.common.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

import android.util.Log;

/**
 * HTTP 请求(HttpURLConnection，走 JVM 的代理设置)。
 * 返回响应文本，任何失败(含非 2xx)返回 null，不抛异常。
 */
public class NetworkUtil {
	private static final String TAG = "NetworkUtil";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Sets a 15 s connect timeout, a 30 s read timeout and no caching; it only configures the
	 * connection, and nothing is sent until the output stream or the response code is requested.
	 */
	private static HttpURLConnection open(String url, String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	/** 读取响应文本，非 2xx 返回 null */
	private static String readResponse(HttpURLConnection conn) throws Exception {
		// For GET this call is what actually sends the request.
		int code = conn.getResponseCode();
		// Example: 304 and 404 both return null, the same as a network failure, so callers cannot
		// tell them apart.
		if (code < 200 || code >= 300) {
			Log.e(TAG, "HTTP " + code + " " + conn.getURL());
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			// The whole body is buffered before decoding, so a multibyte character split across
			// two 4096-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/** GET 请求 */
	public static String getHttpContentStr(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "GET");
			return readResponse(conn);
		} catch (Throwable e) {
			Log.e(TAG, "GET " + url + " 失败: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 表单 POST(application/x-www-form-urlencoded) */
	public static String postHttpContentStr(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Fixed-length mode sends a Content-Length header and streams the body; a null body
			// throws here and ends as null.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readResponse(conn);
		} catch (Throwable e) {
			Log.e(TAG, "POST " + url + " 失败: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** multipart 上传：文本参数 + 名为 fileField 的文件 */
	public static String uploadFileData(List<NameValuePair> params, File file, String fileField, String url) {
		HttpURLConnection conn = null;
		// The boundary is random, so it is unlikely to occur inside parameter values or file
		// bytes.
		String boundary = "----dalingjie" + UUID.randomUUID().toString().replace("-", "");
		String lineEnd = "\r\n";
		try {
			conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				// 文本参数
				for (NameValuePair pair : params) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(lineEnd);
					sb.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"").append(lineEnd);
					sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(lineEnd);
					sb.append(lineEnd);
					sb.append(pair.getValue() == null ? "" : pair.getValue()).append(lineEnd);
					out.write(sb.toString().getBytes(CHARSET));
				}
				// 文件
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(boundary).append(lineEnd);
				sb.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"")
						.append(file.getName()).append("\"").append(lineEnd);
				sb.append("Content-Type: application/octet-stream").append(lineEnd);
				sb.append(lineEnd);
				out.write(sb.toString().getBytes(CHARSET));
				// The file is copied in 4096-byte chunks rather than read whole into memory.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				// The closing delimiter adds two dashes after the boundary; its leading line end
				// terminates the file data.
				out.write((lineEnd + "--" + boundary + "--" + lineEnd).getBytes(CHARSET));
			} finally {
				out.close();
			}
			// The body must be fully written and closed before the response is read.
			return readResponse(conn);
		} catch (Throwable e) {
			Log.e(TAG, "上传 " + url + " 失败: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
