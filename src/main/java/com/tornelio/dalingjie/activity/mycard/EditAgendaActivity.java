/*
 * Shows the agenda-editing layout: onCreate only sets the content view, and the three overridden
 * view hooks have empty bodies and are never called.
 */
package com.tornelio.dalingjie.activity.mycard;

import android.os.Bundle;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;

/**
 * 编辑行程
 * 
 */
public class EditAgendaActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_agenda);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setViews() {

	}

	@Override
	protected void setListeners() {

	}

}
