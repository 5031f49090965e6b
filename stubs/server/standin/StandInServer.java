// 应用服务器的替身 (stand-in for the app's server): 代理入口 (http 与 CONNECT 隧道)、内部 HTTP/HTTPS 服务、路由.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * 应用的服务器连不上, 由它代替. 一个代理端口: "CONNECT host:443" 接到自己的 HttpsServer (自签名证书),
 * 其余请求 (绝对 URI 形式) 接到自己的 HttpServer; 两者共用一个处理器, 不看主机名.
 */
public final class StandInServer {

	/** PKCS12 证书库 (私钥 + 同一证书的受信条目), 密码见下. */
	static final String STORE = "stubs/server/standin/standin.p12";
	static final String STORE_PASSWORD = "standin";

	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	private final State state = new State();
	private final Map<String, Api.Handler> routes = new HashMap<String, Api.Handler>();
	private final List<String> calls = new ArrayList<String>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket proxy;

	private StandInServer() {
		// 各业务区在这里登记
		Api[] areas = { new AccountApi(), new RelationApi(), new ExchangeApi(), new MessageApi(), new MyCardApi(), new CircleApi(), new CardHolderApi() };
		for (Api a : areas) {
			a.register(this);
		}
	}

	private static StandInServer shared;

	/**
	 * 本 JVM 共用的一个服务器, 第一次调用时启动并把代理指向它. 测试的各 Robolectric 沙箱也共用它
	 * (测试运行器不让沙箱自己加载 standin 包).
	 */
	public static synchronized StandInServer shared() throws Exception {
		if (shared == null) {
			shared = start();
			configureJvm(shared.proxyPort());
		}
		return shared;
	}

	/** 在 127.0.0.1 的临时端口上启动. */
	public static StandInServer start() throws Exception {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
		s.https = HttpsServer.create(new InetSocketAddress(LOCAL, 0), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(s.sslContext()));
		for (HttpServer h : new HttpServer[] { s.http, s.https }) {
			h.createContext("/", s::handle);
			h.setExecutor(s.pool);
			h.start();
		}
		s.proxy = new ServerSocket(0, 50, LOCAL);
		s.pool.execute(s::accept);
		return s;
	}

	public int proxyPort() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// 已关闭
		}
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	/** http/https 代理 = 127.0.0.1:port, 不排除任何主机; 信任库 = 本证书库. 须在第一次 https 请求之前. */
	public static void configureJvm(int port) {
		for (String p : new String[] { "http", "https" }) {
			System.setProperty(p + ".proxyHost", "127.0.0.1");
			System.setProperty(p + ".proxyPort", "" + port);
		}
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("javax.net.ssl.trustStore", storeFile().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** 登记一个调用, key 为路径最后两段, 如 "Card/login". 后登记的覆盖先登记的. */
	public void route(String key, Api.Handler h) {
		routes.put(key.toLowerCase(), h);
	}

	public State state() {
		return state;
	}

	/** 最近发到该号码的短信验证码, 没有为 null. */
	public String lastCode(String mobile) {
		synchronized (state) {
			return state.lastCode(mobile);
		}
	}

	/** 发布一个版本: Version/check 报告它, Version/apk 提供安装包. */
	public void setRelease(int versionCode, String description, byte[] apk) {
		synchronized (state) {
			state.releaseCode = versionCode;
			state.releaseDescription = description;
			state.releaseApk = apk;
		}
	}

	/** 收到过的调用, 依次 ("POST Service/Card/login"). */
	public List<String> calls() {
		synchronized (state) {
			return new ArrayList<String>(calls);
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println(s.proxyPort());
		System.out.flush();
		new CountDownLatch(1).await();
	}

	// ---- 处理请求 ----

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Request q = new Request(ex);
			synchronized (state) {
				calls.add(q.method + " " + q.path);
				r = dispatch(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = Reply.error(e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	private Reply dispatch(Request q) throws Exception {
		State.StoredFile f = state.files.get(q.path);
		if (f != null) {
			return Reply.bytes(f.type, f.data);
		}
		Api.Handler h = routes.get(q.route().toLowerCase());
		if (h == null) {
			return Reply.fail("未知的接口: " + q.route());
		}
		try {
			return h.handle(q);
		} catch (Reply.Refused e) {
			return Reply.fail(e.getMessage());
		}
	}

	// ---- 代理入口 ----

	private void accept() {
		while (!proxy.isClosed()) {
			try {
				Socket c = proxy.accept();
				pool.execute(() -> connect(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** 读出请求头, 决定接到哪个内部服务, 然后双向转发. */
	private void connect(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int last4 = 0, b;
			while (last4 != 0x0D0A0D0A && (b = in.read()) >= 0) {
				head.write(b);
				last4 = (last4 << 8) | b;
			}
			boolean tunnel = head.toString("ISO-8859-1").regionMatches(true, 0, "CONNECT ", 0, 8);
			int port = (tunnel ? https : http).getAddress().getPort();
			try (Socket server = new Socket(LOCAL, port)) {
				if (tunnel) {
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					c.getOutputStream().flush();
				} else {
					server.getOutputStream().write(head.toByteArray());
				}
				pool.execute(() -> pipe(in, server));
				pipe(server.getInputStream(), c);
			}
		} catch (IOException e) {
			// 连接断开
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// 另一头已关闭
		}
	}

	// ---- 证书 ----

	private SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(storeFile())) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** 工程目录下的证书库; 不在时从类路径拷一份到临时文件. */
	static synchronized File storeFile() {
		if (storeFile == null) {
			storeFile = new File(STORE).isFile() ? new File(STORE) : copyStore();
		}
		return storeFile;
	}

	private static File storeFile;

	private static File copyStore() {
		try (InputStream in = StandInServer.class.getResourceAsStream("standin.p12")) {
			if (in == null) {
				throw new IllegalStateException("找不到 " + STORE);
			}
			File tmp = File.createTempFile("standin", ".p12");
			tmp.deleteOnExit();
			try (OutputStream out = new FileOutputStream(tmp)) {
				out.write(Request.readAll(in));
			}
			return tmp;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
