/*
 * Holds one contact from the card holder as public fields plus a raw detail map, with a sort
 * letter kept behind a getter and setter; being Serializable, it can be passed whole, for example
 * as an Intent extra.
 */
package com.tornelio.dalingjie.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 名片夹联系人
 */
public class CardContactItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cardId;
	public String nickName;
	public String position;
	public String companyName;
	public String address;
	public String headIcon_url;
	public String mobileStr;
	/** 名片详细数据 */
	public Map detailMap;
	/** 拼音首字母 */
	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
