/*
 * Shows the user's saved cargo entries for a date range fetched from a remote service, and lets
 * the user delete one entry, clear the range or dial an owner's phone. onCreate sets the default
 * range. onCreateView builds the views, writes the range into the two date labels and requests the
 * list. SetList reads the range back from those labels, so initDate must run before it. Each
 * request shows the activity's progress dialog and dismisses it in a callback, and the adapter is
 * changed only from success callbacks.
 */
package com.ctc.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctc.adapter.CargoListAdapter;
import com.ctc.constant.Constant;
import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;
import com.ctc.objects.CarordObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CargoMyListFragment extends CustomFragment {

	CargoListAdapter adapter ;
	FragmentController fc;
	MainActivity main;
	FinalHttp fh;
	ListView list ;
	
	private final int PROGRESS_DIALOG = 0;
	
	int nCount = 0;
	int nSCount = 0;
	
	/**
	 * Filter values loaded from the "KTC" preferences in initView; "_" is the default when nothing
	 * is stored.
	 */
	String Condition1 = "_";
	String Condition2 = "_";
	String Condition3 = "_";
	String Condition4 = "_";
	String Condition5 = "_";
	
    /**
     * Start (1) and end (2) of the range, with months kept 1-based; the date dialogs convert to
     * and from the picker's 0-based months.
     */
    private int mYear1;
	private int mMonth1;
	private int mDay1;
    private int mYear2;
	private int mMonth2;
	private int mDay2;
	
	private TextView txtSDate;
	private TextView txtEDate;
	View view = null;
	String sDate = "";
	String eDate = "";
	String code ="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (MainActivity)getActivity();
		fc = FragmentController.getInstance(main);
		fh = Constant.getFinalHttp();
		
		long time= System.currentTimeMillis();  

        // The range ends today.
        final Calendar c = Calendar.getInstance();  
        mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1; // 获取当前月份
        mDay2 = c.get(Calendar.DAY_OF_MONTH); //获得天数
        
        // 开始日期默认为30天前
        c.setTimeInMillis(time-30L*1000L*60L*60L*24L); 
        // The calendar now holds the moment 30 days earlier; the offset 30*24*60*60*1000 =
        // 2,592,000,000 ms exceeds int range, which is why it is computed with long factors.
        mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        log(mYear1+"-"+mMonth1+"-"+mDay1+":"+mYear2+"-"+mMonth2+"-"+mDay2);
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView finds the date labels, initDate fills them, and SetList reads
		// them back to build the request.
		view = inflater.inflate(R.layout.all_cargomylist_c, null);
		initView();
		initDate();
		SetList();
		return view;
	}

	private void initView(){

		list = (ListView)view.findViewById(R.id.list);
		adapter = new CargoListAdapter(getActivity());
		list.setAdapter(adapter);
		// The clicked position indexes the adapter directly, so the detail dialog shows the entry
		// at that row.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				showMsgDetail(adapter.getItem(arg2));
			}
		});

		Button btn1 = (Button)view.findViewById(R.id.btn1);
		Button btnConfig = (Button)view.findViewById(R.id.btnConfig);

		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.switchContent(fc.getCargoListFragmentModel());
			}
		});
		// Clearing asks for confirmation first; only the positive button calls cleanList, which
		// removes the saved entries for the currently shown range on the server.
		btnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder bui = new AlertDialog.Builder(main);
				bui.setIcon(R.drawable.ctc_icon);
				bui.setTitle("提示：");
				bui.setMessage("您是否确认要清空保存的货物信息?");
				bui.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cleanList();
					}
				});
				bui.setNegativeButton("取消", null);
				bui.create().show();
			}
		});

		SharedPreferences pref = main.getSharedPreferences("KTC", Context.MODE_PRIVATE);
		this.Condition1 = pref.getString("Condition1", "_");
		this.Condition2 = pref.getString("Condition2", "_");
		this.Condition3 = pref.getString("Condition3", "_");
		this.Condition4 = pref.getString("Condition4", "_");
		this.Condition5 = pref.getString("Condition5", "_");
		
		txtSDate = (TextView) view.findViewById(R.id.txtSDate);
		txtEDate = (TextView) view.findViewById(R.id.txtEDate);
		
		txtSDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateDialog1();
			}
		});
		
		txtEDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateDialog2();
			}
		});
	}
	
	/**
	 * DatePickerDialog expects a 0-based month, so the stored 1-based month is reduced by one here
	 * and raised again in the listener.
	 */
	private void showDateDialog1() {  
		new DatePickerDialog(main, mDateSetListener1, mYear1, mMonth1 - 1, mDay1)
				.show();
	}  
	
	/**
	 * Picking a new start date updates the label and reloads the list at once; the end-date
	 * listener below does the same for the end of the range.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear1 = year;
			mMonth1 = monthOfYear + 1;
			mDay1 = dayOfMonth;
			initDate();
			SetList();
		}
	};

	private void showDateDialog2() {  
		new DatePickerDialog(main, mDateSetListener2, mYear2, mMonth2 - 1, mDay2)
				.show();
	}  
	
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear2 = year;
			mMonth2 = monthOfYear + 1;
			mDay2 = dayOfMonth;
			initDate();
			SetList();
		}
	};
	
	private void initDate(){
		// Builds yyyy-MM-dd strings; ZeroPlus pads one-digit values, so month 7 and day 5 become
		// "07" and "05".
		sDate = mYear1+"-"+ZeroPlus(mMonth1+"")+"-"+ZeroPlus(mDay1+"");
		eDate = mYear2+"-"+ZeroPlus(mMonth2+"")+"-"+ZeroPlus(mDay2+"");
		txtSDate.setText(sDate);
		txtEDate.setText(eDate);
	}
	
	/**
	 * Prefixes one zero to any string shorter than two characters; other strings are returned
	 * unchanged.
	 */
	private String ZeroPlus(String strValue){
		String rtnValue;
		if (strValue.length()<2) {
			rtnValue = "0"+strValue;
		}else {
			rtnValue = strValue;
		}
		return rtnValue;
	}
	
	/**
	 * Takes the range from the label text rather than the numeric fields, and shows the progress
	 * dialog before starting the asynchronous request; exceptions thrown while starting it are
	 * only logged.
	 */
	protected void SetList() {
		try {
			sDate = txtSDate.getText().toString();
			eDate = txtEDate.getText().toString();
			main.showDialog(PROGRESS_DIALOG);
			WorkSetList();
			
		} catch (Exception ex) {
			log("error:"+ex.toString());
		}
	}
	
	protected void WorkSetList() {
		
		// Parameters travel as comma-separated key=value pairs inside the path, using the
		// activity's user number and the current range.
		String url = "http://203.0.113.10:82/CTC3/ApiService/CargoStoreList/"
				+"cwnum="+this.main.getCwnum()
				+",sDate="+this.sDate
				+",eDate="+this.eDate;
		log("请求接口:"+url);
		fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
            	log("返回结果:"+t.toString());
            	requestSuccess(t.toString());
            	main.dismissDialog(PROGRESS_DIALOG);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	log("请求失败:"+strMsg);
            	main.dismissDialog(PROGRESS_DIALOG);
            }
         });
		
	}
	
	protected void requestSuccess(String result) {
		// The XML response becomes one map per CarordInfo element under ArrayOfCarordInfo, and
		// each map fills five fields of a CarordObject.
		List<HashMap<String, String>> maps = Constant
				.XmlFormatToList(result, "ArrayOfCarordInfo", "CarordInfo");
		// Clearing first makes each response replace the shown list rather than add to it.
		adapter.clearList();
		for (HashMap<String, String> map : maps) {
			CarordObject obj = new CarordObject();
			obj.setCarordnum(map.get("carordnum"));
			obj.setEtc(map.get("etc"));
			obj.setLoacity(map.get("loacity"));
			obj.setReal_phone(map.get("real_phone"));
			obj.setRegdate(map.get("regdate"));
			
			adapter.addObjAtStart(obj);
		}
		
		adapter.notifyDataSetInvalidated();
		
		// With no entries in the response, the user is told to add some from the cargo information
		// screen.
		if (adapter.getCount() == 0) {
			toast("暂无收藏信息,请到货物信息中添加");
		}
	}
	
	private void cleanList(){
		// Uses the same cwnum and date range fields as the last list request, so what is removed
		// on the server matches the range on screen.
		String url = "http://203.0.113.10:82/CTC3/ApiService/CargoStoreClear/"
				+"cwnum="+this.main.cwnum
				+",sDate="+this.sDate
				+",eDate="+this.eDate;
		log("删除交易接口:"+url);
		fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onLoading(long count, long current) {
            	main.showDialog(PROGRESS_DIALOG);
            }
            @Override
            public void onSuccess(Object t) {
            	main.dismissDialog(PROGRESS_DIALOG);
            	main.toast("记录已清空！");
            	// Local entries are cleared only after the server reports success.
            	adapter.clearList();
    			adapter.notifyDataSetInvalidated();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	main.dismissDialog(PROGRESS_DIALOG);
            	main.toast("非常抱歉！清空记录失败，请稍后再试。");
            }
         });
	}
	
	
	
	
	private void showMsgDetail(final CarordObject obj){
		AlertDialog.Builder bui = new AlertDialog.Builder(main);
		View view = View.inflate(main, R.layout.dialog_cargo_detail, null);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.layoutDialog);
		TextView txtLoacity = (TextView)view.findViewById(R.id.txtLoacity);
		TextView txtEtc = (TextView)view.findViewById(R.id.txtEtc);
		txtLoacity.setText("出发地:"+obj.getLoacity());
		txtEtc.setText(obj.getEtc());
		// Values of five characters or fewer add no call rows; longer ones are split on "X" and
		// each piece longer than four characters gets its own row, so two numbers joined by X
		// yield two call buttons.
		if (obj.getReal_phone().length()>5) {
			String[] phones = obj.getReal_phone().split("X");
			for (final String phone : phones) {
				if (phone.length()>4) {
					View viewPhone = View.inflate(main, R.layout.dialog_callowner, null);
					TextView txtPhone = (TextView)viewPhone.findViewById(R.id.txtPhone);
					Button btnCall = (Button)viewPhone.findViewById(R.id.btnCall);
					layout.addView(viewPhone);
					txtPhone.setText(phone);
					btnCall.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							callOwner(phone);
						}
					});
				}
			}
		}
		
		// The inflated layout, including any call rows, is used as the dialog's custom title.
		bui.setCustomTitle(view);
		
		bui.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delStoreCargoMsg(obj);
			}
		});
		bui.setNegativeButton("关闭", null);
		bui.setCancelable(true);
		bui.create().show();
	}

	/**
	 * 删除收藏货物信息
	 * @param obj
	 */
	private void delStoreCargoMsg(final CarordObject obj){
		// The entry is identified by its carordnum together with the user's cwnum.
		String url = "http://203.0.113.10:82/CTC3/ApiService/CargoStoreDel/"
				+"cwnum="+this.main.cwnum
				+",carordnum="+obj.getCarordnum();
		log("删除交易接口:"+url);
		fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onLoading(long count, long current) {
            	main.showDialog(PROGRESS_DIALOG);
            }
            @Override
            public void onSuccess(Object t) {
            	main.dismissDialog(PROGRESS_DIALOG);
            	// The entry leaves the list only after the server confirms deletion; on failure
            	// the list stays unchanged.
            	adapter.delObj(obj);
            	adapter.notifyDataSetChanged();
            	toast("记录已删除");
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	main.dismissDialog(PROGRESS_DIALOG);
            	main.toast("非常抱歉！删除记录失败，请稍后再试。");
            }
         });
	}
	
	/**
	 * 拨打货主电话
	 * @param phone
	 */
	private void callOwner(String phone){
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
		startActivity(intent);
	}
	
	public void toast(String strContent){
		// A null message is shown as the text NULL.
		if(strContent == null){
			strContent = "NULL";
		}
		Toast.makeText(main, strContent.toString(), Toast.LENGTH_LONG).show();
	}
	
	private void log(String msg){
		Log.v("CargoMyListFragment", msg);
	}
}
