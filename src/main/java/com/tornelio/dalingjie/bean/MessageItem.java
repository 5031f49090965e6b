/*
 * Plain serializable holder for one message: the display fields bound by the message adapter, plus
 * the raw source map.
 */
package com.tornelio.dalingjie.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 消息项
 */
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String msgId;
	public String msgTitle;
	public String msgContent;
	public String msgUpdateTime;
	public String msgHeadIcon;
	/** 原始数据 */
	public Map mapData;
}
