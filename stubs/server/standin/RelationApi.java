// 应用服务器的替身 (stand-in for the app's server): 交换名片的申请、同意、关系状态与名片详情, 各交换方式与名片夹共用.
package standin;

import java.util.ArrayList;
import java.util.List;

final class RelationApi implements Api {

	@Override
	public void register(StandInServer server) {
		final State s = server.state();

		// 申请交换: source 1 扫码, 2 一对一, 3 雷达, 4 私密群组, 9 按名字搜索
		server.route("Card/newRelationships", q -> {
			s.ask(s.need(q.get("card_id")).id, q.text("target_card_id"), q.text("source"));
			return Reply.ok("message", "申请已发送, 等待验证");
		});

		server.route("Card/agreedToSwapCard", q -> {
			s.agree(s.need(q.get("card_id")).id, q.text("send_card_id"));
			return Reply.ok("message", "已交换");
		});

		// 关系状态: datalist 为 "" 表示没有关系, 否则 [{status 1 待验证/2 已交换, card_id 申请人, source 来源的名称}]
		server.route("Card/getRequestState", q -> {
			String me = s.need(q.get("card_id")).id;
			List<String> targets = q.list("target_ids");
			State.Relation r = targets.isEmpty() ? null : s.relation(me, targets.get(0));
			if (r == null) {
				return Reply.ok("datalist", "");
			}
			List<Object> list = new ArrayList<Object>();
			list.add(State.item("status", r.status, "card_id", r.from, "source", CardHolderApi.sourceName(r.source)));
			return Reply.ok("datalist", list);
		});

		// 推荐给 target_ids[i]: type 4 推荐名片 (recommend_id 为名片), 其它 type 推荐圈子等
		server.route("Card/userRecommend", q -> {
			String me = s.need(q.get("card_id")).id;
			List<String> targets = q.list("target_ids");
			if (targets.isEmpty()) {
				return Reply.fail("请选择好友");
			}
			for (String t : targets) {
				s.recommend(me, t, q.text("type"), q.text("recommend_id"));
			}
			return Reply.ok("message", "推荐成功");
		});

		// 私信: send_card_id 是收信人
		server.route("Card/sendMessage", q -> {
			s.send(s.need(q.get("card_id")).id, q.text("send_card_id"), q.text("content"));
			return Reply.ok("message", "发送成功");
		});

		// 名片详情: card 是一个数组 (只有目标名片一张)
		server.route("Card/getCardDetails", q -> {
			s.need(q.get("card_id"));
			List<Object> list = new ArrayList<Object>();
			list.add(s.need(q.text("target_card_id")).card);
			return Reply.ok("card", list);
		});
	}
}
