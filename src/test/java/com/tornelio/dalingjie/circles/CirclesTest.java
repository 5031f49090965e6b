/*
 * Drives the app's circle screens end to end under Robolectric. Each test opens the circles tab
 * through circlesTab with its own mobile number, taps through the real activities with the
 * CircleScreens helpers (openList, tapRow, next), and checks the text they show. Some outcomes are
 * kept on the server. Tests read or change the server's shared State only through standin or their
 * own synchronized blocks, so they do not overlap the server's handling of requests. Some tests
 * also call the service directly through NetworkUtil. The helpers addKeyword and pickPicture
 * complete the create-circle form's keyword dialog and gallery pick.
 */
package com.tornelio.dalingjie.circles;

import com.tornelio.dalingjie.AppTestRunner;
import static com.tornelio.dalingjie.AppTestSupport.next;
import static com.tornelio.dalingjie.AppTestSupport.otherUser;
import static com.tornelio.dalingjie.AppTestSupport.server;
import static com.tornelio.dalingjie.AppTestSupport.waitUntil;
import static com.tornelio.dalingjie.circles.CircleScreens.circlesTab;
import static com.tornelio.dalingjie.circles.CircleScreens.inRow;
import static com.tornelio.dalingjie.circles.CircleScreens.inRowView;
import static com.tornelio.dalingjie.circles.CircleScreens.openList;
import static com.tornelio.dalingjie.circles.CircleScreens.shows;
import static com.tornelio.dalingjie.circles.CircleScreens.tapRow;
import static com.tornelio.dalingjie.circles.CircleScreens.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.CreateActivityActivity;
import com.tornelio.dalingjie.activity.mycoterie.*;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.photoview.activityview.ImagePagerActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.db.RecommandCoterieDao;
import com.tornelio.dalingjie.util.DateUtil;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.CircleApi;
import standin.State;

/** The circles issue's jobs, one test each, through the real screens against the stand-in server. */
@RunWith(AppTestRunner.class)
public class CirclesTest {

	/**
	 * Casts the view with id title_bar to TitleBarView; the tests reach its search field, right
	 * buttons and group tabs through it. A screen whose title_bar is another view type fails here
	 * with a ClassCastException.
	 */
	private static TitleBarView title(Activity a) {
		return (TitleBarView) a.findViewById(R.id.title_bar);
	}

	@Test
	public void circlesTabShowsTheRecommendationsAndOpensEachList() {
		CardCoterieActivity tab = circlesTab("13700000001");
		shows(tab, "春季外拍");
		shows(tab, "陈静");

		// openList taps the given grid and returns the list screen of the given class; each of the
		// three grids must lead to its own list with its own content.
		shows(openList(tab, R.id.gv_recommend_coterie, RecommendCoterieActivity.class), "读书会");
		shows(openList(tab, R.id.gv_recommend_activity, RecommendActivityActivity.class), "北京植物园南门");
		shows(openList(tab, R.id.gv_recommend_topic, RecommendTopicActivity.class), "大家拍风景都用什么镜头？");
	}

	@Test
	public void recommendedCircleShowsTopicsActivitiesAndTakesAnApplication() {
		CardCoterieActivity tab = circlesTab("13700000002");
		RecommendCoterieActivity list = openList(tab, R.id.gv_recommend_coterie, RecommendCoterieActivity.class);
		tapRow(list, R.id.listview, "摄影爱好者");
		CoterieDetailActivity detail = next(list, CoterieDetailActivity.class);
		shows(detail, "王芳");

		// The topic button opens the circle's topic list. Tapping a topic row opens its detail,
		// whose header joins the author's name and company with two spaces.
		detail.findViewById(R.id.recommend_circle_topic).performClick();
		TopicAndActivityActivity topics = next(detail, TopicAndActivityActivity.class);
		tapRow(topics, R.id.listview, "大家拍风景都用什么镜头？");
		shows(next(topics, TopicDetailActivity.class), "李强  远景科技");
		// The right group title switches the same TopicAndActivityActivity from topics to
		// activities, so the same instance must now list the activity.
		title(topics).getGroupTitleRight().performClick();
		shows(topics, "春季外拍");

		// Applying must change the button to 已申请 and show a toast; the record on the server is
		// checked separately below.
		detail.findViewById(R.id.recommend_circle_apply_button).performClick();
		shows(detail, "已申请");
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		// The circle id comes from the RecommendItem the list passed in the "item" extra, and the
		// card id from the app singleton, so the check does not hard-code fixture ids.
		String circleId = ((RecommendItem) detail.getIntent().getSerializableExtra("item")).id;
		String me = MSYApplication.getInstance().getCardId();
		// Read inside standin, so the lookup runs while the State's lock is held.
		assertTrue(standin(state -> CircleApi.of(state).applicants(circleId).contains(me)));
	}

