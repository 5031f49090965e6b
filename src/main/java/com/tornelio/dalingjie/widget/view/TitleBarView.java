/*
 * Inflates a shared title bar layout into itself and keeps references to its buttons, title, group
 * tabs and search views. Callers then show, hide, label and wire these through the setters and
 * getters. The icon setters for the left and right buttons also make their button visible, while
 * setCommonTitle and showSearchTitle set visibilities directly. The two group buttons share one
 * color list, so their text color follows their enabled state.
 */
package com.tornelio.dalingjie.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelio.dalingjie.R;

/**
 * 通用标题栏：左按钮、标题文字、两段式分组标题、右侧两个图标按钮、右侧文字按钮和搜索框。
 * 三个按钮的id为R.id.title_btn_left、R.id.title_btn_right、R.id.title_btn_two_right，
 * 页面可以在onClick中按id区分。
 */
public class TitleBarView extends RelativeLayout {
	private Button btnLeft;
	private Button btnRight;
	private Button btnTwoRight;
	private Button btnSearch;
	private TextView tvTitle;
	private View groupLayout;
	private Button btnGroupLeft;
	private Button btnGroupRight;
	private View searchLayout;
	private TextView tvSearch;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		// A background set through XML attributes is kept; only a view with none gets the default
		// title color.
		if (getBackground() == null) {
			setBackgroundResource(R.color.common_title);
		}
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		btnRight = (Button) findViewById(R.id.title_btn_right);
		btnTwoRight = (Button) findViewById(R.id.title_btn_two_right);
		btnSearch = (Button) findViewById(R.id.title_search_btn);
		tvTitle = (TextView) findViewById(R.id.title_txt);
		groupLayout = findViewById(R.id.title_group_layout);
		btnGroupLeft = (Button) findViewById(R.id.title_group_left);
		btnGroupRight = (Button) findViewById(R.id.title_group_right);
		searchLayout = findViewById(R.id.title_sreach_layout);
		tvSearch = (TextView) findViewById(R.id.tv_search);

		// 分组标题：可点击（未选中）时为白字，不可点击（当前页）时为标题栏颜色的字
		ColorStateList groupColors = new ColorStateList(
				new int[][] { new int[] { -android.R.attr.state_enabled }, new int[] {} },
				new int[] { getResources().getColor(R.color.common_title),
						getResources().getColor(R.color.top_group_title) });
		// State sets are matched in order: the first matches when state_enabled is absent, meaning
		// disabled, and the empty second set is the fallback for every other state.
		btnGroupLeft.setTextColor(groupColors);
		btnGroupRight.setTextColor(groupColors);
	}

	/**
	 * 设置各部分的可见性（View.VISIBLE/View.GONE）
	 *
	 * @param leftVisibility      左按钮
	 * @param titleVisibility     标题文字
	 * @param groupVisibility     分组标题
	 * @param twoRightVisibility  右侧第二个按钮
	 * @param rightVisibility     右按钮
	 */
	public void setCommonTitle(int leftVisibility, int titleVisibility, int groupVisibility,
			int twoRightVisibility, int rightVisibility) {
		// Each argument goes straight to setVisibility, so View.INVISIBLE also works and keeps the
		// element's space.
		btnLeft.setVisibility(leftVisibility);
		tvTitle.setVisibility(titleVisibility);
		groupLayout.setVisibility(groupVisibility);
		btnTwoRight.setVisibility(twoRightVisibility);
		btnRight.setVisibility(rightVisibility);
	}

	public void setTitleText(String title) {
		tvTitle.setText(title);
	}

	/** 设置按钮图标，同时显示该按钮 */
	public void setBtnLeftIcon(int resId) {
		setIcon(btnLeft, resId);
	}

	public void setBtnRightIcon(int resId) {
		setIcon(btnRight, resId);
	}

	public void setBtnTwoRightIcon(int resId) {
		setIcon(btnTwoRight, resId);
	}

	/** 右侧文字按钮的图标（显示在文字左边） */
	public void setBtnSearchIcon(int resId) {
		// Unlike setIcon, this does not change visibility; showSearchTitle is what makes this
		// button visible.
		btnSearch.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	private void setIcon(Button button, int resId) {
		// A resId of 0 clears the left drawable, yet the button is still made visible.
		button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		button.setVisibility(View.VISIBLE);
	}

	public void setBtnLeftOnclickListener(View.OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(View.OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setBtnTwoRightOnclickListener(View.OnClickListener listener) {
		btnTwoRight.setOnClickListener(listener);
	}

	public void setGroupTitleLeft(String text) {
		btnGroupLeft.setText(text);
	}

	public void setGroupTitleRight(String text) {
		btnGroupRight.setText(text);
	}

	/**
	 * 在标题栏下方弹出（已弹出时关闭）
	 */
	public void setPopWindow(PopupWindow popupWindow, TitleBarView anchor) {
		// The popup is placed under the passed anchor, which need not be this view; calling twice
		// in a row opens and then closes it.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(anchor);
		}
	}

	/**
	 * 显示搜索框和右侧文字按钮，标题文字按参数设置可见性（传View.GONE时搜索框占据标题位置）
	 */
	public void showSearchTitle(int titleVisibility) {
		// The search layout and the text button are only ever made visible here; no method in this
		// class hides them again.
		tvTitle.setVisibility(titleVisibility);
		searchLayout.setVisibility(View.VISIBLE);
		btnSearch.setVisibility(View.VISIBLE);
	}

	public Button getTitleLeft() {
		return btnLeft;
	}

	public Button getTitleRight() {
		return btnRight;
	}

	public Button getGroupTitleLeft() {
		return btnGroupLeft;
	}

	public Button getGroupTitleRight() {
		return btnGroupRight;
	}

	/** 右侧文字按钮（如“筛选”、“提交”），默认隐藏 */
	public Button getTitleSearch() {
		return btnSearch;
	}

	/** 标题栏中的搜索框，默认隐藏 */
	public TextView getSearchEdt() {
		return tvSearch;
	}
}
