/*
 * Callback a list row uses to report agree or exchange taps.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.widget.TextView;

/**
 * 列表中按钮点击的回调
 */
public interface OnClickActionImpl { 
	void onClick(boolean isAgree, TextView textViewStatus, String targetCardId);
}
