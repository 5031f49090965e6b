package com.tornelio.dalingjie.widget.sortlistview;

import java.util.Comparator;

import com.tornelio.dalingjie.bean.CardContactItem;

/**
 * 按首字母（sortLetters）排序，“#”排在最后。
 */
public class PinyinComparator implements Comparator<CardContactItem> {

	@Override
	public int compare(CardContactItem o1, CardContactItem o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		if (other1 || other2) {
			return (other1 ? 1 : 0) - (other2 ? 1 : 0);
		}
		return l1.compareTo(l2);
	}
}
