// 应用服务器的替身 (stand-in for the app's server): 账号区 — 注册、登录、验证码、密码、手机号、隐私、反馈、基础数据、版本.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi implements Api {

	private static final String APK_URL = "http://interface.cardapp.example/Service/Version/apk";

	@Override
	public void register(StandInServer server) {
		final State s = server.state();

		// 短信验证码: 注册、忘记密码、换手机号共用
		server.route("SendMessage/sendAuthcode", q -> {
			String mobile = mobile(q.text("mobile"));
			s.sendCode(mobile);
			return Reply.ok();
		});

		server.route("Register/registerHandle", q -> {
			String mobile = mobile(q.text("mobile"));
			String password = password(q.text("password"));
			if (s.userByMobile(mobile) != null) {
				return Reply.fail("该手机号已注册");
			}
			s.useCode(mobile, q.text("code"));
			return Reply.ok("user_id", s.newUser(mobile, password).id);
		});

		server.route("Card/login", q -> {
			State.User u = s.userByMobile(q.text("mobile"));
			if (u == null) {
				return Reply.fail("该手机号未注册");
			}
			if (!u.password.equals(q.text("password"))) {
				return Reply.fail("密码错误");
			}
			return Reply.ok("card", u.card);
		});

		server.route("Register/forgetPassword", q -> {
			State.User u = s.userByMobile(q.text("mobile"));
			if (u == null) {
				return Reply.fail("该手机号未注册");
			}
			String password = password(q.text("password"));
			s.useCode(u.mobile(), q.text("code"));
			u.password = password;
			return Reply.ok();
		});

		server.route("Card/alterPassword", q -> {
			State.User u = s.need(q.get("card_id"));
			if (!u.password.equals(q.text("jpassword"))) {
				return Reply.fail("原密码错误");
			}
			u.password = password(q.text("xpassword"));
			return Reply.ok();
		});

		server.route("Card/alterMobile", q -> {
			State.User u = s.need(q.get("card_id"));
			String mobile = mobile(q.text("mobile"));
			State.User other = s.userByMobile(mobile);
			if (other != null && other != u) {
				return Reply.fail("该手机号已注册");
			}
			s.useCode(mobile, q.text("code"));
			u.card.put("mobile", mobile);
			return Reply.ok();
		});

		// 隐私: 1 公开, 2 私密, 3 部分可见; 带 [i] 的名单替换原名单, 没带则原名单不变
		server.route("Card/privacySettings", q -> {
			State.User u = s.need(q.get("card_id"));
			choice(u, q, "privacy_mobile", "1", "2", "3");
			choice(u, q, "privacy_social", "1", "2", "3");
			choice(u, q, "whether_search", "0", "1");
			replace(u.mobileHidden, q, "mobile_target_id");
			replace(u.socialHidden, q, "social_target_id");
			return Reply.ok();
		});

		server.route("Card/getPartInvisible", q -> {
			State.User u = s.need(q.get("card_id"));
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String id : "2".equals(q.text("type")) ? u.socialHidden : u.mobileHidden) {
				list.add(State.item("target_id", id));
			}
			return Reply.ok("datalist", list);
		});

		// 反馈: 应用把自己的 card_id 放在 circle_id 里发来
		server.route("Card/addFeedback", q -> {
			State.User u = s.need(q.get("circle_id"));
			if (q.text("content").isEmpty()) {
				return Reply.fail("请输入反馈内容");
			}
			s.feedback.add(State.item("card_id", u.id, "title", q.text("title"), "content", q.text("content"), "time",
					"" + System.currentTimeMillis() / 1000));
			return Reply.ok();
		});

		server.route("EssentialData/synchronization", q -> {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("templates", s.templates);
			data.put("industry", s.industry);
			data.put("competency", s.competency);
			data.put("others", s.others);
			return Reply.ok("datalist", data);
		});

		// 外部请求同步: 没有外部数据源, 只应答
		server.route("Card/externalRequestSync", q -> Reply.ok("count", "0"));

		server.route("Version/check", q -> Reply.ok("version_code", "" + s.releaseCode, "apk_url", APK_URL,
				"description", s.releaseDescription));
		server.route("Version/apk", q -> Reply.bytes("application/vnd.android.package-archive", s.releaseApk));
	}

	private static String mobile(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw new Reply.Refused("手机号码格式不正确");
		}
		return mobile;
	}

	private static String password(String password) {
		if (password.length() < 6) {
			throw new Reply.Refused("密码至少6位");
		}
		return password;
	}

	private static void choice(State.User u, Request q, String key, String... allowed) {
		String v = q.text(key);
		for (String a : allowed) {
			if (a.equals(v)) {
				u.card.put(key, v);
			}
		}
	}

	private static void replace(List<String> list, Request q, String key) {
		if (q.hasList(key)) {
			list.clear();
			list.addAll(q.list(key));
		}
	}
}