	@Test
	public void membersAreLabelledByTheirRelationToMe() {
		CardCoterieActivity tab = circlesTab("13700000008");
		String me = MSYApplication.getInstance().getCardId();
		// Both relations are set on the server before any member list loads: one fixture user has
		// a pending request to me, while my request to the other is agreed.
		standin(state -> { // 王芳 asks me to exchange; 李强 took my card
			state.ask(state.userByMobile("19900000101").id, me, "1");
			state.ask(me, state.userByMobile("19900000102").id, "1");
			state.agree(state.userByMobile("19900000102").id, me);
			return null;
		});
		RecommendCoterieActivity circles = openList(tab, R.id.gv_recommend_coterie, RecommendCoterieActivity.class);
		tapRow(circles, R.id.listview, "摄影爱好者");
		CoterieDetailActivity circle = next(circles, CoterieDetailActivity.class);
		circle.findViewById(R.id.recommend_circle_member).performClick();
		CricleMemberActivity members = next(circle, CricleMemberActivity.class);
		// Members are labelled by their relation to the signed-in card: a pending request from
		// them shows 同意, a finished exchange shows 已交换.
		assertEquals("同意", inRow(members, R.id.listview, "王芳", R.id.tv_check_status));
		assertEquals("已交换", inRow(members, R.id.listview, "李强", R.id.tv_check_status));

		// The same labels must also show in an activity's member management screen, reached
		// through the first cell of its member grid.
		RecommendActivityActivity events = openList(tab, R.id.gv_recommend_activity, RecommendActivityActivity.class);
		tapRow(events, R.id.listview, "春季外拍");
		ActivityDetailActivity event = next(events, ActivityDetailActivity.class);
		((GridView) event.findViewById(R.id.activity_member_gridview)).performItemClick(null, 0, 0);
		ManageMemberActivity managed = next(event, ManageMemberActivity.class);
		assertEquals("同意", inRow(managed, R.id.listview, "王芳", R.id.tv_check_status));
		assertEquals("已交换", inRow(managed, R.id.listview, "李强", R.id.tv_check_status));
	}

	@Test
	public void activityShowsDetailsAgendaAndSnapshots() {
		CardCoterieActivity tab = circlesTab("13700000003");
		RecommendActivityActivity list = openList(tab, R.id.gv_recommend_activity, RecommendActivityActivity.class);
		tapRow(list, R.id.listview, "春季外拍");
		ActivityDetailActivity detail = next(list, ActivityDetailActivity.class);
		// texts gathers the strings of the whole window, so the time range, place and description
		// are found wherever they sit. The assertion message prints everything shown.
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("2015-04-12 09:00 - 2015-04-12 17:00") && shown.contains("北京植物园南门")
				&& shown.contains("去郊外拍春天的花海, 新手老手都欢迎。"));
		assertEquals("2", ((TextView) detail.findViewById(R.id.activity_member_num)).getText().toString());

