// 应用服务器的替身 (stand-in for the app's server): 圈子区 — 圈子、成员与入圈申请、话题、活动、推荐.
package standin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 圈子、话题、活动共用一个 id 序列, 所以 lookCircleMember 收到活动 id 时给活动的成员.
 * 推荐 (recommendGet) 列出现有的全部圈子、活动、话题 (含用户新建的), 最近推荐 (Card/recommend) 或新建的在前.
 * 测试从外面用 of(state) 取本区的数据 (请 synchronized (state)).
 */
public final class CircleApi implements Api {

	/** recommendGet / recommend 的 type. */
	static final String TOPIC = "1", ACTIVITY = "2", CIRCLE = "3";

	static final class Circle {
		final String id, creator;
		String title, introduction, keyword, picUrl, qrUrl;
		final List<String> members = new ArrayList<String>();
		final List<String> applicants = new ArrayList<String>();

		Circle(String id, String creator) {
			this.id = id;
			this.creator = creator;
			members.add(creator);
		}
	}

	static final class Topic {
		final String id, circleId, author, content, time;
		int comments;

		Topic(String id, String circleId, String author, String content) {
			this.id = id;
			this.circleId = circleId;
			this.author = author;
			this.content = content;
			this.time = State.now();
		}
	}

	static final class Event {
		final String id, circleId, organiser;
		String title, introduction, address, start, end, abort, schedule, picUrl, qrUrl;
		final List<String> cover = new ArrayList<String>();
		final List<String> members = new ArrayList<String>();

		Event(String id, String circleId, String organiser) {
			this.id = id;
			this.circleId = circleId;
			this.organiser = organiser;
			members.add(organiser);
		}
	}

	private static final Map<State, CircleApi> AREAS = new WeakHashMap<State, CircleApi>();

	private State s;
	private int nextId = 1;
	final Map<String, Circle> circles = new LinkedHashMap<String, Circle>();
	final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	final Map<String, Event> events = new LinkedHashMap<String, Event>();
	/** 被推荐的 id 与推荐时从 id 序列取的序号. */
	private final Map<String, Integer> recommendedAt = new HashMap<String, Integer>();

	/** 该服务器的圈子区. */
	public static CircleApi of(State state) {
		synchronized (AREAS) {
			return AREAS.get(state);
		}
	}

