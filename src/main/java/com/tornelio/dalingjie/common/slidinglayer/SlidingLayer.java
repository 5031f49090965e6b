/*
 * A FrameLayout overlay that slides in from the right by animating translationX from its width to
 * 0, and slides back out to its width before hiding. mOpened flips at once when open or close is
 * called. onSlideEnd reads it to choose the completion callback and to decide whether to hide and
 * reset the layer. While open, the layer consumes touches that reach it. Before layout the width
 * is 0, so both calls jump straight to the end state.
 */
package com.tornelio.dalingjie.common.slidinglayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 从右侧滑入的浮层。关闭时移出右边界并隐藏，打开时滑回原位。
 * 打开/关闭开始时回调onOpen/onClose，到位后回调onOpened/onClosed。
 */
public class SlidingLayer extends FrameLayout {
	private static final int ANIMATION_TIME = 300;

	/**
	 * 浮层打开关闭的监听
	 */
	public interface OnInteractListener {
		void onOpen();

		void onClose();

		void onOpened();

		void onClosed();
	}

	private OnInteractListener mListener;
	private boolean mOpened = false;
	private ObjectAnimator mAnimator;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始为关闭状态
		setVisibility(View.INVISIBLE);
	}

	public void setOnInteractListener(OnInteractListener listener) {
		mListener = listener;
	}

	public boolean isOpened() {
		return mOpened;
	}

	/**
	 * 打开浮层
	 *
	 * @param smoothAnim 是否滑动打开
	 */
	public void openLayer(boolean smoothAnim) {
		// Repeat calls are ignored, so listeners see at most one onOpen for each open.
		if (mOpened) {
			return;
		}
		mOpened = true;
		setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onOpen();
		}
		if (smoothAnim && getWidth() > 0) {
			// With no slide running, the layer starts just off the right edge; if a close slide is
			// under way, the open reverses from where it is, e.g. from translationX 120 of 300
			// back to 0.
			if (mAnimator == null) {
				setTranslationX(getWidth());
			}
			slideTo(0);
		} else {
			cancelAnim();
			setTranslationX(0);
			onSlideEnd();
		}
	}

	/**
	 * 关闭浮层
	 *
	 * @param smoothAnim 是否滑动关闭
	 */
	public void closeLayer(boolean smoothAnim) {
		if (!mOpened) {
			return;
		}
		mOpened = false;
		if (mListener != null) {
			mListener.onClose();
		}
		if (smoothAnim && getWidth() > 0) {
			// On completion onSlideEnd hides the layer, because mOpened is already false.
			slideTo(getWidth());
		} else {
			cancelAnim();
			onSlideEnd();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 打开时拦下触摸，不让下面的控件收到
		return mOpened || super.onTouchEvent(event);
	}

	private void slideTo(float x) {
		cancelAnim();
		mAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, getTranslationX(), x);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// cancel() also triggers onAnimationEnd; this flag stops a cancelled slide from firing
			// completion callbacks or clearing the newer animator.
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					mAnimator = null;
					onSlideEnd();
				}
			}
		});
		mAnimator.start();
	}

	private void cancelAnim() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void onSlideEnd() {
		if (mOpened) {
			if (mListener != null) {
				mListener.onOpened();
			}
		} else {
			setVisibility(View.INVISIBLE);
			// Translation is reset after hiding so the next non-animated open starts in place.
			setTranslationX(0);
			if (mListener != null) {
				mListener.onClosed();
			}
		}
	}
}
