// 应用服务器的替身 (stand-in for the app's server): 交换名片区 — 一对一、雷达搜索、私密群组的配对与退出.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 配对靠在场记录: 每次调用记下名片的位置与时间. 一对一找几秒内也推过名片、就在身边的人;
 * 雷达找半径内正在搜索的人; 群组凭 4 位密码. 这些记录属于本区, 由调用它的线程在 State 的锁里读写.
 */
final class ExchangeApi implements Api {

	/** 一对一: 两次推名片相隔不超过 10 秒, 相距不超过 500 米. */
	static final long PULL_WINDOW = 10000;
	static final double PULL_METERS = 500;
	/** 雷达: 15 秒内搜索过 (应用每 5 秒搜一次), 相距不超过 2 公里. */
	static final long RADAR_ALIVE = 15000;
	static final double RADAR_METERS = 2000;
	/** 群组成员 30 秒没有刷新 (应用每 5 秒刷新一次) 就算已离开. */
	static final long GROUP_ALIVE = 30000;

	/** 一张名片最近一次在哪里、什么时候. */
	private static final class Presence {
		final double lon, lat;
		final long time;

		Presence(double lon, double lat, long time) {
			this.lon = lon;
			this.lat = lat;
			this.time = time;
		}
	}

	private final Map<String, Presence> pulls = new LinkedHashMap<String, Presence>();
	private final Map<String, Presence> radar = new LinkedHashMap<String, Presence>();
	/** 密码 → (成员名片 → 最后刷新时间). */
	private final Map<String, Map<String, Long>> groups = new LinkedHashMap<String, Map<String, Long>>();
	private final Random random = new Random();

	@Override
	public void register(StandInServer server) {
		final State s = server.state();

		// 一对一: 没有配上时 datalist 为 "", 应用会等 5 秒再问一次
		server.route("Card/oneToOneExchange", q -> {
			String me = s.need(q.get("card_id")).id;
			Presence p = place(q);
			if (p == null) {
				return Reply.fail("未获取到位置");
			}
			pulls.put(me, p);
			List<Object> list = new ArrayList<Object>();
			for (String other : near(pulls, me, p, PULL_WINDOW, PULL_METERS)) {
				list.add(s.need(other).card);
			}
			return Reply.ok("datalist", list.isEmpty() ? "" : list);
		});

		// 雷达: 附近没有人时回 "0", 搜索界面继续等
		server.route("card/radarSearch", q -> {
			String me = s.need(q.get("card_id")).id;
			Presence p = place(q);
			if (p == null) {
				return Reply.fail("未获取到位置");
			}
			radar.put(me, p);
			List<Object> list = new ArrayList<Object>();
			for (String other : near(radar, me, p, RADAR_ALIVE, RADAR_METERS)) {
				list.add(member(s, me, other));
			}
			return list.isEmpty() ? Reply.fail("附近没有正在搜索的人") : Reply.ok("datalist", list);
		});

		// 私密群组: action 1 建群回密码, action 2 凭密码加入 (已在群里就是刷新), 回其他成员
		server.route("Card/establishOrJoinFlock", q -> {
			String me = s.need(q.get("card_id")).id;
			long now = System.currentTimeMillis();
			expireMembers(now);
			String action = q.text("action");
			if ("1".equals(action)) {
				leaveGroup(me);
				String code;
				do {
					code = "" + (1000 + random.nextInt(9000)); // 不以 0 开头
				} while (groups.containsKey(code));
				Map<String, Long> members = new LinkedHashMap<String, Long>();
				members.put(me, now);
				groups.put(code, members);
				return Reply.ok("password", code);
			}
			if (!"2".equals(action)) {
				return Reply.fail("未知的操作");
			}
			String code = q.text("password");
			if (!code.matches("\\d{4}")) {
				return Reply.fail("请输入4位数字密码");
			}
			Map<String, Long> members = groups.get(code);
			if (members == null) {
				return Reply.fail("密码错误, 没有这个群组");
			}
			if (!members.containsKey(me)) {
				leaveGroup(me); // 一张名片同时只在一个群组
			}
			members.put(me, now);
			List<Object> list = new ArrayList<Object>();
			for (String other : members.keySet()) {
				if (!other.equals(me)) {
					list.add(member(s, me, other));
				}
			}
			return Reply.ok("cardList", list);
		});

		// 退出一对一 / 雷达 / 群组
		server.route("Card/quitOnetoone", q -> {
			pulls.remove(q.text("card_id"));
			return Reply.ok();
		});
		server.route("Card/quitRadar", q -> {
			radar.remove(q.text("card_id"));
			return Reply.ok();
		});
		server.route("Card/quitGroup", q -> {
			leaveGroup(q.text("card_id"));
			return Reply.ok();
		});
	}

	/** 请求里的经纬度; 还没定位 (缺、空、"null") 时为 null. */
	private static Presence place(Request q) {
		try {
			double lon = Double.parseDouble(q.text("longitude"));
			double lat = Double.parseDouble(q.text("latitude"));
			return Double.isNaN(lon) || Double.isNaN(lat) ? null : new Presence(lon, lat, System.currentTimeMillis());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 在 window 毫秒内出现过、离 p 不超过 meters 米的其他名片; 过时的记录顺手清掉. */
	private static List<String> near(Map<String, Presence> seen, String me, Presence p, long window, double meters) {
		List<String> out = new ArrayList<String>();
		Iterator<Map.Entry<String, Presence>> it = seen.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Presence> e = it.next();
			if (p.time - e.getValue().time > window) {
				it.remove();
			} else if (!e.getKey().equals(me) && meters(p, e.getValue()) <= meters) {
				out.add(e.getKey());
			}
		}
		return out;
	}

	/** 两点间的大圆距离 (米). */
	private static double meters(Presence a, Presence b) {
		double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat))
				* Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** 列表里的一个人: 名片的几项和站在 me 一边看的关系. */
	private static Map<String, String> member(State s, String me, String other) {
		Map<String, String> card = s.need(other).card;
		return State.item("card_id", other, "name", card.get("name"), "position", card.get("position"), "company",
				card.get("company"), "pic_url", card.get("pic_url"), "check_status", s.checkStatus(me, other));
	}

	private void leaveGroup(String cardId) {
		Iterator<Map<String, Long>> it = groups.values().iterator();
		while (it.hasNext()) {
			Map<String, Long> members = it.next();
			members.remove(cardId);
			if (members.isEmpty()) {
				it.remove(); // 没人了, 群组解散
			}
		}
	}

	private void expireMembers(long now) {
		Iterator<Map<String, Long>> it = groups.values().iterator();
		while (it.hasNext()) {
			Map<String, Long> members = it.next();
			members.values().removeIf(t -> now - t > GROUP_ALIVE);
			if (members.isEmpty()) {
				it.remove();
			}
		}
	}
}
