/*
 * Draws a fixed-size toggle: a track drawable stretched over the whole view, plus a square knob on
 * the left or right depending on the checked state, with the pressed knob image while pressed.
 * Toggling on click comes from CompoundButton. drawableStateChanged passes the view's state to the
 * track and redraws, so pressed and checked changes both show.
 */
package com.tornelio.dalingjie.widget.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.tornelio.dalingjie.R;

/**
 * 开关按钮：点击切换选中状态（CompoundButton的行为），
 * 底板随选中状态变色，圆钮在选中时位于右侧、未选中时位于左侧。
 */
public class SwitchButton extends CompoundButton {
	private final Drawable mBottom;
	private final Drawable mBtnNormal;
	private final Drawable mBtnPressed;
	private final int mWidth;
	private final int mHeight;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBottom = getResources().getDrawable(R.drawable.icon_switch_bottom);
		mBtnNormal = getResources().getDrawable(R.drawable.icon_switch_btn_unpressed);
		mBtnPressed = getResources().getDrawable(R.drawable.icon_switch_btn_pressed);
		// Together with verifyDrawable, the callback lets the track invalidate this view when the
		// track changes itself.
		mBottom.setCallback(this);
		float density = getResources().getDisplayMetrics().density;
		// Default size of 52 x 30 dp in pixels. onMeasure passes it through resolveSize, so an
		// exact size from the parent overrides it.
		mWidth = (int) (52 * density);
		mHeight = (int) (30 * density);
		setBackgroundDrawable(null);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mBottom != null && mBottom.isStateful()) {
			mBottom.setState(getDrawableState());
		}
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || who == mBottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mBottom.setBounds(0, 0, w, h);
		mBottom.draw(canvas);
		// 圆钮：正方形，边长为高度
		Drawable btn = isPressed() ? mBtnPressed : mBtnNormal;
		// Example: a 156 x 90 view places the checked knob from left 66 to 156, and the unchecked
		// knob from 0 to 90.
		int left = isChecked() ? w - h : 0;
		btn.setBounds(left, 0, left + h, h);
		btn.draw(canvas);
	}
}
