package com.tornelio.dalingjie.widget.swipelistview;

/**
 * SwipeListViewListener的空实现，使用时只需重写关心的方法。
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	/**
	 * 返回-1表示使用默认的滑动方式
	 */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}
}
