/*
 * Shows the settings screen and keeps each choice in the "KTC_Driver" preferences as a string.
 * onCreate reads the saved values into the str* fields, and onCreateView then inflates the layout,
 * binds the widgets in initView and wires each control in initContent. Every control first shows
 * the stored value, then writes each change straight back through saveSetting. The update interval
 * is also pushed into Constant.intervalUpdate, once on creation and again when its dialog is
 * confirmed. onCreate must run before initView, because initView sizes the preview text from
 * strFontSize.
 */
package com.ctc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ctc.constant.Constant;
import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;

import ktc.CTC_Driver.R;

/**
 * 配置页面
 */
public class ConfigFragment extends CustomFragment{
	
	private MainActivity main;
	private FragmentController fc;
	private View view=null;
	
	private Button btnNotice;
	private Button btnCheck;
	private Button btnUnCheck;
	private Button btnAuto;
	
	private SeekBar barTxtSize;
	private TextView txtFontEx;
	
	private RadioGroup rgList;
	
	private RelativeLayout layoutIntval;
	private EditText edtIntval;
	
	private Button btnManual;
	private Button btnBot1;
	private Button btnBot2;
	private Button btnBot3;
	
	/**
	 * Cached preference values: "true"/"false" for the two switches, a point size for the font and
	 * "1" to "3" for the cargo list layout.
	 */
	private String strAutoLogin;
	private String strAutoUpdate;
	private String strFontSize;
	private String strCargoList;
	
	/**
	 * Update interval in seconds, kept as text because it is shown and stored as a string.
	 */
	private String strInterval;

	/**
	 * Preference key for the cargo list choice, which is stored as "1", "2" or "3".
	 */
	public static final String SP_PARAM_CARGO_LIST_TYPE = "cargoListType";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main=(MainActivity) getActivity();
		fc=FragmentController.getInstance(main);
		// Defaults when a key is absent: auto-login and auto-update on, font size 18, interval 3
		// and list type 1.
		SharedPreferences pref=main.getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
		strAutoLogin=pref.getString("autoLogin","true").toString();
		strAutoUpdate=pref.getString("autoUpdate","true").toString();
		strFontSize=pref.getString("fontSizeNew","18").toString();
		strInterval=pref.getString("interval", "3");

