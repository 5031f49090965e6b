/*
 * Adds a pull-down header and a load-more footer to a list. The header is hidden by a negative top
 * padding equal to its measured height. While refresh is allowed, onTouchEvent turns a downward
 * drag at the list's top into positive padding and switches the tip text and arrow at the release
 * point. Releasing calls onRefreshComplete, which collapses the header again, and cancels the
 * list's own gesture. onInterceptTouchEvent and onTouchEvent share mStartY and mPulling.
 */
package com.tornelio.dalingjie.widget.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelio.dalingjie.R;

/**
 * 带下拉刷新头部和加载更多底部的ListView。
 * 头部总是列表的第一行（收起时高度为0），所以adapter中第i项在列表中的位置是i + 1。
 * 允许刷新时在列表顶部下拉可拉出头部，提示“下拉可以刷新”/“松开即可刷新”，松手后收回；
 * 允许加载更多时底部显示“加载更多”。
 */
public class CustomListView extends ListView {
	/** 手指移动距离与头部拉出距离的比例 */
	private static final int RATIO = 2;

	private View mHeadView;
	private ImageView mArrowImageView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;

	private View mFooterContent;

	private boolean mCanRefresh = false;

	private boolean mPulling = false;
	private float mStartY;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 下拉刷新头部，始终作为第一行
		mHeadView = inflater.inflate(R.layout.refresh_head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured once with unspecified specs, so mHeadHeight is the header's natural height;
		// both hiding and the release threshold depend on it.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		setHeadPadding(-mHeadHeight);
		updateLastTime();
		// The false argument makes the header not selectable, so taps on it produce no item click.
		addHeaderView(mHeadView, null, false);

		// 加载更多底部，不可加载时隐藏内容
		View footer = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
		if (!canRefresh) {
			mPulling = false;
			// Disabling refresh in the middle of a pull collapses the header immediately.
			setHeadPadding(-mHeadHeight);
		}
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mFooterContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新完成：收起头部并更新“最近更新”时间
	 */
	public void onRefreshComplete() {
		mPulling = false;
		setHeadPadding(-mHeadHeight);
		mArrowImageView.setRotation(0);
		mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
		updateLastTime();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按下点在可点击的行上时，onTouchEvent收不到按下事件，在这里记录起点
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanRefresh) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// 只有列表在顶部时才能拉出头部，距离从列表到达顶部时算起
				if (!mPulling) {
					// At the top means the header row is first and its top is not above the list's
					// top padding. While the list is not at the top, the start point follows the
					// finger.
					boolean atTop = getFirstVisiblePosition() == 0
							&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
					if (!atTop) {
						mStartY = ev.getY();
					} else if (ev.getY() > mStartY) {
						mPulling = true;
					}
				}
				if (mPulling) {
					// Example with a 100 px header: a finger 150 px below the start gives distance
					// 75, padding -25 and the pull tip. At 200 px the distance is 100, the padding
					// is 0, and the tip switches to release with the arrow turned 180 degrees.
					float distance = (ev.getY() - mStartY) / RATIO;
					if (distance <= 0) {
						// Dragging back above the start ends the pull and hides the header; a
						// later downward move at the top can start a new one.
						mPulling = false;
						setHeadPadding(-mHeadHeight);
						break;
					}
					setHeadPadding((int) (distance - mHeadHeight));
					boolean release = distance >= mHeadHeight;
					mTipsTextView.setText(release ? R.string.p2refresh_release_refresh
							: R.string.p2refresh_pull_to_refresh);
					mArrowImageView.setRotation(release ? 180 : 0);
					// Keeps the header row in place at the top while its padding grows, instead of
					// the list scrolling.
					setSelection(0);
					// Returning without calling super keeps ListView from scrolling on this move.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					// 没有刷新监听，松手后头部收回
					onRefreshComplete();
					// A cancel is given to ListView so it drops the touch it was tracking instead
					// of treating the release as a click or fling.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(0, top, 0, 0);
	}

	private void updateLastTime() {
		// Formats the current time as year-month-day hour:minute and appends it to the
		// last-updated label.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		mLastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime) + time);
	}
}