		// The agenda row opens ViewAgendaActivity, which must show the start time and the agenda
		// text.
		detail.findViewById(R.id.activity_agenda_layout).performClick();
		ViewAgendaActivity agenda = next(detail, ViewAgendaActivity.class);
		shows(agenda, "2015-04-12 09:00");
		shows(agenda, "09:00 南门集合；10:00 分组外拍；16:00 作品点评");
		((GridView) detail.findViewById(R.id.activity_picture_gridview)).performItemClick(null, 0, 0);
		// The first snapshot cell opens the image pager with the picture list in its "image_urls"
		// extra.
		ImagePagerActivity pager = next(detail, ImagePagerActivity.class);
		shows(pager, "活动快照");
		// The cover field holds comma-separated relative paths, and the expected extra puts the
		// service host before each one. For example, "a.png,b.png" becomes host+"a.png" and
		// host+"b.png", joined by a comma.
		String cover = "" + ((RecommendItem) detail.getIntent().getSerializableExtra("item")).mapData.get("cover");
		assertEquals("http://api.example/" + cover.replace(",", ",http://api.example/"),
				String.join(",", pager.getIntent().getStringArrayExtra("image_urls")));
		// With two pictures the pager has two pages; moving to index 1 checks that the second page
		// is reachable.
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		pages.setCurrentItem(1);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void recommendingAnActivityKeepsItsDetailOpenAndListsItFirst() {
		CardCoterieActivity tab = circlesTab("13700000009");
		RecommendActivityActivity list = openList(tab, R.id.gv_recommend_activity, RecommendActivityActivity.class);
		tapRow(list, R.id.listview, "春季外拍");
		ActivityDetailActivity detail = next(list, ActivityDetailActivity.class);
		// The title's right button recommends the activity. The reply arrives asynchronously, so
		// the test waits for the success toast instead of checking at once.
		title(detail).getTitleRight().performClick();
		waitUntil("the recommendation", () -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));
		// Recommending must leave the detail screen open.
		assertTrue(!detail.isFinishing());
		// Queries the recommendGet call directly with type "2". The first entry's title must be
		// the activity just recommended, so a new recommendation has to sort first.
		RequestParams activities = new RequestParams();
		activities.put("type", "2");
		String reply = NetworkUtil.postHttpContentStr("http://api.example/Service//Card/recommendGet", activities.toByte());
		// The reply's "recommend" value is a JSON array string; stringToMapList parses it into
		// maps, and get(0) throws if the list is empty.
		Object first = JsonUtil.stringToMapList("" + JsonUtil.jsonStrToMap(reply).get("recommend")).get(0).get("title");
		assertEquals("春季外拍", first);
	}

	@Test
	public void recommendedTopicOpensTheTopic() {
		CardCoterieActivity tab = circlesTab("13700000004");
		RecommendTopicActivity topics = openList(tab, R.id.gv_recommend_topic, RecommendTopicActivity.class);
		tapRow(topics, R.id.listview, "本月共读");
		TopicDetailActivity topic = next(topics, TopicDetailActivity.class);
		// The expected time is formatted by the app's own DateUtil from the item's raw time value,
		// so the check does not depend on a fixed display format.
		Object time = DateUtil.getDateTimeString("" + ((RecommendItem) topic.getIntent().getSerializableExtra("item")).mapData.get("time"));
		shows(topic, "陈静  青禾出版社\n" + time + "\n本月共读《人类简史》, 欢迎报名。");
	}

	@Test
	public void searchFindsCirclesByTitleAndOpensTheProfile() throws Exception {
		CardCoterieActivity tab = circlesTab("13700000005");
		// Tapping the title's search field opens SearchCoterieActivity instead of searching in
		// place.
		title(tab).getSearchEdt().performClick();
		SearchCoterieActivity search = next(tab, SearchCoterieActivity.class);
		// Searching with an empty box must only show a prompt toast.
		search.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_title_search)).setText("读书");
		search.findViewById(R.id.title_btn_right).performClick();
		// The count column shows the circle's member count.
		assertEquals("1", inRow(search, R.id.listview, "读书会", R.id.my_circle_person_num)); // its members
		// Holding the State's lock keeps the server from answering the second search, so the row
		// is tapped while that request is still pending. The rows already shown must still open
		// their profile. The 300 ms sleep gives the request time to reach the server.
		synchronized (server().state()) { // while the server holds a second search, the rows shown still open
			search.findViewById(R.id.title_btn_right).performClick();
			Thread.sleep(300);
			tapRow(search, R.id.listview, "读书会");
		}
		// Once the lock is released the profile opens; for a circle reached from search it must
		// hide the quit button.
		JoinCircleDetailActivity profile = next(search, JoinCircleDetailActivity.class);
		shows(profile, "每月共读一本书");
		assertEquals(View.GONE, profile.findViewById(R.id.btn_exit_circle).getVisibility());
	}

	@Test
	public void circleRowsShowEachCirclesOwnKeywords() {
		CardCoterieActivity tab = circlesTab("13700000010");
		// Writes a circle with an empty keyword straight into the local recommendation table, so
		// the list shows it beside the server's circles.
		RecommandCoterieDao.getInstance(tab).insertgetRecommandCoterieData("900",
				"{\"id\":\"900\",\"title\":\"摄影小组\",\"keyword\":\"\"}"); // a circle made without keywords
		RecommendCoterieActivity list = openList(tab, R.id.gv_recommend_coterie, RecommendCoterieActivity.class);
		// A circle without keywords falls back to four default tags; texts ends each tag's text
		// with a newline, which gives the expected string.
		assertEquals("理念\n活动\n学习\n朋友\n", texts(inRowView(list, R.id.listview, "摄影小组", R.id.my_circle_tags)));

		title(tab).getSearchEdt().performClick();
		SearchCoterieActivity search = next(tab, SearchCoterieActivity.class);
		((EditText) search.findViewById(R.id.et_title_search)).setText("摄影");
		search.findViewById(R.id.title_btn_right).performClick();
		// Search rows must show each circle's own keywords, not the defaults.
		assertEquals("摄影\n户外\n交流\n", texts(inRowView(search, R.id.listview, "摄影爱好者", R.id.my_circle_tags)));
		((EditText) search.findViewById(R.id.et_title_search)).setText("读书");
		search.findViewById(R.id.title_btn_right).performClick(); // the row shown takes the new circle's keywords
		assertEquals("读书\n学习\n", texts(inRowView(search, R.id.listview, "读书会", R.id.my_circle_tags)));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void keywordTagsKeepTheirSizeOnADenserScreen() {
		// The xhdpi qualifier gives a display density of 2, so tag text has to be set in sp to
		// keep its size in scaled pixels.
		RecommendCoterieActivity list = openList(circlesTab("13700000011"), R.id.gv_recommend_coterie,
				RecommendCoterieActivity.class);
		ViewGroup tags = (ViewGroup) inRowView(list, R.id.listview, "读书会", R.id.my_circle_tags);
		// The first tag sits inside a row group within the tag layout, hence the two getChildAt(0)
		// steps.
		TextView tag = (TextView) ((ViewGroup) tags.getChildAt(0)).getChildAt(0);
		// At scaled density 2 a 9sp tag measures 18px, and 18 / 2 gives 9 within the 0.1
		// tolerance. Text set in raw pixels would give 4.5 and fail.
		assertEquals(9, tag.getTextSize() / list.getResources().getDisplayMetrics().scaledDensity, 0.1f); // 9sp
	}

	@Test
	public void myJoinedCircleCanBeQuit() {
		CardCoterieActivity tab = circlesTab("13700000006");
		String me = MSYApplication.getInstance().getCardId();
		standin(state -> CircleApi.of(state).admit("创业者联盟", me)); // the owner lets me in
		// The title bar's search button opens my circles list; its right group title then selects
		// the list that holds the circle just joined.
		title(tab).getTitleSearch().performClick();
		MyCoterieActivityActivity mine = next(tab, MyCoterieActivityActivity.class);
		title(mine).getGroupTitleRight().performClick();
		tapRow(mine, R.id.listview, "创业者联盟");
		JoinCircleDetailActivity profile = next(mine, JoinCircleDetailActivity.class);
		profile.findViewById(R.id.btn_exit_circle).performClick();
		// Quitting closes the profile asynchronously; the toast is checked only after it has
		// finished.
		waitUntil("the profile closing", profile::isFinishing);
		assertEquals("成功退出", ShadowToast.getTextOfLatestToast());

		// Switching the group title left and back right reloads the list, which must no longer
		// contain the circle once the reload ends.
		title(mine).getGroupTitleLeft().performClick();
		title(mine).getGroupTitleRight().performClick();
		waitUntil("the list reloading", () -> !texts(mine.findViewById(R.id.listview)).contains("创业者联盟"));
	}

	@Test
	public void createdCircleInvitesPublishesCreatesActivitiesAndIsAmongMyCircles() throws Exception {
		CardCoterieActivity tab = circlesTab("13700000007");
		// A second user's card is stored in the local card table, so the invite screen lists them
		// as a contact.
		State.User friend = otherUser("13700000017", "赵雷");
		CardDao.getInstance(tab).insertCardData(friend.id, JsonUtil.mapToJson(friend.card));

		title(tab).getTitleSearch().performClick();
		MyCoterieActivityActivity mine = next(tab, MyCoterieActivityActivity.class);
		title(mine).getTitleRight().performClick();
		CreateCircleActivity create = next(mine, CreateCircleActivity.class);
		((EditText) create.findViewById(R.id.create_agenda_circle_name)).setText("跑步俱乐部");
		((EditText) create.findViewById(R.id.create_agenda_contain_edt)).setText("每周六早上一起跑步。");
		addKeyword(create, "跑步");
		byte[] png = pickPicture(create);
		// The title's search button submits the filled form.
		title(create).getTitleSearch().performClick();

		CircleActivity home = next(create, CircleActivity.class);
		shows(home, "每周六早上一起跑步。");
		// The created circle's JSON comes back in the home screen's "circleData" extra; its
		// keyword, picture path and id are checked below.
		Map<String, Object> circle = JsonUtil.jsonStrToMap(home.getIntent().getStringExtra("circleData"));
		assertEquals("跑步", circle.get("keyword"));
		// The server's stored files are read under the State's lock. The uploaded picture must be
		// byte-identical to the PNG that was picked.
		synchronized (server().state()) {
			assertArrayEquals(png, server().state().files.get("" + circle.get("pic_url")).data);
		}

		home.findViewById(R.id.btn_invite_member).performClick();
		InviteMemberActivity invite = next(home, InviteMemberActivity.class);
		tapRow(invite, R.id.invite_member_listview, "赵雷");
		invite.findViewById(R.id.invite_member_confirm_btn).performClick();
		waitUntil("the invitation", invite::isFinishing);
		// The last recommendation the server recorded is taken as the invitation. Its recipient,
		// type and target id are joined into one string so that a mismatch shows all three.
		State.Recommendation r = standin(state -> state.recommendations.get(state.recommendations.size() - 1));
		assertEquals(friend.id + " 3 " + circle.get("id"), r.to + " " + r.type + " " + r.recommendId);

		home.findViewById(R.id.btn_publish_topic).performClick();
		PublishTopicActivity publish = next(home, PublishTopicActivity.class);
		((EditText) publish.findViewById(R.id.publish_topic_edt)).setText("明早六点奥森南门见");
		title(publish).getTitleSearch().performClick();
		waitUntil("the topic published", publish::isFinishing);
		// The circle's topic list is built straight from an Intent with "isTopic" and the circle
		// as "item", to check that the published topic is listed.
		Intent topicsOfCircle = new Intent(home, TopicAndActivityActivity.class).putExtra("isTopic", true)
				.putExtra("item", CircleScreens.item(circle));
		shows(Robolectric.buildActivity(TopicAndActivityActivity.class, topicsOfCircle).setup().get(), "明早六点奥森南门见");

		// Only checks that the create-activity button starts CreateActivityActivity.
		home.findViewById(R.id.btn_create_activity).performClick();
		next(home, CreateActivityActivity.class);
		home.findViewById(R.id.btn_enter_coterie).performClick();
		shows(next(home, MyCoterieActivityActivity.class), "跑步俱乐部");

		// A freshly built circles tab must list the new circle and, under recommended topics, the
		// new topic.
		CardCoterieActivity hot = Robolectric.buildActivity(CardCoterieActivity.class).setup().get();
		shows(hot, "跑步俱乐部");
		shows(openList(hot, R.id.gv_recommend_topic, RecommendTopicActivity.class), "明早六点奥森南门见");
	}

	/** The tag layout's 关键字 button asks for a keyword in a dialog. */
	static void addKeyword(Activity create, String keyword) {
		// The tag layout may not have its button yet, so the test waits until its text shows the
		// keyword button's label.
		View tags = create.findViewById(R.id.create_agenda_tags);
		waitUntil("the keyword button", () -> texts(tags).contains("关键字"));
		// The keyword button is taken as the first child of the tag layout's first row group.
		View button = ((android.view.ViewGroup) ((android.view.ViewGroup) tags).getChildAt(0)).getChildAt(0);
		button.performClick();
		// The dialog's custom view is the EditText that takes the keyword; the positive button
		// confirms it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming must add the keyword as a visible tag in the same layout.
		waitUntil("the keyword shown", () -> texts(tags).contains(keyword));
	}

	/** Taps the picture and returns a PNG from the gallery. */
	static byte[] pickPicture(Activity create) throws Exception {
		// The picture tap must start an ACTION_PICK intent, which Robolectric records instead of
		// launching.
		create.findViewById(R.id.create_agenda_avatar).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// An 8x8 RGB image is written as a real PNG file and handed back as the pick result's file
		// Uri. Its bytes are returned so the upload can be compared byte for byte.
		File file = File.createTempFile("circle", ".png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", file);
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * A callback that runs against the server's State while its lock is held.
	 */
	interface InState<T> {
		T run(State state);
	}

	/**
	 * Runs the callback inside a synchronized block on the State and returns its result, so the
	 * callback's reads and changes do not interleave with the server's own handling.
	 */
	static <T> T standin(InState<T> what) {
		State state = server().state();
		synchronized (state) {
			return what.run(state);
		}
	}
}
