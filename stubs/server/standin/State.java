// 应用服务器的替身 (stand-in for the app's server): 内存里的全部数据.
package standin;

import java.awt.Color;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户、名片、验证码发件箱、上传的文件、基础数据、发布的版本.
 * StandInServer 处理每个调用时锁住本对象; 测试从外面读写时也请 synchronized (state).
 */
public final class State {

	/** 一个账号和它的名片. */
	public static final class User {
		public final String id;
		public String password;
		/** 登录回复的 card 对象, 全是字符串. */
		public final Map<String, String> card = new LinkedHashMap<String, String>();
		/** 部分可见: 看不到我手机号 / 社交账号的名片 id. */
		public final List<String> mobileHidden = new ArrayList<String>();
		public final List<String> socialHidden = new ArrayList<String>();

		User(String id) {
			this.id = id;
		}

		public String mobile() {
			return card.get("mobile");
		}
	}

	/** 一次交换名片的申请: from 向 to 申请, status "1" 待验证, "2" 已交换; time 为申请或同意的时间 (秒). */
	public static final class Relation {
		public final String from, to, source;
		public String status = "1";
		public String time = now();

		Relation(String from, String to, String source) {
			this.from = from;
			this.to = to;
			this.source = source;
		}
	}

	/** 一条私信: from 发给 to. */
	public static final class Message {
		public final String from, to, content, time;

		Message(String from, String to, String content, String time) {
			this.from = from;
			this.to = to;
			this.content = content;
			this.time = time;
		}
	}

	/** 一条推荐: from 把 recommendId (type 4 名片; 圈子另用 type) 推荐给 to. */
	public static final class Recommendation {
		public final String from, to, type, recommendId, time;

		Recommendation(String from, String to, String type, String recommendId, String time) {
			this.from = from;
			this.to = to;
			this.type = type;
			this.recommendId = recommendId;
			this.time = time;
		}
	}

	/** 一个对外提供的文件. */
	public static final class StoredFile {
		public final String type;
		public final byte[] data;

