package com.tornelio.dalingjie.widget.swipelistview;

/**
 * Callback for swipe rows. Positions are list positions. onDismiss gives positions in descending
 * order, so removing them one by one from an adapter does not shift the indices still to be
 * removed.
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     *
     * @param position   the position opened
     * @param toRight    if should be opened toward the right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     *
     * @param position       the position closed
     * @param fromRight      if open from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when open animation changes
     *
     * @param position       the position moved
     * @param x              the change value
     */
    void onMove(int position, float x);

    /**
     * Called when a user clicks on a front view
     *
     * @param position       the position clicked
     */
    void onClickFrontView(int position);

    /**
     * Called when a user clicks on a back view
     *
     * @param position       the position clicked
     */
    void onClickBackView(int position);

    /**
     * Called when dismiss animation finishes
     *
     * @param reverseSortedPositions The dismissed item position, sorted in reverse order
     *                               (last element first).
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when user choice an choice
     * @param position clicked item
     * @return new expected SwipeMode
     */
    int onChangeSwipeMode(int position);

    /**
     * Called when the list changed
     */
    void onListChanged();

    /**
     * Called when user swiping
     *
     * @param position position
     * @param action   action
     * @param right    if swiping to the right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when user swiping
     *
     * @param position position
     * @param right    if swiping to the right
     */
    void onStartClose(int position, boolean right);
}
