/*
 * Pulls templates, industry, competency and other reference lists from the server and rewrites the
 * local DataBaseDao cache with them. A first request is sent and its reply dropped. The second
 * reply is used only when it is non-blank and its status is "1"; then existing table data is
 * deleted and each of the four datalist arrays is saved item by item under its category name and
 * the item's id. A non-empty templates list also starts MSYService. The returned flag reflects the
 * last insert made and stays false when nothing is inserted.
 */
package com.tornelio.dalingjie.download;

import android.content.Context;
import android.content.Intent;

import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.services.MSYService;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 功能：将模板、行业和能力项等数据进行同步 <p> 
 */
public class DownLoadHronization {
	
	public static boolean downLoadHronizationData(Context mContext) {
		
		// Overwritten by every insert, so an earlier failure is hidden if the final insert
		// succeeds.
		boolean isSuccess = false;
		
		/** ---- 请求外部同步接口, 结果不使用--- */
		String qurl = "http://interface.appserver.example/Service//Card/externalRequestSync";
		NetworkUtil.getHttpContentStr(qurl);
		
		/** ---- 模版与行业能力项同步--- */
		String url = "http://interface.appserver.example/Service/EssentialData/synchronization?";
		// A blank result skips everything below and returns false without touching the tables.
		String result = NetworkUtil.getHttpContentStr(url);
		Map<String, Object> mapData = null;
		List<Map<String, Object>> reList = null;
		if(StringUtil.isNotBlank(result)){
			mapData = JsonUtil.jsonStrToMap(result);
			// A missing status yields the text "null", which fails the check below.
			String status = "" + mapData.get("status");
			if(status!=null&&status.equals("1")){
				
				/** --删除之前老的表中数据-- **/
				DataBaseDao.getInstance(mContext).deleteTableData();
				
				// datalist is itself a JSON object; mapData is reused for it, so the keys below
				// are read from that inner object.
				String listJson = "" + mapData.get("datalist");
				mapData = JsonUtil.jsonStrToMap(listJson);
				/** ---- templates dataList --- */
				String templates = "" + mapData.get("templates");
				/** ---- industry dataList --- */
				String industry = "" + mapData.get("industry");
				/** ---- competency dataList --- */
				String competency = "" + mapData.get("competency");
				
				/** ---- others dataList --- */
				String others = "" + mapData.get("others");
				
				/** --- 务必将返回的模板字符串存入数据库中--- */
				reList = JsonUtil.getJsonList(templates);
				// A null list means that category is skipped; the other categories still run.
				if (reList != null) {
					for (Iterator<Map<String, Object>> iterator = reList.iterator(); iterator.hasNext();) {
						// The cast requires each parsed element to be a HashMap.
						HashMap<String, Object> hashMap = (HashMap<String, Object>) iterator.next();
						String id = "" + hashMap.get("id");
						// The whole item is re-serialized and stored, with its id pulled out as
						// the key.
						String jSonData = JsonUtil.hashMapToJson(hashMap);
						isSuccess = DataBaseDao.getInstance(mContext).insertDataBaseData("templates",id,jSonData);
					}
					// The service starts whenever the templates list had at least one item,
					// whether or not its inserts succeeded.
					if(reList.size()>0){
						Intent intent = new Intent(mContext,MSYService.class);
						mContext.startService(intent);
					}
				}
				/** --- 务必将返回的行业字符串存入数据库中--- */
				reList = JsonUtil.getJsonList(industry);
				if (reList != null) {
					for (Iterator<Map<String, Object>> iterator = reList.iterator(); iterator.hasNext();) {
						HashMap<String, Object> hashMap = (HashMap<String, Object>) iterator.next();
						String id = "" + hashMap.get("id");
						String jSonData = JsonUtil.hashMapToJson(hashMap);
						isSuccess = DataBaseDao.getInstance(mContext).insertDataBaseData("industry",id,jSonData);
					}
				}
				/** --- 务必将返回的能力项字符串存入数据库中--- */
				reList = JsonUtil.getJsonList(competency);
				if (reList != null) {
					for (Iterator<Map<String, Object>> iterator = reList.iterator(); iterator.hasNext();) {
						HashMap<String, Object> hashMap = (HashMap<String, Object>) iterator.next();
						String id = "" + hashMap.get("id");
						String jSonData = JsonUtil.hashMapToJson(hashMap);
						isSuccess = DataBaseDao.getInstance(mContext).insertDataBaseData("competency",id,jSonData);
					}
				}
				
				/** --- 务必将返回的其他数据字符串存入数据库中--- */
				reList = JsonUtil.getJsonList(others);
				if (reList != null) {
					for (Iterator<Map<String, Object>> iterator = reList.iterator(); iterator.hasNext();) {
						HashMap<String, Object> hashMap = (HashMap<String, Object>) iterator.next();
						String id = "" + hashMap.get("id");
						String jSonData = JsonUtil.hashMapToJson(hashMap);
						isSuccess = DataBaseDao.getInstance(mContext).insertDataBaseData("others",id,jSonData);
					}
				}
			}
		}
		// Example: two templates and all other lists empty give the result of the second template
		// insert.
		return isSuccess;
	}
}
