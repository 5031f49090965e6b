// 应用服务器的替身 (stand-in for the app's server): 消息中心, 推荐给我的名片 (推荐消息) 与名片消息.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageApi implements Api {

	@Override
	public void register(StandInServer server) {
		final State s = server.state();

		// 推荐消息: type 4 为别人推荐给我的名片, 新的在前, 同一张名片只列一次; check_status 是我与它的关系
		server.route("Card/userRecommendGet", q -> {
			String me = s.need(q.get("card_id")).id;
			String type = q.text("type");
			if (!"4".equals(type)) {
				return Reply.fail("不支持的推荐类型");
			}
			List<Object> list = new ArrayList<Object>();
			Set<String> seen = new HashSet<String>();
			for (int i = s.recommendations.size() - 1; i >= 0; i--) {
				State.Recommendation r = s.recommendations.get(i);
				State.User card = s.user(r.recommendId);
				if (!r.to.equals(me) || !type.equals(r.type) || card == null || !seen.add(card.id)) {
					continue;
				}
				list.add(State.item("c_card_id", card.id, "c_name", card.card.get("name"),
						"c_position", card.card.get("position"), "c_company", card.card.get("company"),
						"c_pic_url", card.card.get("pic_url"), "content", "来自" + s.need(r.from).card.get("name") + "的推荐",
						"check_status", s.checkStatus(me, card.id), "time", r.time));
			}
			return Reply.ok("datalist", list);
		});

		// 消息: message_type 1 为名片消息, 即别人发给我的私信与交换名片的申请/结果, 新的在前, 分页
		server.route("Card/getMessages", q -> {
			String me = s.need(q.get("card_id")).id;
			if (!"1".equals(q.text("message_type"))) {
				return Reply.fail("不支持的消息类型");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (State.Message m : s.messages) {
				if (m.to.equals(me)) {
					rows.add(row(s.need(m.from), m.content, m.time));
				}
			}
			for (State.Relation r : s.relations) {
				if (r.to.equals(me)) {
					rows.add(row(s.need(r.from), "1".equals(r.status) ? "申请与你交换名片" : "已与你交换名片", r.time));
				} else if (r.from.equals(me) && "2".equals(r.status)) {
					rows.add(row(s.need(r.to), "同意了与你交换名片", r.time));
				}
			}
			Collections.sort(rows, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time")));
				}
			});
			int count = number(q.text("pageCount"), 20), from = (number(q.text("pageNumber"), 1) - 1) * count;
			List<Object> page = new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())));
			return Reply.ok("datalist", page);
		});
	}

	/** 一条名片消息: 发送人的名片与内容. */
	private static Map<String, String> row(State.User from, String content, String time) {
		return State.item("card_id", from.id, "name", from.card.get("name"), "position", from.card.get("position"),
				"company", from.card.get("company"), "pic_url", from.card.get("pic_url"), "content", content, "time", time);
	}

	private static int number(String text, int otherwise) {
		return text.matches("[1-9]\\d{0,5}") ? Integer.parseInt(text) : otherwise;
	}
}
