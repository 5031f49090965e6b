// 代替友盟统计 SDK（com.umeng.analytics）的 MobclickAgent：只有 reportError，把错误写进 Android 日志。
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** 报告捕获到的异常 */
	public static void reportError(Context context, Throwable error) {
		Log.e(TAG, "reportError from " + context.getClass().getName(), error);
	}
}
