/*
 * Inflates a single TextView into this layout, underlines its text by adding the underline paint
 * flag, and makes the whole layout clickable so a listener set on it catches taps; setText only
 * replaces the inner text.
 */
package com.tornelio.dalingjie.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelio.dalingjie.R;

/**
 * 链接样式的文字（带下划线），点击事件由整个控件接收。
 */
public class TextURLView extends LinearLayout {
	private TextView mUrlText;

	public TextURLView(Context context) {
		this(context, null);
	}

	public TextURLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_url_textview, this, true);
		mUrlText = (TextView) findViewById(R.id.tv_url_view);
		mUrlText.setPaintFlags(mUrlText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		setClickable(true);
	}

	public void setText(String text) {
		mUrlText.setText(text);
	}
}
