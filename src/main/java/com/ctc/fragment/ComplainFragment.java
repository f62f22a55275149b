/*
 * Lets a user type feedback and submit it with a GET request tagged with the user's number; the
 * text is cleared only when the request succeeds. checkEdt must run before sendMsg, because it
 * stores the cleaned text in msg, which sendMsg sends.
 */
package com.ctc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ctc.constant.Constant;
import com.ctc.control.MainActivity;
import com.ctc.widget.EditTextWithDel;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @描述 ：客服页面
 */
public class ComplainFragment extends CustomFragment {

	private View view = null;
	private MainActivity main;
	private FinalHttp fh;

	private TextView txtName, txtPhone;
	private EditTextWithDel edtMsg;
	private Button btnCommit;
	/**
	 * Holds the cleaned text from the last checkEdt call, which sendMsg reads.
	 */
	private String msg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (MainActivity) getActivity();
		fh = Constant.getFinalHttp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_registcompain_c, null);
		initView();
		initListener();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		edtMsg = (EditTextWithDel) view.findViewById(R.id.edtMsg);
		txtName = (TextView) view.findViewById(R.id.edtName);
		txtPhone = (TextView) view.findViewById(R.id.edtPhone);
		btnCommit = (Button) view.findViewById(R.id.btnCommit);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (checkEdt()) {
					sendMsg();
				}
			}
		});
	}

	protected void sendMsg() {
		String url = "http://203.0.113.10:82/CTC3/ApiService/KtcRegistComplain/" + "cwnum=" + main.getCwnum()
				+ "," + "Code=_,name=_,comment=" + Constant.encode(msg);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				main.toast("非常感谢，已成功提交您的宝贵意见");
				cleanEdt();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the typed text stays, so the user can submit again.
				main.toast("非常抱歉，提交失败，请检查您的网络设置或稍后再试");
			}
		});
	}

	private void cleanEdt() {
		edtMsg.setText("");
	}

	protected boolean checkEdt() {
		// Trims and then removes every space, so "  a b " becomes "ab"; input made only of spaces
		// ends up empty and is rejected.
		msg = edtMsg.getText().toString().trim().replace(" ", "");
		if (msg.length() == 0) {
			main.toast("请您先输入您的宝贵意见");
			return false;
		}
		return true;
	}

}
