/*
 * Shows a driver registration form, fills the phone field from the SIM line number when one can be
 * read, and sends the form to a remote registration service. onCreateView inflates the layout,
 * binds the widgets, prefills the phone and then wires the listeners. The register button runs
 * checkNull, which copies each field into the strP fields in order and stops at the first empty
 * one; only when all pass is the GET request built. The parsed reply's return code picks a success
 * dialog or one of three error toasts. The strP fields are shared by validation, the request and
 * the success dialog.
 */
package com.ctc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ctc.constant.Constant;
import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;
import com.ctc.widget.EditTextWithDel;

import java.util.Map;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class RegistFragment extends CustomFragment {
	private MainActivity main;
	private FragmentController fc;
	/**
	 * Vehicle type names from resources, loaded in onCreate so they exist before the type picker
	 * can be opened.
	 */
	private String[] area = null;
	private View view = null;
	private FinalHttp fh;
	private String strP1 = "";// 姓名
	private String strP2 = "";// 手机号码
	private String strP3 = "";// 密码
	private String strP4 = "";// 车牌号码
	private String strP5 = "";// 车辆种类
	private String strP6 = "";// 车辆吨位
	private String strP7 = "";// 账户名

	/**
	 * Line number read from telephony, with the country prefix and a leading zero removed.
	 */
	private String phoneNum;
	private EditTextWithDel edtName, edtId, edtPass, edtCarNum,edtCarType, edtCarTon;
	private EditText edtPhone;
	private Button btnReg, btnCancle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		area = getResources().getStringArray(R.array.car_types);
		main = (MainActivity) getActivity();
		fc = FragmentController.getInstance(main);

		fh = Constant.getFinalHttp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_memberregist_c, null);

		// initView must run first, because getPhoneNum writes into edtPhone and initListener
		// attaches to the bound buttons and fields.
		initView();// 初始化view
		getPhoneNum();
		initListener();// 初始化各监听器
		return view;
	}

	/**
	 * Reads the SIM line number, strips a leading "+86" and then one leading "0", so
	 * "+86013800000000" becomes "13800000000". Any exception, including a null number reaching
	 * startsWith, leaves the number empty.
	 */
	private void getPhoneNum() {
		try {
			TelephonyManager tm = (TelephonyManager) main.getSystemService(
					Context.TELEPHONY_SERVICE);
			phoneNum = tm.getLine1Number();
			v("获取手机号码:" + phoneNum);
			if (phoneNum.startsWith("+86")) {
				phoneNum = phoneNum.substring(3, phoneNum.length());
			}
			if (phoneNum.startsWith("0")) {
				phoneNum = phoneNum.substring(1, phoneNum.length());
			}
		} catch (Exception ex) {
			v("获取手机号异常:" + ex.toString());
			phoneNum = "";
		}

		// With no number, the phone field disabled in initView is enabled for manual entry;
		// otherwise it is filled and stays disabled.
		if (TextUtils.isEmpty(phoneNum)) {
			edtPhone.setEnabled(true);
		} else {
			edtPhone.setText(phoneNum);
		}
	}

	private void initView() {
		edtName = (EditTextWithDel) view.findViewById(R.id.edtMember1);
		edtPhone = (EditText) view.findViewById(R.id.edtMember2);
		edtPhone.setEnabled(false);
		edtId = (EditTextWithDel) view.findViewById(R.id.edtMember31);
		edtPass = (EditTextWithDel) view.findViewById(R.id.edtMember3);
		edtCarNum = (EditTextWithDel) view.findViewById(R.id.edtMember4);
		edtCarType = (EditTextWithDel) view.findViewById(R.id.edtMember5);
		edtCarTon = (EditTextWithDel) view.findViewById(R.id.edtMember6);
		btnReg = (Button) view.findViewById(R.id.btnComplet);
		btnCancle = (Button) view.findViewById(R.id.btnCancel);

	}

	private void initListener() {

		edtCarType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCarType();
			}
		});
		
		edtCarTon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		btnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBtnReg();
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Runs only after checkNull has filled every strP field. Each value goes through
	 * Constant.encode and is joined as comma-separated key=value pairs in the URL path, with strP8
	 * to strP12 sent as "!".
	 */
	private void clickBtnReg() {
		if (checkNull()) {
			String url = "http://203.0.113.10:82/CTC3/ApiService/KtcMemberRegist3/strP1="
					+ Constant.encode(strP1) + ",strP2=" + Constant.encode(strP2) + ",strP3=" + Constant.encode(strP3) + ",strP4="
					+ Constant.encode(strP4) + ",strP5=" + Constant.encode(strP5) + ",strP6=" + Constant.encode(strP6) + ",strP7="
					+ Constant.encode(strP7) + ",strP8=!,strP9=!,strP10=!,strP11=!,strP12=!";
			// 日志中隐藏密码
			v("请求接口:" + url.replace(",strP3=" + Constant.encode(strP3) + ",", ",strP3=***,"));

			// The raw reply text goes to getRegResultSuccess; a failed request only shows a
			// network error toast.
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					v("返回结果:" + t.toString());
					getRegResultSuccess(t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					main.toast("非常抱歉，注册失败，请检查您的网络设置或稍后再试");
				}
			});
		}

	}

	/**
	 * Parses the XML reply under "Common" into a map. With no rtnValue key nothing is shown. "1"
	 * opens a dialog showing the account name and password, "4" means the phone is already
	 * registered, "3" means the account is taken, and any other value gives a generic failure
	 * toast.
	 */
	private void getRegResultSuccess(String xml) {
		Map map = Constant.DomParse(xml, "Common");
		if (map.containsKey("rtnValue")) {
			String result = map.get("rtnValue").toString();
			if (result.equals("1")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(main);
				dialog.setTitle("恭喜您，注册成功！").setIcon(R.drawable.ktc_icon);
				dialog.setMessage("注册信息\n用户名 : " + strP7 + "\n密  码 : " + strP3
						+ " \n您可使用该用户名密码登录。\n如有疑问 请拨打 ☎"
						+ main.getString(R.string.ctc_phone));
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Replaces the main content with what fc.popFragment() returns,
								// leaving the form.
								main.switchContent(fc.popFragment());

							}
						});
				dialog.show();
			} else if (result.equals("4")) {
				main.toast("非常抱歉，该手机号码已被注册，请使用其他手机号\n如有疑问，请拨打"
						+ main.getString(R.string.ctc_phone_str));
			} else if (result.equals("3")) {
				main.toast("非常抱歉，该帐号已被注册，请使用其他帐号\n如有疑问，请拨打"
						+ main.getString(R.string.ctc_phone_str));
			} else {
				main.toast("非常抱歉，注册失败,请稍候重试\n如有疑问，请拨打"
						+ main.getString(R.string.ctc_phone_str));
			}
		}
	}

	/**
	 * Checks name, phone, account, password, plate, type and tonnage in that order. The first
	 * field whose trimmed text is empty gets a toast and focus, and false is returned. Fields
	 * before it have already been copied into their strP fields. Emptiness uses trimmed text, but
	 * the stored values keep their spaces.
	 */
	private boolean checkNull() {
		boolean canReg = false;
		if ("".equals(edtName.getText().toString().trim())) {
			main.toast("请填写您的姓名");
			edtName.requestFocus();
		} else {
			strP1 = edtName.getText().toString();

			if ("".equals(edtPhone.getText().toString().trim())) {
				main.toast("请填写您的手机号码");
				edtPhone.requestFocus();
			} else {
				strP2 = edtPhone.getText().toString();
				// The phone is saved to private preferences "KTC_Driver" under "phonenum" and to
				// main.phoneNum as soon as it passes, so it is kept even when a later field stops
				// the request.
				SharedPreferences sp = main.getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("phonenum", strP2);
				editor.commit();
				main.phoneNum = strP2;

				if ("".equals(edtId.getText().toString().trim())) {
					main.toast("请填写您的账号");
					edtId.requestFocus();
				} else {
					strP7 = edtId.getText().toString();
					if ("".equals(edtPass.getText().toString().trim())) {
						main.toast("请填写您的密码");
						edtPass.requestFocus();
					} else {
						strP3 = edtPass.getText().toString();
						if ("".equals(edtCarNum.getText().toString().trim())) {
							main.toast("请填写您的车牌号码");
							edtCarNum.requestFocus();
						} else {
							strP4 = edtCarNum.getText().toString();
							if ("".equals(edtCarType.getText().toString().trim())) {
								main.toast("请选择您的车辆种类");
								edtCarType.requestFocus();
							} else {
								strP5 = edtCarType.getText().toString();
								if ("".equals(edtCarTon.getText().toString().trim())) {
									main.toast("请填写您的车辆吨位");
									edtCarTon.requestFocus();
								} else {
									strP6 = edtCarTon.getText().toString();
									canReg = true;
								}
							}

						}
					}
				}
			}
		}

		return canReg;
	}

	/**
	 * Lists the area entries; tapping one writes that name into the type field, and the close
	 * button only dismisses.
	 */
	private void chooseCarType() {
		new AlertDialog.Builder(main)
				.setTitle("请选择车辆类型")
				.setItems(area, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						edtCarType.setText(area[which].toString());
					}
				}).setNegativeButton("关闭", null).show();
	}

	private void v(String msg) {
		Log.v("RegistFragment", msg);
	}
}
