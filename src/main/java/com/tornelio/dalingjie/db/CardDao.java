/*
 * Gives access to the locally stored business cards, kept one row per card as a card_id plus a
 * JSON blob. Every read loads rows through DBOperation and turns each one into a CardContactItem
 * with mapToItem, which parses the JSON. The province, industry and role lists are built on top of
 * getContactData by collecting the distinct values of one JSON field. Writes are upserts that try
 * an update first and fall back to an insert. One instance is shared, and it keeps the Context
 * from the first getInstance call.
 */
package com.tornelio.dalingjie.db;

import android.content.ContentValues;
import android.content.Context;

import com.tornelio.dalingjie.bean.CardContactItem;
import com.tornelio.dalingjie.common.sqlite.DBOperation;
import com.tornelio.dalingjie.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardDao {

	/**
	 * The table name is taken from CreateTableSql, so these queries and the CREATE statement
	 * always name the same table.
	 */
	private static final String TABLE_NAME = CreateTableSql.TABLE_CARD;

	private static CardDao instance = null;

	private Context context = null;

	private CardDao(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new instance of CardDao and Return
	 * 
	 * @param context
	 * @return CardDao : 一个CardDao对象
	 */
	public static synchronized CardDao getInstance(Context context) {
		// Only the first caller's Context is stored; later calls with a different Context still
		// get the instance holding the first one.
		if (instance == null) {
			instance = new CardDao(context);
		}
		return instance;
	}

	/**
	 * 删除名片
	 * 
	 * @param cardId
	 *            :名片id
	 * @return boolean : 是否删除成功
	 */
	public boolean deleteCard(String cardId) {
		// True only if at least one row matched; an unknown cardId deletes nothing and gives
		// false.
		int retInt = DBOperation.getInstance(context).delete(TABLE_NAME, "card_id = ?", new String[] { cardId });
		return retInt > 0;
	}

	/**
	 * 是否存在card 
	 * @return
	 */
	public boolean isCardData() {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		// Every row is loaded just to test for presence, so the result is true whenever the table
		// has one or more rows.
		arrayList.addAll(dbOperation.selectRow("select * From " + TABLE_NAME, new String[] {}));
		return arrayList.size() > 0 ;
	}
	
	/**
	 * 获得所有联系人的省份
	 * @return
	 */
	public List<String> getContactProvinceData(){
		List<CardContactItem> listUserItem = getContactData();
		HashMap<String, String> provinceHM = new HashMap<String, String>();
		for (CardContactItem cardContactItem : listUserItem) {
			Map<String, Object> detailMap = cardContactItem.detailMap;
			// Each value is turned into a string and used as a HashMap key, so repeats collapse. A
			// card with no province adds the key "null". For example, 北京, 北京 and a missing value
			// give the two entries 北京 and "null".
			provinceHM.put(detailMap.get("province")+"", detailMap.get("province")+"");
		}
		List<String> listItem = new ArrayList<String>();
		// The result follows HashMap iteration order, which is neither sorted nor in insertion
		// order.
		Set set = provinceHM.keySet(); // 返回此映射中包含的键的 set 视图
		Iterator iter = set.iterator(); // 返回此 set 中元素的迭代器
		while (iter.hasNext()) { // 循环遍历 set 中的每个元素
			String key = (String) iter.next(); // 获取元素中的键
			listItem.add(key); // 加入列表
		}
		return listItem;
	}
	
	/**
	 * 获得所有联系人的 行业industry
	 * @return
	 */
	public List<String> getContactIndustryData(){
		List<CardContactItem> listUserItem = getContactData();
		HashMap<String, String> industryHM = new HashMap<String, String>();
		for (CardContactItem cardContactItem : listUserItem) {
			Map<String, Object> detailMap = cardContactItem.detailMap;
			// The same de-duplication as the province list, keyed on the industry field, including
			// a possible "null" entry.
			industryHM.put(detailMap.get("industry")+"", detailMap.get("industry")+"");
		}
		List<String> listItem = new ArrayList<String>();
		Set set = industryHM.keySet(); // 返回此映射中包含的键的 set 视图
		Iterator iter = set.iterator(); // 返回此 set 中元素的迭代器
		while (iter.hasNext()) { // 循环遍历 set 中的每个元素
			String key = (String) iter.next(); // 获取元素中的键
			listItem.add(key); // 加入列表
		}
		return listItem;
	}
	
	/**
	 * 获得所有联系人的 职业
	 * @return
	 */
	public List<String> getContactRoleData(){
		List<CardContactItem> listUserItem = getContactData();
		HashMap<String, String> roleHM = new HashMap<String, String>();
		for (CardContactItem cardContactItem : listUserItem) {
			Map<String, Object> detailMap = cardContactItem.detailMap;
			// The same de-duplication again, on the role field.
			roleHM.put(detailMap.get("role")+"", detailMap.get("role")+"");
		}
		List<String> listItem = new ArrayList<String>();
		Set set = roleHM.keySet(); // 返回此映射中包含的键的 set 视图
		Iterator iter = set.iterator(); // 返回此 set 中元素的迭代器
		while (iter.hasNext()) { // 循环遍历 set 中的每个元素
			String key = (String) iter.next(); // 获取元素中的键
			listItem.add(key); // 加入列表
		}
		return listItem;
	}

	/**
	 * 获得所有联系人
	 * 
	 * @return List : 联系人列表
	 */
	public List<CardContactItem> getContactData() {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		// The rows come back in whatever order the database returns them; no ORDER BY is applied.
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME, new String[] {}));
		List<CardContactItem> listItem = new ArrayList<CardContactItem>();
		Iterator<HashMap<String, Object>> it = listMap.iterator();// 迭代器
		while (it.hasNext()) {
			HashMap<String, Object> mp = it.next();
			listItem.add(mapToItem(mp));
		}
		return listItem;
	}
	
	/**
	 * 获得所有联系人 排除cardId
	 * 
	 * @return List : 联系人列表
	 */
	public List<CardContactItem> getContactDataExitCardId(String cardId) {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		// The given card is left out, for example so the user's own card is not shown among the
		// contacts.
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME+" where card_id != ?", new String[]{cardId}));
		List<CardContactItem> listItem = new ArrayList<CardContactItem>();
		Iterator<HashMap<String, Object>> it = listMap.iterator();// 迭代器
		while (it.hasNext()) {
			HashMap<String, Object> mp = it.next();
			listItem.add(mapToItem(mp));
		}
		return listItem;
	}

	/**
	 * 插入名片，已存在则更新
	 * 
	 * @param cardId
	 *            :名片id
	 * @param jsonData
	 *            :json数据
	 * @return boolean : 是否插入成功
	 */
	public boolean insertCardData(String cardId, String jsonData) {
		ContentValues content = new ContentValues();
		content.put("card_id", cardId);
		content.put("jsondata", jsonData);
		// card_id is the primary key, so inserting an existing card would conflict. The update
		// runs first, and the insert is tried only when the update returns false.
		boolean sussess = DBOperation.getInstance(context).updateTableData(TABLE_NAME, " card_id = ? ", new String[] { cardId }, content);
		if (!sussess) {
			sussess = DBOperation.getInstance(context).insertTableData(TABLE_NAME, content);
		}
		return sussess;
	}

	/**
	 * 把每一行的map转化为一个对象（CardContactItem）
	 */
	public CardContactItem mapToItem(Map<String, Object> mapp) {
		// Any field missing from the JSON becomes the string "null" because of the ""+
		// concatenation. Only name falls back to "--". detailMap keeps the whole parsed map, which
		// the province, industry and role lists read from.
		Map mapData = JsonUtil.jsonStrToMap("" + mapp.get("jsondata"));
		CardContactItem item = new CardContactItem();
		item.cardId = "" + mapp.get("card_id");
		item.nickName = mapData.get("name") == null ? "--" : "" + mapData.get("name");
		item.position = "" + mapData.get("position");
		item.address = "" + mapData.get("address");
		item.headIcon_url = ""+mapData.get("pic_url");
		item.companyName = ""+mapData.get("company");
		item.mobileStr = ""+mapData.get("mobile");//手机号码
		item.detailMap = mapData;
		return item;
	}

}
