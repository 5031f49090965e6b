/*
 * Checks the shared helpers the screens rely on, each test calling one utility directly with fixed
 * input and asserting its exact output. JSON parsing is checked for nested values, which come back
 * as JSON text to be parsed again, and for bad input, which gives null. The two database tests
 * store a card_id preference and then call CreateTable, the same order CardHolderSupport.actAs
 * uses, before any DAO call. Each of them uses a different card_id.
 */
package com.tornelio.dalingjie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.TextView;

import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.common.sqlite.DBOperation;
import com.tornelio.dalingjie.db.CreateTableSql;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.DateUtil;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules every screen rests on: JSON replies, blank tests and splits, request bodies, the DB update. */
@RunWith(AppTestRunner.class)
public class CommonRulesTest {

	@Test
	public void jsonKeepsNestedValuesAsJsonTextAndNumbersWhole() {
		// A nested object or array is not returned as a parsed structure; its value, turned into a
		// string, is JSON text that the next calls parse again.
		Map<String, Object> map = JsonUtil.jsonStrToMap(
				"{\"status\":1,\"message\":\"ok\",\"card\":{\"card_id\":7,\"name\":null},\"list\":[{\"id\":2}]}");
		// The status 1 must print as "1" and not "1.0", so whole numbers stay whole after parsing.
		assertEquals("1", "" + map.get("status"));
		Map<String, Object> card = JsonUtil.jsonStrToMap("" + map.get("card"));
		assertEquals("7", "" + card.get("card_id"));
		// A JSON null comes back as a Java null, not as the text "null".
		assertNull(card.get("name"));
		List<Map<String, Object>> list = JsonUtil.stringToMapList("" + map.get("list"));
		assertEquals("2", "" + list.get(0).get("id"));

		HashMap<String, String> strings = JsonUtil.jsonStrToHashMap("{\"privacy_mobile\":2,\"card\":{\"a\":1}}");
		assertEquals("2", strings.get("privacy_mobile"));
		assertEquals("1", JsonUtil.jsonStrToHashMap(strings.get("card")).get("a"));
		// Round trip: a one-entry map written by hashMapToJson reads back with the same value.
		assertEquals("x", JsonUtil.jsonStrToHashMap(JsonUtil.hashMapToJson(strings("k", "x"))).get("k"));
	}

	@Test
	public void jsonGivesNullForBadInput() {
		// The literal text "null" and a null reference both give null, as do malformed text and an
		// empty string below.
		assertNull(JsonUtil.jsonStrToMap("null"));
		assertNull(JsonUtil.jsonStrToMap(null));
		assertNull(JsonUtil.stringToMapList("{not json"));
		assertNull(JsonUtil.stringToHashMapList(""));
	}

	@Test
	public void blanksAndLiteralSplit() {
		assertTrue(StringUtil.isBlank(null));
		assertTrue(StringUtil.isBlank(" \t"));
		// Only null and whitespace count as blank; the word "null" is real text.
		assertFalse(StringUtil.isBlank("null"));
		// The separator is matched literally and dropped, keeping the text on each side, here the
		// query prefix and "42".
		assertArrayEquals(new String[] { "http://cards.example/?", "42" },
				StringUtil.splitString("http://cards.example/?card_id=42", "card_id="));
		// "." is taken literally; String.split would read it as a regex and return no parts.
		assertArrayEquals(new String[] { "a", "b" }, StringUtil.splitString("a.b", "."));
		// Text that is not a number falls back to the given default, 5.
		assertEquals(5, StringUtil.String2Int("x", 5));
	}

	@Test
	public void requestParamsEncodeInOrder() {
		// Pairs come out in insertion order, form-encoded: a space becomes "+", and "&", "=", "["
		// and "]" are escaped.
		RequestParams params = new RequestParams();
		params.put("mobile", "138 00");
		params.put("target_ids[0]", "a&b=c");
		params.put("name", "大领结");
		// Each Chinese character becomes its three UTF-8 bytes, so the first one is %E5%A4%A7.
		String expected = "mobile=138+00&target_ids%5B0%5D=a%26b%3Dc&name=%E5%A4%A7%E9%A2%86%E7%BB%93";
		assertEquals(expected, params.toString());
		assertEquals(expected, new String(params.toByte()));
	}

	@Test
	public void updateThatMatchesNoRowReportsFalse() {
		PreferenceUtil.putString(MSYApplication.getInstance(), "card_id", "501");
		MSYApplication.getInstance().CreateTable();
		DBOperation db = DBOperation.getInstance(MSYApplication.getInstance());
		ContentValues values = new ContentValues();
		values.put("card_id", "9");
		values.put("jsondata", "{}");
		// No row has card_id 9 yet, so the update matches nothing and reports false; after the
		// insert the same update reports true.
		assertFalse(db.updateTableData(CreateTableSql.TABLE_CARD, "card_id=?", new String[] { "9" }, values));
		assertTrue(db.insertTableData(CreateTableSql.TABLE_CARD, values));
		assertTrue(db.updateTableData(CreateTableSql.TABLE_CARD, "card_id=?", new String[] { "9" }, values));
	}

	@Test
	public void templateImageIsFoundByTheWholeIdAndItsSide() {
		PreferenceUtil.putString(MSYApplication.getInstance(), "card_id", "502");
		MSYApplication.getInstance().CreateTable();
		DataBaseDao dao = DataBaseDao.getInstance(MSYApplication.getInstance());
		// Template names have the form id_side: "12_1" is the front and "12_2" the back, with an
		// empty name mixed in that must match neither.
		dao.insertDataBaseData("templates", "7", "{\"name\":\"\"}");
		dao.insertDataBaseData("templates", "8", "{\"name\":\"12_2\",\"template_img\":\"back.png\"}");
		dao.insertDataBaseData("templates", "9", "{\"name\":\"12_1\",\"template_img\":\"front.png\"}");
		assertEquals("front.png", dao.getTemplateImageUrlData("12"));
		assertEquals("back.png", dao.getReverseSideTemplateImageUrlData("12"));
	}

	@Test
	public void confirmShowsTheGivenTitle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both listeners are null; only the title is checked, read from the latest dialog's
		// dialog_title view.
		AlertDialogView.confirm(activity, "删除名片", "确定删除吗？", "返回", "删除", null, null);
		assertEquals("删除名片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void unreadableDateGivesEmptyText() {
		// A slash-separated date that getDateString cannot read gives empty text.
		assertEquals("", DateUtil.getDateString("2014/05/01"));
	}

	/**
	 * Builds a one-entry map for the JSON round trip above.
	 */
	private static HashMap<String, String> strings(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}
}
