/*
 * Holds constants that other code reads directly, grouped in nested holder classes:
 * shared-preference key names, the labels for the ways a new relationship can be formed, and a
 * list of province names.
 */
package com.tornelio.dalingjie.constant;

public class Constants {

	public static final class PREFS {
		// my_card 整张卡
		public static final String PREFS_MY_CARD_INFO = "my_card_info";
		// cardId
		public static final String PREFS_CARD_ID = "card_id";
		/**
		 * The stored login mobile and password use separate keys from the whole-card entry above,
		 * so each can be read or cleared on its own.
		 */
		public static final String PREFS_CARD_MOBILE = "card_mobile";
		public static final String PREFS_CARD_PASSWORD = "card_password";

		/** 是否上传手机名单 */
		public static final String PREFS_IS_UPLOAD_MOBILE = "is_upload_mobile";

		/** 是否隐藏手机号码 */
		public static final String PREFS_CONCEAL_MOBILE = "is_mobile_conceal";

		/** 是否隐藏社交账号 */
		public static final String PREFS_CONCEAL_SOCIAL = "is_sns_conceal";

		/** 是否打开雷达搜索 */
		public static final String PREFS_SREACH_OPEN = "is_sreach_open";

	}

	public static final class NEWRELATION {
		public static final String[] NEW_RELATION_ARRAY = new String[] { "二维码扫描", "一对一交换", "雷达扫描", "私密群组", "圈子","活动" ,"好友推荐","分享","名字搜索"};
	}

	public static final class ALEA {

	}

	public static final class PROVINCE {
		public static String[] provinceArray = new String[] { "北京", "天津", "上海", "重庆", "河北", "河南", "云南", "辽宁", "黑龙江", "湖南", "安徽",
				"山东", "新疆", "江苏", "浙江 ", "江西", "湖北", "广西", "甘肃", "山西", "内蒙古", "陕西", "吉林", "福建", "贵州", "广东",
				"青海", "西藏", "四川", "宁夏", "海南", "台湾", "香港", "澳门" };
	}

}
