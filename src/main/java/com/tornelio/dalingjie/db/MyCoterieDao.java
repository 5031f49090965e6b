/*
 * Caches the user's coteries in the msy_my_coterie table. Each row is keyed by id plus
 * coterie_type and holds the server's JSON text. insertgetCoterieData writes a row as an
 * update-or-insert, getCoterieData reads one coterie_type back into RecommendItem objects through
 * mapToItem, and deleteJoinCoterie removes only joined rows. A single instance, created on the
 * first getInstance call, holds the Context that every DBOperation call uses.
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
 * 功能：我的圈子数据库操作类 <p> 
 */
public class MyCoterieDao {
	
	private static final String TABLE_NAME = "msy_my_coterie";
	
	/**
	 * Shared across callers; later getInstance calls return it and ignore their own Context
	 * argument.
	 */
	private static MyCoterieDao instance = null;
	
	private Context context = null;
	
	private MyCoterieDao(Context context) {
		this.context = context;
	}

	public synchronized static MyCoterieDao getInstance(Context context) {

		if (instance == null) {
			instance = new MyCoterieDao(context);
		}
		return instance;
	}
	
	/**
	 * 删除加入的圈子 (coterie_type 为 2)
	 */
	public boolean deleteJoinCoterie(String coterieId) {
		// Returns true only when at least one row matched; an id with no type 2 row gives false.
		return DBOperation.getInstance(context).delete(TABLE_NAME, "coterie_type = ? and id = ?", new String[]{"2",coterieId})>0?true:false;
	}
	
	/**
	 * 
	 * 
	 * @param coterie_type 1:是自己创建的圈子数据     2:加入的圈子数据
	 * @return
	 */
	public List<RecommendItem> getCoterieData(String coterie_type) {
		List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// Rows come back in the order selectRow returns them; if no rows match, the result is an
		// empty list, not null.
		dataList.addAll(DBOperation.getInstance(context).selectRow("select * From " + TABLE_NAME + " where coterie_type = ?",new String[]{coterie_type}));
		List<RecommendItem> listItem = new ArrayList<RecommendItem>();
		for (Iterator<HashMap<String, Object>> iterator = dataList.iterator(); iterator.hasNext();) {
			HashMap<String, Object> hashMap = iterator.next();
			RecommendItem item = mapToItem(hashMap);
			listItem.add(item);
		}
		return listItem;
	}
	
	/**
	 * 插入数据服务器返回改圈子的信息数据
	 * 
	 * @param id
	 * @param coterie_type (1:是自己创建的圈子数据     2:加入的圈子数据)
	 * @param jsonData
	 * @return
	 */
	public boolean insertgetCoterieData(String id,String coterie_type,String jsonData){

		boolean isSuccess = false;

		ContentValues contentValues = new ContentValues();
		contentValues.put("id",id);
		contentValues.put("coterie_type",coterie_type);
		contentValues.put("jsondata",jsonData);
		// 修改数据库, 没有则插入
		isSuccess = DBOperation.getInstance(context).updateTableData(TABLE_NAME, " id = ? and coterie_type = ? ", new String[]{id,coterie_type}, contentValues);
		// The insert runs whenever the update reports false, and the key includes coterie_type, so
		// the same id can be stored once per coterie_type.
		if(!isSuccess){
			isSuccess = DBOperation.getInstance(context).insertTableData(TABLE_NAME, contentValues);
		}
		return isSuccess;
	}	

	public RecommendItem mapToItem(Map<String, Object> mapp) {
		
		// Concatenation turns a missing jsondata value into the text "null" rather than throwing,
		// and the same holds for id below.
		String jsonstr = "" + mapp.get("jsondata");
		Map<String, Object> mapData = JsonUtil.jsonStrToMap(jsonstr);
		RecommendItem item = new RecommendItem();
		item.id = "" + mapp.get("id");
		item.mapData = mapData;
		return item;
		
	}
}
