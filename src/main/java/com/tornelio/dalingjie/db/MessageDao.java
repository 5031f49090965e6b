/*
 * Stores messages, each tagged with a msg_type, in the message table, with the payload kept as
 * JSON. Messages are inserted, listed and deleted one type at a time. Listing maps each row
 * through mapToItem, which parses the JSON into a MessageItem. One instance is shared, and it
 * keeps the Context from the first getInstance call.
 */
package com.tornelio.dalingjie.db;

import android.content.ContentValues;
import android.content.Context;

import com.tornelio.dalingjie.bean.MessageItem;
import com.tornelio.dalingjie.common.sqlite.DBOperation;
import com.tornelio.dalingjie.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 不同分类的消息存储
public class MessageDao {

	private static final String TABLE_NAME = CreateTableSql.TABLE_MESSAGE;

	private static MessageDao instance = null;

	private Context context = null;

	private MessageDao(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new instance of MessageDao and Return
	 * 
	 * @param context
	 * @return MessageDao : 一个MessageDao对象
	 */
	public static synchronized MessageDao getInstance(Context context) {
		if (instance == null) {
			instance = new MessageDao(context);
		}
		return instance;
	}

	/**
	 * 删除某一类型的消息
	 * 
	 * @param msgType
	 *            :消息类型
	 * @return boolean : 是否删除成功
	 */
	public boolean deleteMessageData(String msgType) {
		DBOperation dbOperation = DBOperation.getInstance(context);
		// Removes every message of the given type; false if none existed.
		int retInt = dbOperation.delete(TABLE_NAME, "msg_type = ?", new String[] { msgType });
		return retInt > 0;
	}

	/**
	 * 获取某一类型的消息列表
	 * 
	 * @return List
	 */
	public List<MessageItem> getMessageList(String msgType) {
		DBOperation dbOperation = DBOperation.getInstance(context);
		ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		// The list keeps the order the database returns, with no ORDER BY.
		listMap.addAll(dbOperation.selectRow("select * From " + TABLE_NAME + " where msg_type = ?", new String[] {msgType}));
		List<MessageItem> listItem = new ArrayList<MessageItem>();
		Iterator<HashMap<String, Object>> it = listMap.iterator();// 迭代器
		while (it.hasNext()) {
			HashMap<String, Object> mp = it.next();
			listItem.add(mapToItem(mp));
		}
		return listItem;
	}

	/**
	 * 插入消息
	 * 
	 * @param msgId
	 *            :消息id
	 * @param msgType
	 *            :消息类型
	 * @param jsonData
	 *            :json数据
	 * @return boolean : 是否插入成功
	 */
	public boolean insertMessageData(String msgId, String msgType, String jsonData) {
		ContentValues content = new ContentValues();
		content.put("id", msgId);
		content.put("msg_type", msgType);
		content.put("jsondata", jsonData);
		// This is a plain insert and the table's id has no uniqueness, so storing the same msgId
		// twice gives two rows, and both are returned by getMessageList.
		return DBOperation.getInstance(context).insertTableData(TABLE_NAME, content);
	}

	/**
	 * 把每一行的map转化为一个对象（MessageItem）
	 */
	public MessageItem mapToItem(Map<String, Object> mapp) {
		// This version also fills time and pic_url and keeps the full parsed map; any missing
		// field becomes "null".
		Map mapData = JsonUtil.jsonStrToMap(""+mapp.get("jsondata"));
		MessageItem item = new MessageItem();
		item.msgId = "" + mapp.get("id");
		item.msgContent = "" + mapData.get("content");
		item.msgTitle = "" + mapData.get("name");
		item.msgUpdateTime= "" + mapData.get("time");
		item.msgHeadIcon= ""+mapData.get("pic_url");
		item.mapData = mapData;
		return item;
	}
}
