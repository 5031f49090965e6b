package com.tornelio.dalingjie.util;

import android.content.Context;

/**
 * dp 与 px 转换
 */
public class DisplayUtil {

	/** dp -> px(尺寸，四舍五入) */
	public static int dipToPixelSize(float dip, Context context) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** dp -> px(偏移，截断) */
	public static int dipToPixelOffset(float dip, Context context) {
		return (int) (dip * context.getResources().getDisplayMetrics().density);
	}
}
