/*
 * Holds the optional card form. It inflates the English card layout and, once the host activity
 * exists, looks up its seven text fields through that activity. setViews and setListeners do
 * nothing, and onClick matches no ids.
 */
package com.tornelio.dalingjie.activity.mycard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;

public class AddOptionalCardFragment extends BaseFragment implements
		View.OnClickListener {

	private EditText nameEdt;
	private EditText positionEdt;
	private EditText companyEdt;
	private EditText mobileEdt;
	private EditText faxEdt;
	private EditText websiteEdt;
	private EditText snsEdt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_english_card,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		// Lookups go through getActivity(), so they succeed only after the layout from
		// onCreateView is attached; that is why findViews runs from onActivityCreated.
		nameEdt = (EditText) getActivity().findViewById(R.id.et_english_name);
		positionEdt = (EditText) getActivity().findViewById(R.id.et_english_position);
		companyEdt = (EditText) getActivity().findViewById(R.id.et_english_company);
		mobileEdt = (EditText) getActivity().findViewById(R.id.et_english_mobile);
		faxEdt = (EditText) getActivity().findViewById(R.id.et_fax);
		websiteEdt = (EditText) getActivity().findViewById(R.id.et_website);

		// The social-network field is bound to the et_wechat view.
		snsEdt = (EditText) getActivity().findViewById(R.id.et_wechat);

	}

	@Override
	protected void setViews() {

	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	public void onClick(View v) {
		// The switch has no cases, so any click routed here has no effect.
		int id = v.getId();
		switch (id) {

		}

	}

}
