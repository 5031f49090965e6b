/*
 * A two-child ViewGroup with the menu underneath and the content on top; opening the menu shifts
 * the content sideways with translationX. All motion goes through updateOffset, which stores
 * mOffset, moves the content, shifts the menu by the scroll scale, sets menu visibility and
 * redraws. smoothTo animates toward a target through updateOffset, and dragging calls it directly.
 * mMenuShowing is the intended state, set at once by showMenu and showContent, while mOffset is
 * the current position. startTouch first decides whether a press belongs to the menu; a drag
 * starts only after a horizontal move in an allowed direction.
 */
package com.tornelio.dalingjie.common.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * 侧滑菜单：菜单（behind）在下，内容（above）在上。
 * 显示菜单时内容向一侧滑开，露出菜单，内容只留下behindOffset宽的一条；
 * 点击留下的内容或把它拖回即关闭菜单。关闭菜单时回调OnCloseListener。
 */
public class SlidingMenu extends ViewGroup {
	/** attachToActivity：把Activity的内容放入侧滑菜单 */
	public static final int SLIDING_CONTENT = 1;
	/** 菜单位置 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** 关闭状态下从边缘拖动打开 / 从任意位置拖动打开 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int ANIMATION_TIME = 250;
	/** 边缘拖动的宽度（dp） */
	private static final int MARGIN_DP = 48;

	/**
	 * 菜单关闭的监听
	 */
	public interface OnCloseListener {
		void onClose();
	}

	private View mBehind;
	private View mAbove;
	private OnCloseListener mCloseListener;

	/**
	 * Only RIGHT is tested anywhere; any other value behaves as LEFT.
	 */
	private int mMode = LEFT;
	private int mBehindOffset = 0;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private boolean mFadeEnabled = false;
	private float mFadeDegree = 0;
	/**
	 * 0 keeps the menu still; 1 makes it start a full menu width away and travel in step with the
	 * content.
	 */
	private float mBehindScrollScale = 0;

