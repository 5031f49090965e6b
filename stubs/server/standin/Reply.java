// 应用服务器的替身 (stand-in for the app's server): 一次回复, JSON 或文件字节.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

	final int code;
	final String type;
	final byte[] body;

	private Reply(int code, String type, byte[] body) {
		this.code = code;
		this.type = type;
		this.body = body;
	}

	/** status "1" 加上成对的 key, value. */
	public static Reply ok(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "1");
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return json(m);
	}

	/** status "0" 和给用户看的 message. */
	public static Reply fail(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "0");
		m.put("message", message);
		return json(m);
	}

	public static Reply json(Map<String, ?> m) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String type, byte[] data) {
		return new Reply(200, type, data);
	}

	static Reply error(Throwable e) {
		return new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
	}

	/** 处理中抛出它, 调用就回 status "0" 和这条 message. */
	public static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public Refused(String message) {
			super(message);
		}
	}
}