	@Override
	public void register(StandInServer server) {
		s = server.state();
		synchronized (AREAS) {
			AREAS.put(s, this);
		}
		seed();

		server.route("Card/recommendGet", q -> {
			Map<String, ?> kind = kind(q.text("type"));
			if (kind == null) {
				return Reply.fail("推荐类型错误");
			}
			// 现有的全部, 最近推荐或新建的在前
			List<String> ids = new ArrayList<String>(kind.keySet());
			Collections.sort(ids, (a, b) -> rank(b) - rank(a));
			List<Object> list = new ArrayList<Object>();
			for (String id : ids) {
				Object o = kind.get(id);
				list.add(o instanceof Circle ? item((Circle) o) : o instanceof Event ? item((Event) o) : item((Topic) o));
			}
			return Reply.ok("recommend", list);
		});

		// 推荐一个话题 (1)、活动 (2) 或圈子 (3)
		server.route("Card/recommend", q -> {
			Map<String, ?> kind = kind(q.text("type"));
			String id = q.text("recommend_id");
			if (kind == null || !kind.containsKey(id)) {
				return Reply.fail("推荐的内容不存在");
			}
			recommendedAt.put(id, Integer.parseInt(id()));
			return Reply.ok("message", "推荐成功");
		});

		// 表单或 multipart (图片字段 pic); 没有图片时给一张单色图
		server.route("Card/createCircle", q -> {
			State.User me = s.need(q.get("card_id"));
			String title = q.text("title");
			if (title.isEmpty()) {
				return Reply.fail("请输入圈子名称");
			}
			for (Circle c : circles.values()) {
				if (c.title.equals(title)) {
					return Reply.fail("圈子名称已存在");
				}
			}
			Request.Upload pic = q.files.get("pic");
			Circle c = circle(me.id, title, q.text("introduction"), q.text("keyword"), 0x5B8DD9);
			if (pic != null && pic.data.length > 0) {
				c.picUrl = s.saveFile("circle", pic.filename, pic.type, pic.data);
			}
			return Reply.ok("message", "创建成功", "circle", item(c));
		});

		server.route("Card/searchCircle", q -> {
			String text = q.text("circle_title");
			if (text.isEmpty()) {
				return Reply.fail("请输入搜索的内容");
			}
			List<Object> list = new ArrayList<Object>();
			for (Circle c : circles.values()) {
				if (c.title.contains(text)) {
					list.add(item(c));
				}
			}
			return Reply.ok("datalist", page(list, q));
		});

		server.route("Card/applyJoinCircle", q -> {
			State.User me = s.need(q.get("card_id"));
			Circle c = needCircle(q.text("circle_id"));
			if (c.members.contains(me.id)) {
				return Reply.fail("你已是该圈子的成员");
			}
			if (c.applicants.contains(me.id)) {
				return Reply.fail("已申请过, 等待圈主同意");
			}
			c.applicants.add(me.id);
			return Reply.ok("message", "申请成功");
		});

		// type 1 我创建的, 2 我加入的 (别人创建)
		server.route("Card/getCreateOrJoinCircle", q -> {
			State.User me = s.need(q.get("card_id"));
			String type = q.text("type");
			List<Object> list = new ArrayList<Object>();
			for (Circle c : circles.values()) {
				boolean mine = c.creator.equals(me.id);
				if ("1".equals(type) ? mine : !mine && c.members.contains(me.id)) {
					list.add(item(c));
				}
			}
			return Reply.ok("circles", list);
		});

		server.route("Card/quitCircle", q -> {
			State.User me = s.need(q.get("card_id"));
			Circle c = needCircle(q.text("circle_id"));
			if (c.creator.equals(me.id)) {
				return Reply.fail("圈主不能退出自己的圈子");
			}
			if (!c.members.remove(me.id)) {
				return Reply.fail("你不是该圈子的成员");
			}
			return Reply.ok("message", "已退出");
		});

		// 圈子的成员, check_status 是我 (card_id) 与各成员的关系; 活动详情页拿活动 id 来问, 给活动的成员
		server.route("Card/lookCircleMember", q -> {
			String id = q.text("circle_id"), me = q.text("card_id");
			List<String> ids = events.containsKey(id) ? events.get(id).members : needCircle(id).members;
			List<Object> list = new ArrayList<Object>();
			for (String m : ids) {
				list.add(member(s.user(m), s.checkStatus(me, m)));
			}
			return Reply.ok("datalist", list);
		});

		// type 1 话题 (新的在前), 2 活动
		server.route("Card/getTopicsOrActivity", q -> {
			Circle c = needCircle(q.text("circle_id"));
			String type = q.text("type");
			List<Object> list = new ArrayList<Object>();
			if (TOPIC.equals(type)) {
				for (Topic t : topics.values()) {
					if (t.circleId.equals(c.id)) {
						list.add(0, item(t));
					}
				}
			} else if (ACTIVITY.equals(type)) {
				for (Event e : events.values()) {
					if (e.circleId.equals(c.id)) {
						list.add(item(e));
					}
				}
			} else {
				return Reply.fail("类型错误");
			}
			return Reply.ok("datalist", page(list, q));
		});

		// 发布话题: 圈子成员才能发
		server.route("Card/publishSubject", q -> {
			State.User me = s.need(q.get("card_id"));
			Circle c = needCircle(q.text("circle_id"));
			String content = q.text("content");
			if (content.isEmpty()) {
				return Reply.fail("请输入话题内容");
			}
			if (!c.members.contains(me.id)) {
				return Reply.fail("加入圈子后才能发布话题");
			}
			Topic t = new Topic(id(), c.id, me.id, content);
			topics.put(t.id, t);
			return Reply.ok("message", "发布成功", "topic", item(t));
		});
	}

	/** 圈主同意: 让该用户进入标题为 title 的圈子 (测试代替圈主). 返回圈子 id. */
	public String admit(String title, String cardId) {
		for (Circle c : circles.values()) {
			if (c.title.equals(title)) {
				c.applicants.remove(cardId);
				if (!c.members.contains(cardId)) {
					c.members.add(cardId);
				}
				return c.id;
			}
		}
		throw new IllegalArgumentException("没有圈子 " + title);
	}

	/** 该圈子的申请人 (card id). */
	public List<String> applicants(String circleId) {
		return Collections.unmodifiableList(circles.get(circleId).applicants);
	}

	// ---- 开始时的数据: 三位用户的圈子、活动、话题 ----

	private void seed() {
		State.User wang = person("19900000101", "王芳", "摄影师", "光影工作室", 0xE67E22);
		State.User li = person("19900000102", "李强", "产品经理", "远景科技", 0x27AE60);
		State.User chen = person("19900000103", "陈静", "编辑", "青禾出版社", 0x8E44AD);

		Circle photo = circle(wang.id, "摄影爱好者", "周末一起外拍, 交流摄影技巧。", "摄影,户外,交流", 0xF39C12);
		photo.members.add(li.id);
		Circle startup = circle(li.id, "创业者联盟", "分享创业经验, 对接项目与投资。", "创业,投资,互联网", 0x16A085);
		startup.members.add(chen.id);
		Circle books = circle(chen.id, "读书会", "每月共读一本书, 线下交流读后感。", "读书,学习", 0x9B59B6);

		Event shoot = event(photo, wang.id, "春季外拍", "去郊外拍春天的花海, 新手老手都欢迎。", "北京植物园南门",
				"2015-04-12 09:00", "2015-04-12 17:00", "2015-04-10", "09:00 南门集合；10:00 分组外拍；16:00 作品点评", 0xE74C3C);
		shoot.members.add(li.id);
		shoot.cover.add(picture("activity", "cover_" + shoot.id + "_1", 0xF5B041));
		shoot.cover.add(picture("activity", "cover_" + shoot.id + "_2", 0x58D68D));
		event(startup, li.id, "创业沙龙", "三位创业者分享融资经历。", "中关村创业大街",
				"2015-05-08 19:00", "2015-05-08 21:00", "2015-05-07", "", 0x2E86C1);

		Topic lens = new Topic(id(), photo.id, li.id, "大家拍风景都用什么镜头？");
		lens.comments = 3;
		topics.put(lens.id, lens);
		Topic read = new Topic(id(), books.id, chen.id, "本月共读《人类简史》, 欢迎报名。");
		read.comments = 5;
		topics.put(read.id, read);
	}