	private boolean mMenuShowing = false;
	/** 内容当前的水平位移 */
	private float mOffset = 0;
	/**
	 * Non-null only while a slide runs; onLayout leaves the offset alone then.
	 */
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	/**
	 * The offset when the drag began; the dragged position is this plus the finger travel since
	 * mDownX.
	 */
	private float mStartOffset;
	/**
	 * mTracking means this gesture belongs to the menu; mDragging means it has passed the slop and
	 * now moves the content.
	 */
	private boolean mTracking = false;
	private boolean mDragging = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48 dp in pixels, e.g. 144 px at density 3.0.
		mMarginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		// Layout is redone because the menu's horizontal position depends on the mode.
		mMode = mode;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	/** 菜单显示时内容留在屏幕上的宽度 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** 左侧菜单时内容左边的阴影 */
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** 右侧菜单时内容右边的阴影 */
	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/** 菜单随内容移动的比例（0：菜单不动） */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	/**
	 * 把Activity的内容放入侧滑菜单，侧滑菜单占据Activity的内容区
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Takes the activity's first content child, puts this view in its place filling the
		// content area, and makes the old content the top child; it must run after setContentView
		// so that child exists.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContent(content);
	}

	private void setContent(View content) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = content;
		// Added last, so the content draws above the menu.
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置菜单布局（放在内容下面）
	 */
	public void setMenu(int layoutResId) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		// Index 0 keeps the menu below the content; updateOffset then applies the current position
		// to the new menu.
		addView(mBehind, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateOffset(mOffset);
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** 显示菜单 */
	public void showMenu() {
		// Set before the slide, so isMenuShowing is already true while the animation runs.
		mMenuShowing = true;
		smoothTo(getOpenOffset());
	}

	/** 显示内容（关闭菜单） */
	public void showContent() {
		// The close listener fires only on a change from showing to closed, before the slide
		// starts.
		boolean wasShowing = mMenuShowing;
		mMenuShowing = false;
		if (wasShowing && mCloseListener != null) {
			mCloseListener.onClose();
		}
		smoothTo(0);
	}

	private int getMenuWidth() {
		// Example: width 1080 and behind offset 200 give an 880 px menu; a negative result is
		// clamped to 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** 菜单完全显示时内容的位移：右侧菜单向左移，左侧菜单向右移 */
	private float getOpenOffset() {
		// Example: a RIGHT menu 880 px wide moves the content to -880.
		return mMode == RIGHT ? -getMenuWidth() : getMenuWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 0 as default, the size comes from the spec for EXACTLY and AT_MOST and is 0 only
		// when unspecified.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mBehind != null) {
			// The menu gets only the menu width, so it never lies under the strip of content that
			// stays visible.
			mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
					heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mAbove != null) {
			mAbove.layout(0, 0, width, height);
		}
		if (mBehind != null) {
			// 右侧菜单靠右，左侧菜单靠左
			int left = mMode == RIGHT ? mBehindOffset : 0;
			// A RIGHT menu starts at mBehindOffset, e.g. 200 in a 1080 px view, and ends at the
			// right edge.
			mBehind.layout(left, 0, left + mBehind.getMeasuredWidth(), height);
		}
		// 尺寸变化后保持当前的显示状态
		if (mAnimator == null && !mDragging) {
			// Skipped during a slide or drag, where it would snap the content; otherwise a size
			// change re-derives the open offset so an open menu stays fully open.
			updateOffset(mMenuShowing ? getOpenOffset() : 0);
		}
	}

	/**
	 * 移动内容，并按比例移动菜单、刷新阴影和渐变
	 */
	private void updateOffset(float offset) {
		mOffset = offset;
		if (mAbove != null) {
			mAbove.setTranslationX(offset);
		}
		if (mBehind != null) {
			int menuWidth = getMenuWidth();
			// closed runs from 1 at offset 0 to 0 when fully open; e.g. offset 440 of 880 gives
			// 0.5, and with scale 0.25 the menu sits 110 px off.
			float closed = menuWidth == 0 ? 1 : 1 - Math.abs(offset) / menuWidth;
			float behindX = menuWidth * mBehindScrollScale * closed;
			mBehind.setTranslationX(mMode == RIGHT ? behindX : -behindX);
			// 完全关闭时隐藏菜单
			mBehind.setVisibility(offset == 0 && !mMenuShowing ? View.INVISIBLE : View.VISIBLE);
		}
		invalidate();
	}

	private void smoothTo(final float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Before attachment or layout no animation can run, so the target is applied at once.
		if (getWindowToken() == null || getWidth() == 0) {
			updateOffset(target);
			return;
		}
		// Starting from the current mOffset lets an interrupted slide continue from where it
		// stopped.
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				updateOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// cancel() also calls onAnimationEnd; the flag stops a replaced animation from
			// clearing mAnimator or snapping to its old target.
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					mAnimator = null;
					updateOffset(target);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		int menuWidth = getMenuWidth();
		if (child == mBehind && mFadeEnabled && menuWidth > 0) {
			// 菜单未完全打开时覆盖一层渐变的黑色
			float closed = 1 - Math.abs(mOffset) / menuWidth;
			// Example: fade degree 0.5 at offset 0 gives alpha 127; fully open gives 0, so nothing
			// is drawn.
			int alpha = (int) (mFadeDegree * 255 * closed);
			if (alpha > 0) {
				canvas.save();
				canvas.clipRect(mBehind.getLeft(), 0, mBehind.getRight(), getHeight());
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.restore();
			}
		}
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAbove == null || mShadowWidth <= 0 || mOffset == 0) {
			return;
		}
		// 内容边上的阴影
		int aboveLeft = (int) mOffset;
		// The content spans the full width, so its edges are mOffset and mOffset plus width; the
		// shadow is drawn just outside the edge that faces the menu.
		int aboveRight = aboveLeft + getWidth();
		if (mMode == RIGHT && mSecondaryShadowDrawable != null) {
			mSecondaryShadowDrawable.setBounds(aboveRight, 0, aboveRight + mShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		} else if (mMode != RIGHT && mShadowDrawable != null) {
			mShadowDrawable.setBounds(aboveLeft - mShadowWidth, 0, aboveLeft, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * 按下点是否由侧滑菜单处理：菜单显示时为留下的内容条，关闭时为可拖动打开的区域
	 */
	private boolean isTouchForMenu(float x) {
		if (mMenuShowing) {
			float aboveLeft = mOffset;
			// Example: a LEFT menu open at 880 on a 1080 px view claims x from 880 to 1960;
			// presses on the menu itself go to its children.
			return x >= aboveLeft && x <= aboveLeft + getWidth();
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			// Example: RIGHT mode on a 1080 px view with a 144 px margin accepts x of 936 or more.
			return mMode == RIGHT ? x >= getWidth() - mMarginWidth : x <= mMarginWidth;
		}
		// Any other touch mode value never starts tracking.
		return false;
	}

	/** 是否朝可以移动的方向拖动 */
	private boolean isDragDirection(float dx) {
		if (mMenuShowing) {
			// When showing, both directions are accepted; onTouchEvent clamps the resulting
			// offset.
			return true;
		}
		return mMode == RIGHT ? dx < 0 : dx > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Intercepting the down only while the menu shows lets a press in the closed state
			// reach children first; a drag is taken over later through ACTION_MOVE.
			startTouch(ev);
			// 菜单显示时，点到内容条由侧滑菜单处理（点击关闭）
			return mTracking && mMenuShowing;
		case MotionEvent.ACTION_MOVE:
			// Returning true once dragging starts sends the child ACTION_CANCEL and routes the
			// rest of the gesture to onTouchEvent.
			return checkDragStart(ev);
		default:
			// Up, cancel and other actions end tracking.
			mTracking = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down; returning mTracking claims the gesture only
			// for presses the menu owns.
			startTouch(ev);
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			// When the down came here directly, the slop check runs here instead of in
			// onInterceptTouchEvent.
			checkDragStart(ev);
			if (mDragging) {
				float offset = mStartOffset + ev.getX() - mDownX;
				float open = getOpenOffset();
				// Clamped between 0 and the open offset on the menu's side; e.g. for LEFT with
				// open 880, -30 becomes 0 and 1000 becomes 880.
				offset = open < 0 ? Math.max(open, Math.min(0, offset)) : Math.min(open, Math.max(0, offset));
				if (mAnimator != null) {
					mAnimator.cancel();
					mAnimator = null;
				}
				updateOffset(offset);
				if (mBehind != null) {
					// updateOffset hides the menu at offset 0 while it is not showing, so it is
					// forced visible for the rest of the drag.
					mBehind.setVisibility(View.VISIBLE);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTracking) {
				return false;
			}
			boolean dragged = mDragging;
			mTracking = false;
			mDragging = false;
			if (dragged) {
				// 拖过一半则打开，否则关闭
				if (Math.abs(mOffset) > getMenuWidth() / 2f) {
					// Example: with an 880 px menu, release past 440 opens it, and 440 or less
					// closes it.
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// A tap on the content strip without dragging closes the menu; a cancelled gesture
				// leaves it open.
				showContent();
			}
			return true;
		default:
			// Other actions, such as extra pointers, are consumed only while tracking.
			return mTracking;
		}
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = mOffset;
		mDragging = false;
		// Ownership is decided from the down position alone, so a gesture that starts outside the
		// area is never tracked.
		mTracking = isTouchForMenu(mDownX);
	}

	private boolean checkDragStart(MotionEvent ev) {
		if (!mTracking || mDragging) {
			return mDragging;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A drag needs horizontal travel beyond the touch slop, more horizontal than vertical
		// travel, and a permitted direction; e.g. with slop 24, dx 30 and dy 10 toward the opening
		// side start it.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && isDragDirection(dx)) {
			mDragging = true;
			mStartOffset = mOffset;
			// Re-basing the start point when the drag begins keeps the content from jumping by the
			// slop distance.
			mDownX = ev.getX();
		}
		return mDragging;
	}
}
