/*
 * Serializable pair of an id and its raw data map for one recommendation entry.
 */
package com.tornelio.dalingjie.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 推荐项(圈子/活动/话题)
 */
public class RecommendItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** id */
	public String id;
	/** 原始数据 */
	public Map mapData;
}
