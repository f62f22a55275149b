/*
 * Shows a login form prefilled with the user name and password saved in the "KTC_Driver" shared
 * preferences, and hands login or registration to the hosting MainActivity. onCreate takes the
 * activity and the shared FragmentController. onCreateView then inflates the layout, binds the
 * views, fills them and wires the buttons, in that order.
 */
package com.ctc.control;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ctc.widget.EditTextWithDel;

import ktc.CTC_Driver.R;

public class SettingFragment extends Fragment {
	private MainActivity main;
	private View view;
	private FragmentController fc;

	private Button btnReg, btnLogin;
	private EditTextWithDel edtId, edtPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast throws ClassCastException unless the host activity is a MainActivity.
		main = (MainActivity) getActivity();
		fc = FragmentController.getInstance(main);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.all_login_c, null);

		// initView must run first because getDataFromPrefs and initListener use the fields it
		// sets.
		initView();
		getDataFromPrefs();
		initListener();

		return view;
	}

	private void initView() {
		edtId = (EditTextWithDel) view.findViewById(R.id.txtID);
		edtPass = (EditTextWithDel) view.findViewById(R.id.txtPWD);
		btnReg = (Button) view.findViewById(R.id.btnRegist);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
	}

	private void getDataFromPrefs() {
		// 读取上次登录保存的用户信息
		SharedPreferences pref = main.getSharedPreferences("KTC_Driver", android.content.Context.MODE_PRIVATE);
		// Missing keys default to empty strings, so both fields start empty when nothing has been
		// saved.
		String id=pref.getString("userName", "").toString();
		String pass=pref.getString("passWord", "").toString();	
		
		v("id:"+id);
		
		edtId.setText(id);
		edtPass.setText(pass);
	}

	private void initListener() {
		btnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the controller, so the registration screen is pushed onto the
				// shared back stack and cached like any other screen.
				main.switchContent(fc.getRegistFragmentModel());
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogin();
			}
		});
	}

	protected void startLogin() {
		if (checkEditText()) {
			v("登录");
			// Passes the trimmed values, matching the trimmed checks in checkEditText.
			main.startLogin(edtId.getText().toString().trim(), edtPass.getText().toString().trim());
		}
	}

	/**
	 * Returns true only when both trimmed fields are non-empty. Otherwise it shows a toast for the
	 * first empty field, checking the user name before the password.
	 */
	private boolean checkEditText() {
		boolean result = false;
		if (edtId.getText().toString().trim().length() == 0) {
			Toast.makeText(main, "请您输入用户名", Toast.LENGTH_LONG).show();
		} else if (edtPass.getText().toString().trim().length() == 0) {
			Toast.makeText(main, "请您输入密码", Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	private void v(String msg) {
		Log.v("SettingFragment", msg);
	}
}
