// 应用服务器的替身 (stand-in for the app's server): 名片夹区 — 交换过的名片、删除、新的关系、按名字找人、对话.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CardHolderApi implements Api {

	/** 申请来源 source 1..9 的名称 (与应用的 NEW_RELATION_ARRAY 同序). */
	private static final String[] SOURCES = { "二维码扫描", "一对一交换", "雷达扫描", "私密群组", "圈子", "活动", "好友推荐", "分享",
			"名字搜索" };

	@Override
	public void register(StandInServer server) {
		final State s = server.state();

		// 名片夹: 与我已交换名片的人的名片
		server.route("Card/cardcase", q -> {
			List<Object> list = new ArrayList<Object>();
			for (State.User u : s.exchanged(s.need(q.get("card_id")).id)) {
				list.add(new LinkedHashMap<String, String>(u.card));
			}
			return Reply.ok("datalist", list);
		});

		// action 1: 从名片夹删除 (解除两人的关系)
		server.route("Card/delOrRemark", q -> {
			String me = s.need(q.get("card_id")).id;
			if (!"1".equals(q.text("action"))) {
				return Reply.fail("不支持的操作");
			}
			State.Relation r = s.relation(me, q.text("target_card_id"));
			if (r == null || !"2".equals(r.status)) {
				return Reply.fail("名片夹中没有这张名片");
			}
			s.relations.remove(r);
			return Reply.ok("message", "删除成功");
		});

		// 新的关系: datalista 与我有关的申请与交换, datalistb 别人推荐给我、还没有关系的名片 (check_status 0)
		server.route("Card/xinRelation", q -> {
			String me = s.need(q.get("card_id")).id;
			List<Object> a = new ArrayList<Object>(), b = new ArrayList<Object>();
			for (State.Relation r : s.relations) {
				if (r.to.equals(me) || r.from.equals(me)) {
					a.add(relationItem(s, me, r.to.equals(me) ? r.from : r.to, r.source));
				}
			}
			List<String> seen = new ArrayList<String>();
			for (State.Recommendation r : s.recommendations) {
				if (r.to.equals(me) && "4".equals(r.type) && s.user(r.recommendId) != null && !me.equals(r.recommendId)
						&& s.relation(me, r.recommendId) == null && !seen.contains(r.recommendId)) {
					seen.add(r.recommendId);
					b.add(relationItem(s, me, r.recommendId, "7"));
				}
			}
			return Reply.ok("datalista", a, "datalistb", b);
		});

		// 按名字找人: 名字含 name, 且允许被搜索的名片
		server.route("Card/searchByName", q -> {
			String name = q.text("name");
			if (name.isEmpty()) {
				return Reply.fail("请输入搜索名字");
			}
			List<Object> list = new ArrayList<Object>();
			for (State.User u : s.users.values()) {
				if (u.card.get("name").contains(name) && !"0".equals(u.card.get("whether_search"))) {
					list.add(State.item("card_id", u.id, "name", u.card.get("name"), "company", u.card.get("company"),
							"position", u.card.get("position"), "pic_url", u.card.get("pic_url")));
				}
			}
			return Reply.ok("cards", list);
		});

		// 对话: 两人之间的私信, 依次; name 为说话人的名字, 我说的为 "我"
		server.route("Card/dialogueDetails", q -> {
			String me = s.need(q.get("card_id")).id;
			State.User other = s.need(q.text("send_card_id"));
			List<Object> list = new ArrayList<Object>();
			for (State.Message m : s.messages) {
				if (m.from.equals(me) && m.to.equals(other.id) || m.from.equals(other.id) && m.to.equals(me)) {
					list.add(State.item("name", m.from.equals(me) ? "我" : other.card.get("name"), "content", m.content,
							"time", m.time));
				}
			}
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			card.put("card_id", other.id);
			card.put("name", other.card.get("name"));
			card.put("dialogueList", list);
			return Reply.ok("card", card);
		});
	}

	/** 新的关系的一行: 对方的名片, 最近一条私信 (没有时为公司), 关系状态与来源. */
	private static Map<String, String> relationItem(State s, String me, String other, String source) {
		Map<String, String> c = s.user(other).card;
		String content = c.get("company");
		for (State.Message m : s.messages) {
			if (m.from.equals(me) && m.to.equals(other) || m.from.equals(other) && m.to.equals(me)) {
				content = m.content;
			}
		}
		return State.item("card_id", other, "name", c.get("name"), "position", c.get("position"), "company",
				c.get("company"), "pic_url", c.get("pic_url"), "content", content, "check_status",
				s.checkStatus(me, other), "source", sourceName(source));
	}

	/** 来源的名称 (source 1..9; 其它值原样). */
	static String sourceName(String source) {
		int i = source.matches("[1-9]") ? Integer.parseInt(source) - 1 : -1;
		return i < 0 ? source : SOURCES[i];
	}
}
