/*
 * Base for fragments that build their root view ahead of time in mBaseView and return it from
 * onCreateView. The three abstract steps split view lookup, content setup and listener wiring.
 */
package com.tornelio.dalingjie.common.baseActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornelio.dalingjie.Configuration;

/**
 * 所有 Fragment 的基类。子类在 onCreate 中填充 mBaseView，或自己覆盖 onCreateView。
 */
public abstract class BaseFragment extends Fragment {

	protected View mBaseView;
	protected boolean isDebug = Configuration.isDebug;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A kept mBaseView may still be attached to the old container when the view is recreated;
		// detaching it first avoids the error Android raises when adding a child that already has
		// a parent.
		if (mBaseView != null && mBaseView.getParent() != null) {
			((ViewGroup) mBaseView.getParent()).removeView(mBaseView);
		}
		return mBaseView;
	}

	/** 查找控件 */
	protected abstract void findViews();

	/** 设置控件内容 */
	protected abstract void setViews();

	/** 设置监听 */
	protected abstract void setListeners();
}
