/*
 * Caches recommended activities in msy_recomand_activity, one row per id holding the server's JSON
 * text. insertRecommandActivityData stores or replaces a row by id, getRecommandActivityData reads
 * every row back into RecommendItem objects through mapToItem, and isCardData reports whether any
 * row exists. One lazily created instance keeps the first Context it was given for all DBOperation
 * calls.
 */
package com.tornelio.dalingjie.db;

import android.content.ContentValues;
import android.content.Context;

import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.sqlite.DBOperation;
import com.tornelio.dalingjie.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 功能：推荐活动数据库操作类 <p> 
 */
public class RecommandActivityDao {
	
	private static final String TABLE_NAME = "msy_recomand_activity";
	
	/**
	 * Created once under the synchronized getInstance; later calls ignore the Context they pass.
	 */
	private static RecommandActivityDao instance = null;
	
	private Context context = null;
	
	private RecommandActivityDao(Context context) {
		this.context = context;
	}

	public synchronized static RecommandActivityDao getInstance(Context context) {

		if (instance == null) {
			instance = new RecommandActivityDao(context);
		}
		return instance;
	}
	
	/**
	 * 表中是否有数据
	 */
	public boolean isCardData() {
		List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// Loads every row just to count them; any row at all makes the result true.
		dataList.addAll(DBOperation.getInstance(context).selectRow("select * From " + TABLE_NAME,new String[]{}));
		return dataList.size()>0?true:false;
 	}
	
	public List<RecommendItem> getRecommandActivityData() {
		List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// No filter or ordering is applied, so all cached activities are returned in selectRow's
		// order.
		dataList.addAll(DBOperation.getInstance(context).selectRow("select * From " + TABLE_NAME,new String[]{}));
		List<RecommendItem> listItem = new ArrayList<RecommendItem>();
		for (Iterator<HashMap<String, Object>> iterator = dataList.iterator(); iterator.hasNext();) {
			HashMap<String, Object> hashMap = iterator.next();
			RecommendItem item = mapToItem(hashMap);
			listItem.add(item);
		}
		return listItem;
	}
	
	/**
	 * 插入服务器返回的推荐活动数据
	 * 
	 * @param id
	 * @param jsonData
	 * @return
	 */
	public boolean insertRecommandActivityData(String id,String jsonData){

		boolean isSuccess = false;

		ContentValues contentValues = new ContentValues();
		contentValues.put("id",id);
		contentValues.put("jsondata",jsonData);
		// 修改数据库, 没有则插入
		isSuccess = DBOperation.getInstance(context).updateTableData(TABLE_NAME, " id = ? ", new String[]{id}, contentValues);
		// Falls back to inserting when the update reports false, so repeated calls with one id
		// keep a single row as long as the update succeeds.
		if(!isSuccess){
			isSuccess = DBOperation.getInstance(context).insertTableData(TABLE_NAME, contentValues);
		}
		return isSuccess;
	}	

	public RecommendItem mapToItem(Map<String, Object> mapp) {
		
		// A null jsondata or id becomes the string "null" through concatenation.
		String jsonstr = "" + mapp.get("jsondata");
		Map<String, Object> mapData = JsonUtil.jsonStrToMap(jsonstr);
		RecommendItem item = new RecommendItem();
		item.id = "" + mapp.get("id");
		item.mapData = mapData;
		return item;
		
	}
}
