/*
 * Shows a refreshable list of cargo orders fetched over HTTP as XML and filtered by origin and
 * destination areas, which are picked on two wheel pickers and persisted in the "KTC_Driver"
 * preferences. SetList builds the request, and requestListSuccess parses the reply and either
 * prepends newer items (START) or appends older ones (END) to the adapter. The START path is
 * driven by first load, pull-to-refresh, area changes and a Handler loop that repeats while the
 * list is scrolled to the top and the fragment is resumed. Tapping an item or the voice button
 * first passes a membership check based on main.level and main.isEnd before a detail dialog or the
 * voice screen opens.
 */
package com.ctc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctc.adapter.CargoListAdapter;
import com.ctc.constant.Constant;
import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;
import com.ctc.objects.CarordObject;
import com.ctc.wheel.ArrayWheelAdapter;
import com.ctc.wheel.OnWheelChangedListener;
import com.ctc.wheel.WheelView;
import com.ctc.widget.NLPullRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CargoListFragment extends CustomFragment implements NLPullRefreshView.RefreshListener{

	private MainActivity main;

	private View view;
	private NLPullRefreshView listLayout;
	private ListView list;
	private CargoListAdapter adapter;

	/**
	 * Preference keys under which the chosen origin and destination are saved and restored.
	 */
	private final String FROM_PROVINCE = "fromProvince";
	private final String FROM_CITY = "fromCity";
	private final String TO_PROVINCE = "toProvince";
	private final String TO_CITY = "toCity";

	private FragmentController fc;

	// 增加异步HTTP支持
	private FinalHttp fh;

	public Button btnSearch1, btnSearch2;

	/**
	 * Sent as the "type" request parameter and used again on the reply to choose prepend (1) or
	 * append (2).
	 */
	private final int TYPE_GET_MSG_POSI_START = 1;
	private final int TYPE_GET_MSG_POSI_END = 2;


	private RelativeLayout layoutChooseCity;
	/**
	 * btnCurrentArea remembers which search button opened the picker, so confirm and cancel know
	 * whether to update the origin or the destination.
	 */
	private Button btnSureArea, btnCancleArea, btnCurrentArea;
	private WheelView wvProvince, wvCity;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, here the UI
	 * thread, so list updates it triggers run there.
	 */
	private Handler hand;
	private Runnable autoUpdateThread;

	int nCount = 0, nSCount = 0;

	public CargoListFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (MainActivity) getActivity();
		fc = FragmentController.getInstance(main);
		fh = Constant.getFinalHttp();
		
		// Runs before onCreateView, so the area fields and interval already hold saved values when
		// the buttons and first request are built.
		getDataFromSp();
	}

	private void getDataFromSp() {
		SharedPreferences pref = main.getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
		fromProvince = pref.getString(FROM_PROVINCE, "全国");
		fromCity = pref.getString(FROM_CITY, "全部");
		toProvince = pref.getString(TO_PROVINCE, "全国");
		toCity = pref.getString(TO_CITY, "全部");
		// Stored as text; only the exact string "true" enables the periodic reload in
		// ConnectionSocketSend.
		autoUpdate = pref.getString("autoUpdate", "true");	
		String interval = pref.getString("interval", "3");
		// Integer.parseInt throws NumberFormatException if the stored interval is not a number;
		// the value is in seconds and is converted by setAutoUpdate.
		Constant.intervalUpdate = Integer.parseInt(interval);
		condition1 = pref.getString("cargoListType", "1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_cargolist_b, null);
		initView();
		initListClickListener();
		initControls();

		// Initial load with marker "0" at the START position; the auto-refresh timer is armed
		// right after.
		SetList("0", TYPE_GET_MSG_POSI_START);
		setAutoUpdate();
		return view;

	}

	private void initView() {
		listLayout = (NLPullRefreshView) view.findViewById(R.id.refresh_root);
		list = (ListView) view.findViewById(R.id.list);
		// The adapter calls back with the order number of its last item when more is needed, which
		// becomes the marker for an END (older) request.
		adapter = new CargoListAdapter(main, new CargoListAdapter.CargoListLoadMore() {
			@Override
			public void cargoListLoadMore(String carordnum) {
				loadMore(carordnum);
			}
		});
		list.setAdapter(adapter);
		if (listLayout != null) {
			listLayout.setRefreshListener(this);
		}
	}

	protected void loadMore(String carordnum) {
		SetList(carordnum, TYPE_GET_MSG_POSI_END);
	}

	private void initListClickListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				if (main.isLogin()) {
					isNeedPayment(arg2);
				} else {
					main.warnLogin();
				}
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Auto refresh runs only while the first row is visible, so new rows are not
				// prepended under a user reading further down.
				if (list.getFirstVisiblePosition() == 0)
					resumeAtuoRequest();
				else
					stopAutoRequest();
			}
		});
	}

	private void initControls() {
		// 查看语音详情
		Button btnTTS = (Button) view.findViewById(R.id.btnTTS);
		
		btnTTS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if(main.isLogin())
					isNeedPayment2();
				else
					main.warnLogin();
			}
		});
		
		
		// 加载区域的选择
		btnSearch1 = (Button) view.findViewById(R.id.btnSearch1);
		btnSearch2 = (Button) view.findViewById(R.id.btnSearch2);

		// setBtnFromArea and setBtnToArea overwrite currentProvince/currentCity as a side effect,
		// which is why both are reset on the next lines.
		btnSearch1.setText(setBtnFromArea());
		btnSearch2.setText(setBtnToArea());

		currentProvince = "全国";
		currentCity = "全部";

		layoutChooseCity = (RelativeLayout) view.findViewById(R.id.layout_choose_city);
		layoutChooseCity.setBackgroundColor(Color.argb(180, 0, 0, 0));

		btnSureArea = (Button) view.findViewById(R.id.btn_sure_choose);
		btnCancleArea = (Button) view.findViewById(R.id.btn_cancle_choose);

		wvProvince = (WheelView) view.findViewById(R.id.wv_province);
		wvCity = (WheelView) view.findViewById(R.id.wv_city);

		wvProvince.setAdapter(new ArrayWheelAdapter<String>(Constant.getProvinecs(getResources()))); // 数据源

		wvCity.setAdapter(new ArrayWheelAdapter<String>(Constant.getBeijingCitys(getResources()))); // 默认值为北京全市

		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The province index also indexes the city arrays from Constant.getCitys, so the
				// two resource lists must stay in the same order; the city wheel resets to its
				// first entry.
				wvCity.setAdapter(new ArrayWheelAdapter<String>(Constant.getCitys(getResources())[newValue])); // 数据源
				wvCity.setCurrentItem(0);
				currentProvince = wvProvince.getAdapter().getItem(newValue);
				btnCurrentArea.setText(currentProvince);
			}
		});

		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentCity = wvCity.getAdapter().getItem(newValue);
				btnCurrentArea.setText(setBtnArea());
			}
		});

		btnSearch1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snapshot the wheel selection before opening the picker so cancel has a starting
				// point and the label reflects the wheels.
				currentProvince = wvProvince.getAdapter().getItem(wvProvince.getCurrentItem());
				currentCity = wvCity.getAdapter().getItem(wvCity.getCurrentItem());
				showAreaView(btnSearch1);
			}
		});
		btnSearch2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentProvince = wvProvince.getAdapter().getItem(wvProvince.getCurrentItem());
				currentCity = wvCity.getAdapter().getItem(wvCity.getCurrentItem());
				showAreaView(btnSearch2);
			}
		});

		btnSureArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm writes the picked pair to origin or destination depending on which
				// button opened the panel; saveArea then persists it and reloads the list.
				if (btnCurrentArea == btnSearch1) {
					fromProvince = currentProvince;
					fromCity = currentCity;
					btnSearch1.setText(setBtnFromArea());
				} else if (btnCurrentArea == btnSearch2) {
					toProvince = currentProvince;
					toCity = currentCity;
					btnSearch2.setText(setBtnToArea());
				}
				hideAreaView();
				saveArea();
			}

		});

		btnCancleArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAreaView();
				currentCity = wvCity.getAdapter().getItem(wvCity.getCurrentItem());

				// Cancel discards the wheel choice by restoring current* from the saved origin or
				// destination and redrawing that button's label.
				if (btnCurrentArea == btnSearch1) {
					currentProvince = fromProvince;
					currentCity = fromCity;
				} else if (btnCurrentArea == btnSearch2) {
					currentProvince = toProvince;
					currentCity = toCity;
				}
				btnCurrentArea.setText(setBtnArea());
			}
		});

		// The hint toast shows unless the "Help" preference is set to something other than "true".
		if (main.getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE).getString("Help", "true").toString().equals("true")) {
			toast("尝试向下或向上滑动\n可以加载更多的货物信息");
		}
	}

	/**
	 * Builds the list query and fires it asynchronously; carordnum is the paging marker ("0" for a
	 * fresh load) and msgPosi picks prepend or append when the reply arrives.
	 */
	private void SetList(String carordnum, int msgPosi) {
		try {
			// "_" means no restriction. For example, origin 全国 (nationwide) sends Area2=_ and
			// Area21=_, while 广东 with 全部 (all cities) sends Area2=广东 and Area21=_; a city is only
			// sent when its province is set.
			String area2 = "_", area21 = "_";
			String area3 = "_", area31 = "_";
			if (!fromProvince.equals("全国")) {
				area2 = fromProvince;
				if (!fromCity.equals("全部")) {
					area21 = fromCity;
				}
			}
			if (!toProvince.equals("全国")) {
				area3 = toProvince;
				if (!toCity.equals("全部")) {
					area31 = toCity;
				}
			}

			String url = "http://203.0.113.10:82/CTC3/ApiService/KtcCarListCustom/" + "cwnum=" + main.getCwnum() + ",Condition1=" + condition1 + ",Condition2=_,Condition3=_,Condition4=_,Area2=" + area2 + ",Area21=" + area21 + ",Area3=" + area3 + ",Area31=" + area31 + ",carordnum=" + carordnum + ",type=" + msgPosi;
			v("加载列表:" + url);
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onSuccess(Object t) {
					requestListSuccess(t.toString(), msgPosi);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On failure the loading flag and pull-to-refresh spinner are still cleared so
					// the list does not stay stuck in a loading state.
					adapter.setLoading(false);
					listLayout.finishRefresh();
				}
			});
		} catch (Exception ex) {
			v(ex.toString());
		}
	}

	private void requestListSuccess(String result, int msgPosi) {
		// Each CarordInfo element becomes one map of field name to text, which the update methods
		// copy into CarordObject instances.
		List<HashMap<String, String>> maps = Constant.XmlFormatToList(result, "ArrayOfCarordInfo", "CarordInfo");
		if (msgPosi == TYPE_GET_MSG_POSI_START) {
			updateListAtStart(maps);
		} else if (msgPosi == TYPE_GET_MSG_POSI_END) {
			updateListAtEnd(maps);
		}
	}

	private void updateListAtStart(List<HashMap<String, String>> maps) {
		for (HashMap<String, String> map : maps) {
			CarordObject obj = new CarordObject();
			obj.setCarordnum(map.get("carordnum"));
			obj.setEtc(map.get("etc"));
			obj.setLoacity(map.get("loacity"));
			obj.setReal_phone(map.get("real_phone"));
			obj.setRegdate(map.get("regdate"));
			adapter.addObjAtStart(obj);
		}
		adapter.notifyDataSetChanged();
		// After adding newer items the list jumps to the top so they are visible, which also keeps
		// the auto-refresh scroll check active.
		list.setSelection(0);
		adapter.setLoading(false);
		listLayout.finishRefresh();
	}

	/**
	 * Same mapping as updateListAtStart but appends and leaves the scroll position alone, so
	 * loading older items does not jump.
	 */
	private void updateListAtEnd(List<HashMap<String, String>> maps) {
		for (HashMap<String, String> map : maps) {
			CarordObject obj = new CarordObject();
			obj.setCarordnum(map.get("carordnum"));
			obj.setEtc(map.get("etc"));
			obj.setLoacity(map.get("loacity"));
			obj.setReal_phone(map.get("real_phone"));
			obj.setRegdate(map.get("regdate"));
			adapter.addObjAtEnd(obj);
		}
		adapter.notifyDataSetChanged();
		adapter.setLoading(false);
		listLayout.finishRefresh();
	}

	// 出发地：
	private String fromProvince = "全国";
	private String fromCity = "全部";
	private String toProvince = "全国";
	private String toCity = "全部";
	private String autoUpdate = "true";
	private String condition1 = "1";
	private String currentProvince = "全国";
	private String currentCity = "全部";

	private void saveArea() {
		SharedPreferences sp = main.getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(FROM_PROVINCE, fromProvince);
		editor.putString(FROM_CITY, fromCity);
		editor.putString(TO_PROVINCE, toProvince);
		editor.putString(TO_CITY, toCity);
		// commit writes synchronously; the adapter is then emptied and reloaded from marker "0" so
		// the list reflects only the new filter.
		editor.commit();

		adapter.clearList();
		SetList("0", TYPE_GET_MSG_POSI_START);
		toast("已保存！" + "\n出发地:" + fromProvince + fromCity + "\n目的地:" + toProvince + toCity);
	}

	private void v(String msg) {
		Log.v("CargoList", msg);
	}

	public void toast(String strContent) {
		if (strContent == null)
			strContent = "NULL";
		main.toast(strContent);
	}

	public void MessageBox(String strTitle, String strContent) {
		AlertDialog.Builder bld = new AlertDialog.Builder(main);
		bld.setTitle(strTitle);
		bld.setMessage(strContent);
		bld.setIcon(R.drawable.ktc_icon);
		// The only button is labelled 取消 (cancel) and just dismisses the dialog.
		bld.setPositiveButton("取消", null);
		bld.show();
	}

	private void showAreaView(Button v) {
		layoutChooseCity.setVisibility(View.VISIBLE);
		btnCurrentArea = v;
	}

	private void hideAreaView() {
		layoutChooseCity.setVisibility(View.GONE);
	}

	private String setBtnFromArea() {
		currentProvince = fromProvince;
		currentCity = fromCity;
		return setBtnArea();
	}

	private String setBtnToArea() {
		currentProvince = toProvince;
		currentCity = toCity;
		return setBtnArea();
	}

	/**
	 * Builds a short label, province plus city, truncating long cities. For example, a
	 * three-character province with a four-character city keeps one city character (黑龙江 + 哈尔滨市
	 * gives 黑龙江哈...); otherwise a city longer than three characters keeps two. With 全部 only the
	 * province is shown.
	 */
	private String setBtnArea() {
		String s = "";
		if (!currentCity.equals("全部")) {
			String city = currentCity;
			if (currentProvince.length() == 3 && currentCity.length() > 2) {
				city = currentCity.substring(0, 1) + "...";
			} else if (currentCity.length() > 3) {
				city = currentCity.substring(0, 2) + "...";
			}
			s = currentProvince + city;
		} else {
			s = currentProvince;
		}
		return s;
	}

	/**
	 * Converts the saved interval in seconds to milliseconds, with values under 3 replaced by 2500
	 * ms; for example 5 gives 5000 ms.
	 */
	private void setAutoUpdate() {
		int interval = Constant.intervalUpdate;
		if (interval < 3) {
			interval = 2500;
		} else {
			interval = interval * 1000;
		}
		final int fInterval = interval;
		
		hand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					ConnectionSocketSend();
				} catch (IOException e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
		// Each run posts a message that triggers a reload and then re-posts itself, so the reload
		// repeats every fInterval until the callbacks are removed.
		autoUpdateThread = new Runnable() {
			@Override
			public void run() {
				hand.sendEmptyMessage(0);
				hand.postDelayed(this, fInterval);
			}
		};
		hand.postDelayed(autoUpdateThread, interval);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreateView has already armed a timer; removing it from the old handler before
		// setAutoUpdate builds a new one keeps only one loop running.
		hand.removeCallbacks(autoUpdateThread);
		setAutoUpdate();
	}

	private void ConnectionSocketSend() throws IOException {
		v("自动刷新!~!~!~!~!~!~!~~" + adapter.getCount());
		// The loop keeps ticking when auto update is off; only the request is skipped. getStartNum
		// is the marker asking for items newer than the current first one.
		if (autoUpdate.equals("true")) {
			SetList(adapter.getStartNum(), TYPE_GET_MSG_POSI_START);
		}
	}

	@Override
	public void onPause() {
		// Stops the loop while the fragment is not visible; onResume re-arms it.
		hand.removeCallbacks(autoUpdateThread);
		super.onPause();
	}

	@Override
	public void onRefresh(NLPullRefreshView view) {
		SetList(adapter.getStartNum(), TYPE_GET_MSG_POSI_START);
	}

	/**
	 * arg2 is the tapped list position. With isEnd "1", associate (准会员) and full (正式会员) members
	 * get a contact prompt instead of details; with isEnd "0", associates see a 24-hour free-use
	 * notice before the details and others see them directly. Other values do nothing.
	 */
	private void isNeedPayment(int arg2) {
		final CarordObject obj = adapter.getItem(arg2);
		String level = main.level;
		String isEnd = main.isEnd;
		if(isEnd.equals("1")){
			if(level.equals("准会员")){
				makeAlert("加入正式会员", "尊敬的用户您好，继续使用需加入正式会员，咨询详情请拨打："+this.getString(R.string.ctc_phone_str));
			}else if(level.equals("正式会员")){
				makeAlert("请继续缴费", "尊敬的用户您好，继续使用需要缴纳费用，给您带来不便，敬请谅解，咨询详情请拨打："+this.getString(R.string.ctc_phone_str));
			}
		}else if(isEnd.equals("0")){
			if(level.equals("准会员")){
				new AlertDialog.Builder(main).setTitle("提示").setIcon(R.drawable.ctc_icon)
				.setMessage("从注册时间开始，您可以免费使用24小时，详情请咨询："+main.getString(R.string.ctc_phone_str)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showMsgDetail(obj);
					}
				}).show();
			}else{
				showMsgDetail(obj);
			}
		}
	}

	private void showMsgDetail(final CarordObject obj) {
		AlertDialog.Builder bui = new AlertDialog.Builder(main);
		View view = View.inflate(main, R.layout.dialog_cargo_detail, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutDialog);
		TextView txtLoacity = (TextView) view.findViewById(R.id.txtLoacity);
		TextView txtEtc = (TextView) view.findViewById(R.id.txtEtc);

		txtLoacity.setText("出发地:" + obj.getLoacity());
		txtEtc.setText(obj.getEtc());
		
		// Phone numbers come as one string joined by "X"; only parts longer than four characters
		// get a row. For example "12345X678" yields one row for "12345" and skips "678".
		if (obj.getReal_phone().length() > 5) {
			String[] phones = obj.getReal_phone().split("X");
			for(final String phone : phones){
				if(phone.length() > 4){
					View viewPhone = View.inflate(main, R.layout.dialog_callowner, null);
					TextView txtPhone = (TextView) viewPhone.findViewById(R.id.txtPhone);
					Button btnCall = (Button) viewPhone.findViewById(R.id.btnCall); 
					layout.addView(viewPhone);
					txtPhone.setText(phone);
					btnCall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							callOwner(phone);
						}
					});
				}
			}
		}
		// The inflated layout is used as the dialog's custom title, so the detail text and call
		// rows appear above the buttons.
		bui.setCustomTitle(view);
		bui.setPositiveButton("收藏", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				storeCargoMsg(obj);
			}
		});
		bui.setNegativeButton("关闭", null);
		bui.setCancelable(true);

		bui.create().show();
	}

	private void callOwner(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	private void storeCargoMsg(final CarordObject obj) {
		String url = "http://203.0.113.10:82/CTC3/ApiService/CargoStore/" + "cwnum=" + main.cwnum + ",carordnum=" + obj.getCarordnum();
		v(url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Map<String, String> map = Constant.XmlFormatToObj(t.toString(), "Common");
				// The server signals a saved favourite with rtnValue "0"; any other value is
				// reported as failure.
				if(map.get("rtnValue").equals("0")){
					toast("收藏信息成功，您可以到交易记录中查看收藏信息");
				}else{
					toast("收藏信息失败，请稍候再试");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				toast("收藏信息失败，请稍候再试");
			}
		});
	}
	
	/**
	 * Same membership gate as isNeedPayment, but the allowed path switches the main content to the
	 * voice cargo screen instead of showing item details.
	 */
	private void isNeedPayment2() {
		String level = main.level;
		String isEnd = main.isEnd;

		if(isEnd.equals("1")){
			if(level.equals("准会员")){
				makeAlert("加入正式会员", "尊敬的用户您好，继续使用需加入正式会员，咨询详情请拨打："+this.getString(R.string.ctc_phone_str));
			}else if(level.equals("正式会员")){
				makeAlert("请继续缴费", "尊敬的用户您好，继续使用需要缴纳费用，给您带来不便，敬请谅解，咨询详情请拨打："+this.getString(R.string.ctc_phone_str));
			}
		}else if(isEnd.equals("0")){
			if(level.equals("准会员")){
				new AlertDialog.Builder(main).setTitle("提示").setIcon(R.drawable.ctc_icon)
				.setMessage("从注册时间开始，您可以免费使用24小时，详情请咨询："+main.getString(R.string.ctc_phone_str)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						main.switchContent(fc.getCargoTtsFragmentModel());
					}
				}).show();
			}else{
				main.switchContent(fc.getCargoTtsFragmentModel());
			}
		}
		
	}
	
	/**
	 * Offers to dial the customer service number from resources or cancel; used when membership or
	 * payment blocks access.
	 */
	private void makeAlert(String title, String msg) {
		AlertDialog.Builder bui = new AlertDialog.Builder(main);
		bui.setTitle(title).setIcon(R.drawable.ctc_icon).setMessage(msg)
				.setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.ctc_phone)));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).create().show();
	}
	
	@Override
	public void stopAutoRequest() {
		// The isStopAuto flag makes repeated scroll callbacks cheap and lets resumeAtuoRequest
		// know a restart is needed.
		if(isStopAuto)return;
		if(list.getFirstVisiblePosition()>0){
			hand.removeCallbacks(autoUpdateThread);
			isStopAuto = true;
		}
	}
	boolean isStopAuto = false;
	/**
	 * Restarts the loop only if it was stopped by scrolling. The delay is the saved seconds times
	 * 1000, with 0 mapped to 1000 ms; for example 3 gives 3000 ms.
	 */
	public void resumeAtuoRequest() {
		if(isStopAuto){
			hand.removeCallbacks(autoUpdateThread);
			int interval = Constant.intervalUpdate;
			if (interval == 0) {
				interval = 1000;
			} else {
				interval = interval * 1000;
			}
			hand.postDelayed(autoUpdateThread, interval);
			isStopAuto = false;
		}
	}
	
}
