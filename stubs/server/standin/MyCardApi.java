// 应用服务器的替身 (stand-in for the app's server): 我的名片区 — 保存名片资料、上传头像.
package standin;

final class MyCardApi implements Api {

	/** updateCardInfo 存下的字段; pic_url 是客户端本地文件名, 由 uploadHeadPortrait 换成服务器路径. */
	private static final String[] FIELDS = { "name", "name_en", "position", "position_en", "company",
			"company_en", "email", "province", "city", "area", "address", "industry", "role", "phone", "fax",
			"website", "wechat", "qq", "weibo", "longitude", "latitude" };

	@Override
	public void register(StandInServer server) {
		final State s = server.state();

		server.route("Card/updateCardInfo", q -> {
			State.User u = s.need(q.get("card_id"));
			if (q.text("name").isEmpty()) {
				return Reply.fail("请输入您的姓名");
			}
			for (String k : FIELDS) {
				String v = q.text(k);
				u.card.put(k, "null".equals(v) ? "" : v);
			}
			String template = q.text("template_id");
			u.card.put("template_id", template.isEmpty() ? "1" : template);
			return Reply.ok();
		});

		// multipart: 文字 card_id、headportrait (文件名), 文件 headportrait
		server.route("Card/uploadHeadPortrait", q -> {
			State.User u = s.need(q.get("card_id"));
			Request.Upload f = q.files.get("headportrait");
			if (f == null || f.data.length == 0) {
				return Reply.fail("请选择头像");
			}
			u.card.put("pic_url", s.saveFile("head", f.filename, f.type, f.data));
			return Reply.ok("card", u.card);
		});
	}
}