	private State.User person(String mobile, String name, String position, String company, int color) {
		State.User u = s.newUser(mobile, "circle" + mobile.substring(7));
		u.card.put("name", name);
		u.card.put("position", position);
		u.card.put("company", company);
		u.card.put("pic_url", picture("head", u.id, color));
		return u;
	}

	private Circle circle(String creator, String title, String introduction, String keyword, int color) {
		Circle c = new Circle(id(), creator);
		c.title = title;
		c.introduction = introduction;
		c.keyword = keyword;
		c.picUrl = picture("circle", c.id, color);
		c.qrUrl = qr("circle_id=" + c.id, "circle", c.id);
		circles.put(c.id, c);
		return c;
	}

	private Event event(Circle c, String organiser, String title, String introduction, String address, String start,
			String end, String abort, String schedule, int color) {
		Event e = new Event(id(), c.id, organiser);
		e.title = title;
		e.introduction = introduction;
		e.address = address;
		e.start = start;
		e.end = end;
		e.abort = abort;
		e.schedule = schedule;
		e.picUrl = picture("activity", e.id, color);
		e.qrUrl = qr("activity_id=" + e.id, "activity", e.id);
		events.put(e.id, e);
		return e;
	}

	private Map<String, ?> kind(String type) {
		return TOPIC.equals(type) ? topics : ACTIVITY.equals(type) ? events : CIRCLE.equals(type) ? circles : null;
	}

	/** 排序用: 最近一次推荐的序号, 没推荐过时是 id (新建的序号). */
	private int rank(String id) {
		Integer at = recommendedAt.get(id);
		return at != null ? at : Integer.parseInt(id);
	}

	private String id() {
		return "" + nextId++;
	}

	/** 一张单色 PNG, 存为服务器文件, 返回路径. */
	private String picture(String dir, String name, int color) {
		String path = "Uploads/" + dir + "/" + name + ".png";
		s.files.put(path, new State.StoredFile("image/png", Images.solid(200, 200, new Color(color))));
		return path;
	}

	private String qr(String text, String dir, String name) {
		String path = "Uploads/" + dir + "/qr_" + name + ".png";
		s.files.put(path, new State.StoredFile("image/png", Images.qr(text, 300)));
		return path;
	}

	private Circle needCircle(String id) {
		Circle c = circles.get(id);
		if (c == null) {
			throw new Reply.Refused("圈子不存在");
		}
		return c;
	}

	private static List<Object> page(List<Object> list, Request q) {
		int number = Math.max(1, number(q.text("pageNumber"), 1)), count = Math.max(1, number(q.text("pageCount"), 20));
		int from = Math.min(list.size(), (number - 1) * count);
		return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + count)));
	}

	private static int number(String text, int otherwise) {
		return text.matches("\\d{1,6}") ? Integer.parseInt(text) : otherwise;
	}

	// ---- 列表项, 值全是字符串 ----

	private Map<String, String> item(Circle c) {
		return State.item("id", c.id, "title", c.title, "introduction", c.introduction, "keyword", c.keyword, "name",
				name(c.creator), "card_id", c.creator, "pic_url", c.picUrl, "qr_code_url", c.qrUrl, "member_num",
				"" + c.members.size());
	}

	private Map<String, String> item(Event e) {
		List<String> heads = new ArrayList<String>();
		for (String m : e.members) {
			heads.add(s.user(m).card.get("pic_url"));
		}
		return State.item("id", e.id, "circle_id", e.circleId, "title", e.title, "name", name(e.organiser),
				"introduction", e.introduction, "address", e.address, "start_time", e.start, "end_time", e.end,
				"abort_time", e.abort, "comment_number", "" + e.members.size(), "pic_url", e.picUrl, "qr_code_url",
				e.qrUrl, "pic_list", String.join(",", heads), "cover", String.join(",", e.cover), "schedule",
				e.schedule);
	}

	private Map<String, String> item(Topic t) {
		Map<String, String> card = s.user(t.author).card;
		return State.item("id", t.id, "circle_id", t.circleId, "card_id", t.author, "name", card.get("name"),
				"position", card.get("position"), "company", card.get("company"), "pic_url", card.get("pic_url"),
				"content", t.content, "comment_num", "" + t.comments, "time", t.time);
	}

	/** 成员, 带我与他的关系 check_status. */
	private static Map<String, String> member(State.User u, String checkStatus) {
		return State.item("card_id", u.id, "name", u.card.get("name"), "position", u.card.get("position"), "company",
				u.card.get("company"), "pic_url", u.card.get("pic_url"), "check_status", checkStatus);
	}

	private String name(String cardId) {
		return s.user(cardId).card.get("name");
	}
}
