/*
 * Turns each row's front layer into a left-swipeable cover over its back layer. Both touch methods
 * call startTouch on down to find the touched row's front and back views, and checkSwipeStart on
 * move to decide whether a horizontal swipe begins. While swiping, each move shifts the front, and
 * up or cancel settles it through openItem or closeItem. The opened row lives in mOpenedPosition
 * and mOpenedOffset, which SwipeAdapter reads in getView so recycled rows get the right
 * translation. animateFront keeps each running animator in the front view's tag, so a later
 * animation or a rebind can cancel it first.
 */
package com.tornelio.dalingjie.widget.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.tornelio.dalingjie.R;

/**
 * 可左滑的列表：每行有前景（R.id.front）和背景（R.id.back）两层，
 * 前景盖在背景上。向左滑动前景露出背景中的按钮（如删除），同一时间只打开一行。
 * 点击前景回调onClickFrontView，点击背景回调onClickBackView，位置即adapter中的位置。
 */
public class SwipeListView extends ListView {
	/**
	 * Duration in milliseconds of every open and close animation run by animateFront.
	 */
	private static final int ANIMATION_TIME = 200;

	private SwipeListViewListener mListener;
	/**
	 * Minimum horizontal movement in pixels, taken from ViewConfiguration, before checkSwipeStart
	 * treats a move as a swipe.
	 */
	private final int mTouchSlop;

	/** 当前打开的行及其打开的距离 */
	private int mOpenedPosition = INVALID_POSITION;
	/**
	 * Positive distance the opened row's front is shifted left; getView applies its negative to
	 * the row at mOpenedPosition.
	 */
	private float mOpenedOffset = 0;