		strCargoList = pref.getString(SP_PARAM_CARGO_LIST_TYPE, "1");
		// A stored interval that is not a number resets both the cached text and
		// Constant.intervalUpdate to 3.
		try {
			Constant.intervalUpdate=Integer.parseInt(strInterval);
		} catch (NumberFormatException e) {
			strInterval="3";
			Constant.intervalUpdate=3;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.all_config_c,null);
		// initView must come first, because every init* method in initContent uses the widget
		// fields it fills.
		initView();
		initContent();
		return view;
	}
	/**
	 * 初始化内容
	 */
	private void initContent(){
		initNotice();
		initAutoLogin();
		initAutoUpdate();
		initFontSize();
		initCargoList();
	}
	/**
	 * 控制通知页面跳转
	 */
	private void initNotice(){
		btnNotice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				main.switchContent(fc.getNoticeFragmentModel());
			}
		});
	}
	/**
	 * 控制是否在程序启动时自动登录
	 */
	private void initAutoLogin(){
		// Auto-login uses two overlapping buttons. Only one is visible at a time: btnCheck means
		// on and btnUnCheck means off. Tapping the visible one swaps them and saves the new value
		// at once.
		if(strAutoLogin.equals("true")){
			btnUnCheck.setVisibility(View.INVISIBLE);
			btnCheck.setVisibility(View.VISIBLE);
			strAutoLogin="true";
		}else{
			btnUnCheck.setVisibility(View.VISIBLE);
			btnCheck.setVisibility(View.INVISIBLE);
			strAutoLogin="false";
		}
		btnUnCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnUnCheck.setVisibility(View.INVISIBLE);
				btnCheck.setVisibility(View.VISIBLE);
				strAutoLogin="true";
				saveSetting("autoLogin", strAutoLogin);
			}
		});
		btnCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnUnCheck.setVisibility(View.VISIBLE);
				btnCheck.setVisibility(View.INVISIBLE);
				strAutoLogin="false";
				saveSetting("autoLogin", strAutoLogin);
			}
		});
	}
	/**
	 * 配置后台获取信息的间隔
	 */
	private void initAutoUpdate(){
		// Same two-button pattern for auto-update. The interval row is shown only while
		// auto-update is on, and GONE removes it from the layout entirely.
		if(strAutoUpdate.equals("true")){
			btnManual.setVisibility(View.INVISIBLE);
			btnAuto.setVisibility(View.VISIBLE);
			strAutoUpdate="true";
			layoutIntval.setVisibility(View.VISIBLE);
		}else{
			btnManual.setVisibility(View.VISIBLE);
			btnAuto.setVisibility(View.INVISIBLE);
			strAutoUpdate="false";
			layoutIntval.setVisibility(View.GONE);
		}
		edtIntval.setText(strInterval);
		btnAuto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnManual.setVisibility(View.VISIBLE);
				btnAuto.setVisibility(View.INVISIBLE);
				strAutoUpdate="false";
				saveSetting("autoUpdate", strAutoUpdate);
				layoutIntval.setVisibility(View.GONE);
			}
		});
		btnManual.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnManual.setVisibility(View.INVISIBLE);
				btnAuto.setVisibility(View.VISIBLE);
				strAutoUpdate="true";
				saveSetting("autoUpdate", strAutoUpdate);
				layoutIntval.setVisibility(View.VISIBLE);
			}
		});
		
		// The interval field is not typed into directly. Tapping it opens a numeric dialog that is
		// prefilled with the current text, or with "0" when the field is empty.
		edtIntval.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout linear= (LinearLayout) View.inflate(main, R.layout.popdata, null);
				final EditText txtData=(EditText) linear.findViewById(R.id.txtData);
				txtData.setInputType(InputType.TYPE_CLASS_NUMBER);
				if(edtIntval.getText().toString().length()>0){
					txtData.setText(edtIntval.getText().toString());	
				}else{
					txtData.setText("0");
				}
				
				new AlertDialog.Builder(main).setTitle("输入间隔秒数").setView(linear)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// The field shows the raw input, but the stored value is normalised: blank
						// becomes "0" and every '-' is removed, so "-5" is saved as "5".
						edtIntval.setText(txtData.getText().toString());
						strInterval=txtData.getText().toString();
						if(strInterval.trim().length() == 0)
							strInterval = "0";
						else if(strInterval.trim().startsWith("-"))
							strInterval = strInterval.replace("-", "");
						// The text is saved before parsing. If parsing fails, for example for a
						// number too large for an int, Constant.intervalUpdate becomes 0 while the
						// preference keeps the text.
						saveSetting("interval", strInterval);
						try {
							Constant.intervalUpdate=Integer.parseInt(strInterval);
						} catch (NumberFormatException e) {
							Constant.intervalUpdate=0;
						}
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0,int arg1) {
						return;
					}
				}).show();
				
				
			}
		});
	}
	/**
	 * 配置页面内文本大小
	 */
	private void initFontSize(){
		// Seek bar progress is the font size minus 14. A stored "18" gives progress 4, and
		// dragging to 6 shows and saves "20".
		int psize=Integer.parseInt(strFontSize)-14;
		barTxtSize.setProgress(psize);
		barTxtSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtFontEx.setTextSize(14+progress);
				// Saves on every progress change, including each step while the user is dragging.
				saveSetting("fontSizeNew", String.valueOf(14+progress));
			}
		});
	}
	
	private void initCargoList(){
		RadioButton radioList1=(RadioButton) view.findViewById(R.id.radioList1);
		RadioButton radioList2=(RadioButton) view.findViewById(R.id.radioList2);
		RadioButton radioList3=(RadioButton) view.findViewById(R.id.radioList3);
		
		// A stored value other than "1" to "3" leaves no radio button checked.
		if(strCargoList.equals("1")){
			radioList1.setChecked(true);
		}else if(strCargoList.equals("2")){
			radioList2.setChecked(true);
		}else if(strCargoList.equals("3")){
			radioList3.setChecked(true);
		}
		
		rgList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rgroup, int id) {
				String listValue="";
				// Each radio button's tag carries its list number. The tag is parsed, and any
				// number outside 1 to 3 saves an empty string.
				RadioButton rButton=(RadioButton) view.findViewById(id);
				int value=Integer.parseInt(rButton.getTag().toString());
				switch (value) {
				case 1:
					listValue="1";
					break;
				case 2:
					listValue="2";
					break;
				case 3:
					listValue="3";
					break;
				default:
					break;
				}
				saveSetting(SP_PARAM_CARGO_LIST_TYPE,listValue);
			}
		});
	}
	private void initView(){
		btnNotice=(Button) view.findViewById(R.id.btnNotice);
		btnCheck=(Button) view.findViewById(R.id.btnCheck);
		btnUnCheck=(Button) view.findViewById(R.id.btnUnCheck);
		btnAuto=(Button) view.findViewById(R.id.btnAuto);
		btnManual=(Button) view.findViewById(R.id.btnManual);
		barTxtSize=(SeekBar) view.findViewById(R.id.barTxtSize);
		txtFontEx=(TextView) view.findViewById(R.id.txtFontEx);
		// Sizes the preview text from the saved font size before initFontSize sets the seek bar.
		txtFontEx.setTextSize(Integer.parseInt(strFontSize));
		rgList=(RadioGroup) view.findViewById(R.id.radioGroupList);
		layoutIntval=(RelativeLayout) view.findViewById(R.id.layout_config_intval);
		edtIntval=(EditText) view.findViewById(R.id.edt_config_intval);
		
		btnBot1=(Button) view.findViewById(R.id.btn1);
		btnBot2=(Button) view.findViewById(R.id.btn2);
		btnBot3=(Button) view.findViewById(R.id.btnConfig);
		btnBot1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				main.switchContent(fc.getCargoListFragmentModel());
			}
		});
		btnBot2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "My list" needs a login. Without one, the secondary menu opens and a toast asks
				// the user to log in.
				if(main.isLogin())
					main.switchContent(fc.getCargoMyListFragmentModel());
				else{
					main.showSecondaryMenu();
					main.toast("请先登录“物流通”");
				}
			}
		});
	}
	
	/**
	 * Opens the same preferences file that onCreate reads and commits one key synchronously per
	 * call.
	 */
	private void saveSetting(String key,String value){
		SharedPreferences pref=main.getSharedPreferences("KTC_Driver",Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public void v(String msg){
		Log.v("ConfigFragment", msg);
	}

}
