/*
 * Search screen whose button only validates the name field: checkEdt shows a toast and returns
 * false when the field is blank, and returns true otherwise.
 */
package com.ctc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ctc.control.MainActivity;
import com.ctc.widget.EditTextWithDel;

import ktc.CTC_Driver.R;

public class ReadBookFragment extends CustomFragment {
	
	private View view=null;
	private MainActivity main=null;
	
	private Button btnSearch=null;
	private EditTextWithDel edtTxtName=null;
	private ListView listView=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main=(MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.all_readbooklist_c, null);
		initView();
		initListener();
		return view;
	}
	
	private void initView(){
		btnSearch=(Button) view.findViewById(R.id.btnSearch);
		edtTxtName=(EditTextWithDel) view.findViewById(R.id.txtData);
		listView=(ListView) view.findViewById(R.id.list);
	}
	
	private void initListener(){
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkEdt();
			}
		});
	}
	
	protected boolean checkEdt() {
		// trim strips the ends and replace removes inner spaces. " a b " becomes "ab", while input
		// made only of spaces becomes "" and is rejected.
		if("".equals(edtTxtName.getText().toString().trim().replace(" ", ""))){
			main.toast("");
			return false;
		}
		return true;
	}
}
