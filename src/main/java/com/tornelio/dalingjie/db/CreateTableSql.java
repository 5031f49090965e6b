/*
 * Defines the table names and their CREATE TABLE IF NOT EXISTS statements. load() fills a shared
 * static map from table name to statement for whoever creates the schema. Every table keeps its
 * payload in a jsondata text column, next to one or more key columns.
 */
package com.tornelio.dalingjie.db;

import java.util.HashMap;

public class CreateTableSql {
	public final static String TAG = "DieboldDBProperty";
	/** 主键 */
	public final static String CLIENT_PRIMARY_KEY = " mobile_sql_id INTEGER PRIMARY KEY autoincrement, ";

	/** 表 */
	public final static String TABLE_DATABASE = "msy_data_base";
	public final static String TABLE_MESSAGE = "msy_message";
	/** 热门话题 */
	public final static String TABLE_RECOMMAND_TOPIC = "msy_recomand_topic";
	/** 热门活动 */
	public final static String TABLE_RECOMMAND_ACTIVITY = "msy_recomand_activity";
	/** 热门圈子 */
	public final static String TABLE_RECOMMAND_COTERIE = "msy_recomand_coterie";
	/** 我的圈子 */
	public final static String TABLE_MY_COTERIE = "msy_my_coterie";
	/** 名片夹 */
	public final static String TABLE_CARD = "msy_card";

	/**
	 * The map is shared and static. load() writes into it on every call, but the same keys get the
	 * same values, so repeated calls leave it unchanged.
	 */
	static HashMap<String, String> tableMap = new HashMap<String, String>();

	/** 创建表 */
	private final static String TABLE_DATABASE_SQL = "CREATE TABLE if not exists " + TABLE_DATABASE + " (category text null, id text null,jsondata text null)";

	/** 新消息 */
	private final static String TABLE_MESSAGE_SQL = "CREATE TABLE if not exists " + TABLE_MESSAGE + " (id text not null,msg_type text,jsondata text null)";
	/** 热门话题 */
	private final static String TABLE_RECOMMAND_TOPIC_SQL = "CREATE TABLE if not exists " + TABLE_RECOMMAND_TOPIC + " (id text PRIMARY KEY  not null,jsondata text null)";
	/** 热门活动 */
	private final static String TABLE_RECOMMAND_ACTIVITY_SQL = "CREATE TABLE if not exists " + TABLE_RECOMMAND_ACTIVITY + " (id text PRIMARY KEY  not null,jsondata text null)";
	/** 热门圈子 */
	private final static String TABLE_RECOMMAND_COTERIE_SQL = "CREATE TABLE if not exists " + TABLE_RECOMMAND_COTERIE + " (id text PRIMARY KEY  not null,jsondata text null)";
	/** 我的圈子 */
	private final static String TABLE_MY_COTERIE_SQL = "CREATE TABLE if not exists " + TABLE_MY_COTERIE + " (id text   not null,coterie_type text,jsondata text null)";
	/** 名片 */
	private final static String TABLE_CARD_SQL = "CREATE TABLE if not exists " + TABLE_CARD + " (card_id text PRIMARY KEY  not null,jsondata text null)";

	/**
	 * 获取数据库中的表结构
	 * 
	 * @return HashMap
	 */
	public static HashMap<String, String> load() {
		tableMap.put(TABLE_CARD, TABLE_CARD_SQL);
		tableMap.put(TABLE_DATABASE, TABLE_DATABASE_SQL);
		tableMap.put(TABLE_MESSAGE, TABLE_MESSAGE_SQL);
		tableMap.put(TABLE_RECOMMAND_TOPIC, TABLE_RECOMMAND_TOPIC_SQL);
		tableMap.put(TABLE_RECOMMAND_ACTIVITY, TABLE_RECOMMAND_ACTIVITY_SQL);
		tableMap.put(TABLE_RECOMMAND_COTERIE, TABLE_RECOMMAND_COTERIE_SQL);
		tableMap.put(TABLE_MY_COTERIE, TABLE_MY_COTERIE_SQL);
		// TABLE_CARD was already put first; this put only overwrites it with the same SQL, and the
		// map ends with seven entries.
		tableMap.put(TABLE_CARD, TABLE_CARD_SQL);
		return tableMap;
	}

}
