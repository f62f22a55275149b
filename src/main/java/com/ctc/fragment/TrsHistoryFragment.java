/*
 * Inflates the all_trs_history_c layout and returns it. onCreate keeps the activity and fragment
 * controller, but initView and initListener have empty bodies, so the screen binds no widgets or
 * listeners.
 */
package com.ctc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;

import ktc.CTC_Driver.R;

public class TrsHistoryFragment extends CustomFragment {
	private MainActivity main;
	private FragmentController fc;
	private View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (MainActivity) getActivity();
		fc = FragmentController.getInstance(main);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_trs_history_c, null);

		initView();// 初始化view
		initListener();// 初始化各监听器
		return view;
	}

	private void initView() {

	}

	private void initListener() {
	}

	private void v(String msg) {
		Log.v("TrsHistoryFragment", msg);
	}

}