	/** 本次触摸的行 */
	private int mTouchPosition = INVALID_POSITION;
	private View mTouchFront;
	private View mTouchBack;
	private float mDownX;
	private float mDownY;
	/**
	 * Front translation when the swipe began, so a drag on an opened row continues from its open
	 * offset instead of jumping to 0.
	 */
	private float mStartTranslation;
	/**
	 * Reveal width for the current swipe, from getRevealWidth; the front is clamped to the range
	 * -mMaxOffset to 0.
	 */
	private float mMaxOffset;
	/**
	 * True from the move that passes checkSwipeStart until up or cancel; while it is true, both
	 * touch methods consume the events.
	 */
	private boolean mSwiping = false;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter's positions no longer match the opened row. Wrapping in SwipeAdapter is
		// what installs the click listeners and restores translations; null is passed through
		// unwrapped.
		mOpenedPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	/**
	 * 关闭已打开的行
	 */
	public void closeOpenedItems() {
		if (mOpenedPosition == INVALID_POSITION) {
			return;
		}
		// Copied and cleared before the callbacks run, so the row already counts as closed while
		// onStartClose and onClosed execute.
		final int position = mOpenedPosition;
		mOpenedPosition = INVALID_POSITION;
		if (mListener != null) {
			mListener.onStartClose(position, false);
		}
		// The row may be scrolled off screen, so getChildAt returns null; then there is nothing to
		// animate and onClosed fires at once.
		View front = getFrontAt(position);
		if (front != null) {
			animateFront(front, 0, new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onClosed(position, false);
					}
				}
			});
		} else if (mListener != null) {
			mListener.onClosed(position, false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down is recorded here because a clickable front takes the down itself, and the list's
		// onTouchEvent may never see it. Returning true on the first qualifying move takes the
		// rest of the gesture from the child.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
			return true;
		}
		return mSwiping || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Down reaches here when no child consumed it. Running startTouch twice for one down
			// is harmless, because the second call finds no opened row left to close.
			startTouch(ev);
		} else if (action == MotionEvent.ACTION_MOVE) {
			checkSwipeStart(ev);
		}
		if (!mSwiping) {
			// Not swiping: the list scrolls and handles clicks as a normal ListView.
			return super.onTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Example: an opened row with mMaxOffset 200 starts at -200. A finger moving 50 px
			// right gives -150; moving 300 px right gives 100, which is clamped to 0.
			float x = mStartTranslation + ev.getX() - mDownX;
			x = Math.max(-mMaxOffset, Math.min(0, x));
			mTouchFront.setTranslationX(x);
			if (mListener != null) {
				mListener.onMove(mTouchPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// Lets ancestors intercept again, undoing the request made when the swipe began.
			getParent().requestDisallowInterceptTouchEvent(false);
			// 滑过一半则打开，否则收回
			if (-mTouchFront.getTranslationX() > mMaxOffset / 2) {
				// Example with a 200 px reveal: releasing at -120 snaps the row fully open to
				// -200, while releasing at -80 takes the else branch back to 0.
				openItem(mTouchPosition, mTouchFront, mMaxOffset);
			} else {
				closeItem(mTouchPosition, mTouchFront);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mTouchFront = null;
		mTouchBack = null;
		// pointToPosition returns a list-wide position, so subtracting the first visible position
		// gives the child index. A down on no row leaves INVALID_POSITION and null views, which
		// blocks any swipe.
		mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
		if (mTouchPosition != INVALID_POSITION) {
			View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
			if (row != null) {
				mTouchFront = row.findViewById(R.id.front);
				mTouchBack = row.findViewById(R.id.back);
			}
		}
		// 触摸其他行时收起已打开的行
		if (mOpenedPosition != INVALID_POSITION && mTouchPosition != mOpenedPosition) {
			// Touching empty space also closes the opened row, because INVALID_POSITION differs
			// from any opened position.
			closeOpenedItems();
		}
	}

	/**
	 * 水平移动超过阈值时开始滑动（未打开的行只能向左滑）
	 */
	private boolean checkSwipeStart(MotionEvent ev) {
		// Rows missing either R.id.front or R.id.back can never start a swipe.
		if (mSwiping || mTouchFront == null || mTouchBack == null) {
			return mSwiping;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		boolean opened = mTouchPosition == mOpenedPosition;
		// Horizontal movement must exceed both the slop and the vertical movement, and a rightward
		// move counts only on the opened row, to close it. Example with slop 16: dx -20 and dy 5
		// starts a swipe, but dx 20 on a closed row does not.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (dx < 0 || opened)) {
			mSwiping = true;
			mStartTranslation = mTouchFront.getTranslationX();
			// Measured anew at each swipe start, so back buttons whose visibility changed give
			// their current width.
			mMaxOffset = getRevealWidth(mTouchBack);
			// Keeps a scrolling parent from taking the gesture while the row is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			// 取消列表自身的点击和滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (mListener != null) {
				if (opened) {
					// The callback reports the direction intended at the start. A closed row that
					// is dragged and snaps back gets onStartOpen with no later onOpened or
					// onClosed.
					mListener.onStartClose(mTouchPosition, false);
				} else {
					mListener.onStartOpen(mTouchPosition, 0, false);
				}
			}
		}
		return mSwiping;
	}

	private void openItem(final int position, View front, float offset) {
		// Opening a different row first closes the previous one. Re-opening the same row skips
		// this, so it gets no close callbacks.
		if (mOpenedPosition != position) {
			closeOpenedItems();
		}
		mOpenedPosition = position;
		mOpenedOffset = offset;
		animateFront(front, -offset, new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onOpened(position, false);
				}
			}
		});
	}

	private void closeItem(final int position, View front) {
		// Only a row recorded as opened reports onClosed; a partial swipe on a closed row snaps
		// back without a callback.
		final boolean wasOpened = position == mOpenedPosition;
		if (wasOpened) {
			mOpenedPosition = INVALID_POSITION;
		}
		animateFront(front, 0, new Runnable() {
			@Override
			public void run() {
				if (wasOpened && mListener != null) {
					mListener.onClosed(position, false);
				}
			}
		});
	}

	/**
	 * 背景中按钮露出所需的宽度：背景最左侧子控件到背景右边缘的距离
	 */
	private float getRevealWidth(View back) {
		// Example: a back 300 px wide with visible children at left 180 and 240 gives 300 - 180 =
		// 120. If no child is visible, left stays at the width and the result is 0. A back that is
		// not a group, or has no children, reveals its full width.
		if (back instanceof ViewGroup && ((ViewGroup) back).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) back;
			int left = group.getWidth();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					left = Math.min(left, child.getLeft());
				}
			}
			return group.getWidth() - left;
		}
		return back.getWidth();
	}

	private View getFrontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	private void animateFront(View front, float to, final Runnable end) {
		// Cancelling first stops two animators from driving the same front. The cancelled one's
		// end action is skipped by its canceled flag, because cancel is followed by
		// onAnimationEnd.
		cancelFrontAnimation(front);
		// Starts from the current translation, so an interrupted animation or a released drag
		// continues without a jump.
		ObjectAnimator animator = ObjectAnimator.ofFloat(front, View.TRANSLATION_X, front.getTranslationX(), to);
		animator.setDuration(ANIMATION_TIME);
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					end.run();
				}
			}
		});
		// 动画保存在前景的tag中，便于取消
		front.setTag(R.id.front, animator);
		animator.start();
	}

	private void cancelFrontAnimation(View front) {
		Object old = front.getTag(R.id.front);
		if (old instanceof Animator) {
			((Animator) old).cancel();
			front.setTag(R.id.front, null);
		}
	}

	private final View.OnClickListener mFrontClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getPositionForView walks up to the row containing the clicked view and returns that
			// row's position, or INVALID_POSITION if the view is no longer in the list.
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && mListener != null) {
				mListener.onClickFrontView(position);
			}
		}
	};

	private final View.OnClickListener mBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && mListener != null) {
				mListener.onClickBackView(position);
			}
		}
	};

	/**
	 * 包装adapter：每行按打开状态摆放前景，并设置前景、背景的点击
	 */
	private class SwipeAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		SwipeAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = mAdapter.getView(position, convertView, parent);
			View front = row.findViewById(R.id.front);
			View back = row.findViewById(R.id.back);
			if (front != null) {
				// A recycled view may still carry an animation started for another position.
				// Cancelling it before setting the translation keeps that animation from moving
				// this row later.
				cancelFrontAnimation(front);
				// Only the opened position is shifted; every other row, reused views included, is
				// reset to 0.
				front.setTranslationX(position == mOpenedPosition ? -mOpenedOffset : 0);
				front.setOnClickListener(mFrontClickListener);
			}
			if (back != null) {
				back.setOnClickListener(mBackClickListener);
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the wrapped adapter, so that adapter's change
			// notifications reach the list directly.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
