/*
 * Holds app-wide constants: server endpoints built from one host address, storage paths, a page
 * size, version values, and four parallel arrays that define the bottom tabs. Most values are
 * final, but the update path, version fields, tab arrays and debug flag are plain static fields.
 */
package com.tornelio.dalingjie;

import android.os.Environment;

import com.tornelio.dalingjie.activity.cardholder.CardHolderActivity;
import com.tornelio.dalingjie.activity.mycard.MyCardActivity;
import com.tornelio.dalingjie.activity.mycoterie.CardCoterieActivity;

public class Configuration {
	public static final String HOST_URL = "http://interface.cardapp.example/";
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalingjie/";
	public static final String APPLICATION_PRIVATE_DIR = "/data/data/com.tornelio.dalingjie/databases/";
	public static final String PREFS_NAME = null;
	public static final int PAGE_NUM = 20;
	/**
	 * Service endpoints are built by appending a relative path to this, giving HOST_URL followed
	 * by "Service/".
	 */
	public static final String SERVER_URL = HOST_URL + "Service/";

	/**
	 * A relative path; checkVersion appends it to HOST_URL, not SERVER_URL.
	 */
	public static String PROCEDURE_UPDATE_URL = "Service/Version/check";
	public static String versionName = "1.0.3";
	public static int versionCode = 0;
	public static final String DB_VERSION = "1";

	/**
	 * Index i of these four arrays gives one tab's label, activity class, unselected icon and
	 * selected icon, so they must stay the same length and order; MainActivity uses that index as
	 * the tab id.
	 */
	public static String[] mTextViewArray = { "我的名片", "名片夹", "圈子" };
	public static Class[] mClassViewArray = { MyCardActivity.class, CardHolderActivity.class, CardCoterieActivity.class };
	public static int[] mImageViewArray = { R.drawable.card_tab_mycard_unselect, R.drawable.card_tab_card_holder_unselect,
			R.drawable.card_tab_coterie_unselect };
	public static int[] mSelectImageViewArray = { R.drawable.card_tab_mycard_select, R.drawable.card_tab_card_holder_select,
			R.drawable.card_tab_coterie_select };
	public static boolean isDebug = false;

}
