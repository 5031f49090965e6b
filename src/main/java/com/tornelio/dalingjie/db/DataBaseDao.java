/*
 * Reads and writes the base-data table, whose rows are tagged with a category such as industry,
 * competency or templates and carry a JSON payload. The category getters return raw row maps. The
 * template lookups parse each templates row and match its name against the given id with a side
 * suffix. getDataBaseList and mapToItem turn rows into MessageItem objects, and insertDataBaseData
 * upserts on the category and id pair. One instance is shared, and it keeps the Context from the
 * first getInstance call.
 */
package com.tornelio.dalingjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.tornelio.dalingjie.bean.MessageItem;
import com.tornelio.dalingjie.common.sqlite.DBOperation;
import com.tornelio.dalingjie.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataBaseDao {

	private static final String TABLE_NAME = CreateTableSql.TABLE_DATABASE;

	private static DataBaseDao instance = null;

	private Context context = null;

	private DataBaseDao(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new instance of DataBaseDao and Return
	 * 
	 * @param context
	 * @return DataBaseDao : 一个DataBaseDao对象
	 */
	public static synchronized DataBaseDao getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseDao(context);
		}
		return instance;
	}

	/**
	 * 删除表里面的数据
	 * 
	 * @return boolean : 是否删除成功
	 */
	public boolean deleteTableData() {
		// A null where clause and null arguments clear every row of the table.
		return DBOperation.getInstance(context).deleteTableData(TABLE_NAME, null, null);
	}

	/**
	 * 获取表中的数据条数
	 * 
	 * @return int
	 */
	public int getDataSize() {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		// The row count is found by loading every row and taking the list size.
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME, new String[] {}));
		return listMap.size();
	}

	/**
	 * 获取行业信息
	 * 
	 * @return ArrayList
	 */
	public ArrayList<HashMap<String, Object>> getIndustryData() {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		// The rows are returned unparsed, and the jsondata column is still a JSON string.
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME + " where category = ?", new String[] { "industry" }));
		return listMap;
	}

	/**
	 * 获取擅长信息
	 * 
	 * @return ArrayList
	 */
	public ArrayList<HashMap<String, Object>> getCompetencyData() {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME + " where category = ?", new String[] { "competency" }));
		return listMap;
	}

	/**
	 * 获取模版信息
	 * 
	 * @return ArrayList
	 */
	public ArrayList<HashMap<String, Object>> getTemplateData() {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME + " where category = ?", new String[] { "templates" }));
		return listMap;
	}

	/**
	 * 获取模版信息 对应url
	 * 
	 * @return String : 模版图片url，没有则为null
	 */
	public String getTemplateImageUrlData(String id) {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		// Each template row is parsed in turn until the first match. With no match the method
		// returns null. A match that has no template_img returns the string "null".
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME + " where category = ?", new String[] { "templates" }));
		Iterator<HashMap<String, Object>> it = listMap.iterator();// 迭代器
		String templateImgurl = null;
		while (it.hasNext()) {
			HashMap<String, Object> mp = it.next();
			Map mapData = JsonUtil.jsonStrToMap("" + mp.get("jsondata"));
			String templateName = "" + mapData.get("name");
			// Front side is the exact name id + "_1"; for example, id "3" matches "3_1".
			if (templateName.equals(id + "_1")) {
				templateImgurl = "" + mapData.get("template_img");
				break;
			}
		}
		return templateImgurl;
	}

	/**
	 * 获取反面模版信息 对应url
	 * 
	 * @return String : 模版图片url，没有则为null
	 */
	public String getReverseSideTemplateImageUrlData(String id) {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME + " where category = ?", new String[] { "templates" }));
		Iterator<HashMap<String, Object>> it = listMap.iterator();// 迭代器
		String templateImgurl = null;
		while (it.hasNext()) {
			HashMap<String, Object> mp = it.next();
			Map mapData = JsonUtil.jsonStrToMap("" + mp.get("jsondata"));
			String templateName = "" + mapData.get("name");
			// The back side uses the suffix "_2"; for example, id "3" matches the name "3_2".
			if (templateName.equals(id + "_2")) {
				templateImgurl = "" + mapData.get("template_img");
				break;
			}
		}
		return templateImgurl;
	}

	/**
	 * 获取表中所有数据
	 * 
	 * @return List
	 */
	public List<MessageItem> getDataBaseList() {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		// Rows of every category are mapped, not just one.
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME, new String[] {}));
		List<MessageItem> listItem = new ArrayList<MessageItem>();
		Iterator<HashMap<String, Object>> it = listMap.iterator();// 迭代器
		while (it.hasNext()) {
			HashMap<String, Object> mp = it.next();
			listItem.add(mapToItem(mp));
		}
		return listItem;
	}

	/**
	 * 插入数据，已存在则更新
	 * 
	 * @param category
	 *            :类别
	 * @param id
	 *            :id
	 * @param jsonData
	 *            :json数据
	 * @return boolean : 是否插入成功
	 */
	public boolean insertDataBaseData(String category, String id, String jsonData) {
		ContentValues content = new ContentValues();
		content.put("category", category);
		content.put("id", id);
		content.put("jsondata", jsonData);
		// The category and id pair identifies a row. The insert is attempted only when the update
		// returns false.
		boolean sussess = DBOperation.getInstance(context).updateTableData(TABLE_NAME, "category= ? and id = ? ", new String[] { category, id }, content);
		if (!sussess) {
			sussess = DBOperation.getInstance(context).insertTableData(TABLE_NAME, content);
			// The result is logged in the tag, with an empty message.
			Log.e("DataBaseDao ==" + sussess, "");
		}
		return sussess;
	}

	/**
	 * 把每一行的map转化为一个对象（MessageItem）
	 */
	public MessageItem mapToItem(Map<String, Object> mapp) {
		// Only id, content and name are filled; a missing field becomes "null".
		Map mapData = JsonUtil.jsonStrToMap("" + mapp.get("jsondata"));
		MessageItem item = new MessageItem();
		item.msgId = "" + mapp.get("id");
		item.msgContent = "" + mapData.get("content");
		item.msgTitle = "" + mapData.get("name");
		return item;
	}

}
