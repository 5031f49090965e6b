// 应用服务器的替身 (stand-in for the app's server): 解析一次请求 (路径、查询串、表单、multipart).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public final class Request {

	public final String method;
	/** 去掉首尾 "/", "//" 合成 "/", 如 "Service/Card/login". */
	public final String path;
	/** 查询串与表单字段, key 照发来的样子 (如 "target_ids[0]"). */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** multipart 的文件部分, 按字段名. */
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	public static final class Upload {
		public final String filename, type;
		public final byte[] data;

		Upload(String filename, String type, byte[] data) {
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	Request(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
		form(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = type == null ? null : Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)").matcher(type);
		if (m != null && m.find()) {
			multipart(body, m.group(1));
		} else {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** 路由用: 路径最后两段, 如 "Card/login". */
	public String route() {
		String[] s = path.split("/");
		return s.length < 2 ? path : s[s.length - 2] + "/" + s[s.length - 1];
	}

	public String get(String key) {
		return params.get(key);
	}

	/** 去掉首尾空白, 没有时为 "". */
	public String text(String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	/** key[0], key[1]... (按下标) 或 key[] 的值, 空值不计. */
	public List<String> list(String key) {
		TreeMap<Integer, String> indexed = new TreeMap<Integer, String>();
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String k = e.getKey();
			if (!k.startsWith(key + "[") || !k.endsWith("]") || e.getValue().isEmpty()) {
				continue;
			}
			String i = k.substring(key.length() + 1, k.length() - 1);
			if (i.matches("\\d+")) {
				indexed.put(Integer.valueOf(i), e.getValue());
			} else {
				out.add(e.getValue());
			}
		}
		out.addAll(0, indexed.values());
		return out;
	}

	/** 有没有发 key[...] 形式的字段. */
	public boolean hasList(String key) {
		for (String k : params.keySet()) {
			if (k.startsWith(key + "[")) {
				return true;
			}
		}
		return false;
	}

	private void form(String s) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void multipart(byte[] b, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = { '\r', '\n', '\r', '\n' };
		int p = indexOf(b, delim, 0);
		while (p >= 0) {
			int start = p + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break; // 结束分隔
			}
			start += 2;
			int next = indexOf(b, delim, start);
			int head = indexOf(b, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
			String name = attr(headers, "(?:^|[;\\s])name=\"([^\"]*)\"");
			String filename = attr(headers, "filename=\"([^\"]*)\"");
			if (filename == null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				String type = attr(headers, "(?im)^content-type:\\s*([^\\r\\n]+)");
				files.put(name, new Upload(filename, type == null ? "application/octet-stream" : type.trim(), data));
			}
			p = next;
		}
	}

	private static String attr(String headers, String regex) {
		Matcher m = Pattern.compile(regex).matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