		StoredFile(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private static final String[] CARD_KEYS = { "name", "name_en", "position", "position_en", "company",
			"company_en", "email", "province", "city", "area", "address", "industry", "role", "phone", "fax",
			"website", "wechat", "qq", "weibo", "longitude", "latitude", "pic_url" };

	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001, nextFile = 1;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** 短信发件箱: 手机号 → 发出的验证码, 依次. */
	public final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
	/** 手机号 → 还能用的验证码 (最近发出且未用过的那条). */
	private final Map<String, String> validCodes = new HashMap<String, String>();
	/** 路径 (无开头 "/") → 文件. */
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** 交换申请与已交换的关系, 各区共用. */
	public final List<Relation> relations = new ArrayList<Relation>();
	/** 私信与推荐, 各区共用. */
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Recommendation> recommendations = new ArrayList<Recommendation>();
	/** 意见反馈: card_id, title, content, time. */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	/** 基础数据 (EssentialData/synchronization). */
	public final List<Map<String, String>> templates = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> industry = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> competency = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> others = new ArrayList<Map<String, String>>();

	/** 当前发布的版本; 安装的应用 versionCode 是 3. */
	public int releaseCode = 3;
	public String releaseDescription = "当前版本";
	public byte[] releaseApk = new byte[0];

	State() {
		// 模板: "<d>_1" 正面在前, "<d>_2" 背面在后
		int[][] colors = { { 0x1E5AA8, 0x8FB4E3 }, { 0x2E8B57, 0x9CD3B0 }, { 0xC8502A, 0xF0B49C } };
		int id = 1;
		for (int t = 0; t < colors.length; t++) {
			for (int side = 0; side < 2; side++) {
				String name = (t + 1) + "_" + (side + 1);
				String img = "Uploads/template/" + name + ".png";
				files.put(img, new StoredFile("image/png", Images.solid(640, 380, new Color(colors[t][side]))));
				templates.add(item("id", "" + id++, "name", name, "template_img", img));
			}
		}
		String[] industries = { "互联网", "金融", "教育", "制造业", "医疗", "房地产", "零售", "物流" };
		for (int i = 0; i < industries.length; i++) {
			industry.add(item("id", "" + (i + 1), "name", industries[i]));
		}
		String[] functions = { "技术", "销售", "市场", "管理", "财务", "人事", "设计", "运营" };
		for (int i = 0; i < functions.length; i++) {
			competency.add(item("id", "" + (i + 1), "name", functions[i]));
		}
		others.add(item("id", "1", "name", "使用说明", "content", "交换名片前请先完善自己的名片。"));
		others.add(item("id", "2", "name", "隐私说明", "content", "手机号与社交账号可设为公开、私密或部分可见。"));
	}

	static Map<String, String> item(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** 新账号, 带一张空名片 (name 为 "") 和它的二维码. */
	public User newUser(String mobile, String password) {
		User u = new User("" + nextId++);
		u.password = password;
		u.card.put("card_id", u.id);
		for (String k : CARD_KEYS) {
			u.card.put(k, "");
		}
		u.card.put("mobile", mobile);
		u.card.put("template_id", "1");
		u.card.put("privacy_mobile", "1");
		u.card.put("privacy_social", "1");
		u.card.put("whether_search", "1");
		String qr = "Uploads/qrcode/" + u.id + ".png";
		files.put(qr, new StoredFile("image/png", Images.qr("card_id=" + u.id, 300)));
		u.card.put("qr_code_url", qr);
		users.put(u.id, u);
		return u;
	}

	public User user(String cardId) {
		return cardId == null ? null : users.get(cardId);
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile().equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** 按 card_id 取用户, 没有就拒绝这次调用. */
	public User need(String cardId) {
		User u = user(cardId);
		if (u == null) {
			throw new Reply.Refused("名片不存在");
		}
		return u;
	}

	/** 两张名片之间的关系 (不分方向), 没有为 null. */
	public Relation relation(String a, String b) {
		for (Relation r : relations) {
			if (r.from.equals(a) && r.to.equals(b) || r.from.equals(b) && r.to.equals(a)) {
				return r;
			}
		}
		return null;
	}

	/** 站在 me 一边看与 other 的关系: 0 无, 1 对方申请, 2 已交换 (对方申请的), 3 我申请了, 4 已交换 (我申请的). */
	public String checkStatus(String me, String other) {
		Relation r = relation(me, other);
		if (r == null) {
			return "0";
		}
		boolean mine = r.from.equals(me);
		return "1".equals(r.status) ? (mine ? "3" : "1") : (mine ? "4" : "2");
	}

	/** from 向 to 申请交换. */
	public Relation ask(String from, String to, String source) {
		need(from);
		need(to);
		if (from.equals(to)) {
			throw new Reply.Refused("不能和自己交换名片");
		}
		Relation r = relation(from, to);
		if (r != null) {
			throw new Reply.Refused("2".equals(r.status) ? "已交换过名片" : "已有交换申请, 等待验证");
		}
		r = new Relation(from, to, source);
		relations.add(r);
		return r;
	}

	/** me 同意 sender 的申请. */
	public void agree(String me, String sender) {
		Relation r = relation(me, sender);
		if (r == null || !r.from.equals(sender) || !"1".equals(r.status)) {
			throw new Reply.Refused("没有待同意的交换申请");
		}
		r.status = "2";
		r.time = now();
	}

	/** 与 me 已交换名片的用户. */
	public List<User> exchanged(String me) {
		List<User> list = new ArrayList<User>();
		for (Relation r : relations) {
			if ("2".equals(r.status) && (r.from.equals(me) || r.to.equals(me))) {
				list.add(user(r.from.equals(me) ? r.to : r.from));
			}
		}
		return list;
	}

	/** 现在的时间戳 (秒), 字符串. */
	public static String now() {
		return "" + System.currentTimeMillis() / 1000;
	}

	public Message send(String from, String to, String content) {
		need(from);
		need(to);
		if (content.isEmpty()) {
			throw new Reply.Refused("消息内容不能为空");
		}
		Message m = new Message(from, to, content, now());
		messages.add(m);
		return m;
	}

	public void recommend(String from, String to, String type, String recommendId) {
		need(from);
		need(to);
		recommendations.add(new Recommendation(from, to, type, recommendId, now()));
	}

	/** 发一条验证码到发件箱. */
	String sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		List<String> box = outbox.get(mobile);
		if (box == null) {
			box = new ArrayList<String>();
			outbox.put(mobile, box);
		}
		box.add(code);
		validCodes.put(mobile, code);
		return code;
	}

	public String lastCode(String mobile) {
		List<String> box = outbox.get(mobile);
		return box == null || box.isEmpty() ? null : box.get(box.size() - 1);
	}

	/** 验证码须是最近发到该号码的那条; 用过即作废. */
	void useCode(String mobile, String code) {
		String valid = validCodes.get(mobile);
		if (valid == null || !valid.equals(code)) {
			throw new Reply.Refused("验证码错误");
		}
		validCodes.remove(mobile);
	}

	/** 存一个上传的文件, 返回交给客户端的相对路径. */
	public String saveFile(String dir, String filename, String type, byte[] data) {
		String name = filename.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "Uploads/" + dir + "/" + nextFile++ + "_" + name;
		if (type == null || type.startsWith("application/octet-stream")) {
			String guess = URLConnection.guessContentTypeFromName(name);
			type = guess == null ? "application/octet-stream" : guess;
		}
		files.put(path, new StoredFile(type, data));
		return path;
	}
}
