/*
 * Fetches notices from a web service and shows one expandable group per notice. mode picks the
 * kind: "1" from the normal button and "2" from the pop button, and each tap refetches. getNotice
 * builds a GET request from the stored cwnum and the mode. On success the text is cleaned and
 * passed to setList, which rebuilds the NoticeObject list and replaces the adapter's contents. A
 * failed request leaves the list as it was.
 */
package com.ctc.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.ctc.adapter.NoticeListAdapter;
import com.ctc.constant.Constant;
import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;
import com.ctc.objects.NoticeObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class NoticeFragment extends CustomFragment {
	
	private Button btnNormal;
	private Button btnPop;
	
	private Button btnBot1;
	private Button btnBot2;
	private Button btnBot3;
	
	private ExpandableListView listView;
	private NoticeListAdapter adapter;
	
	private FinalHttp fh;
	private FragmentController fc;
	
	private View view=null;
	private MainActivity main;
	
	/**
	 * Starts at "1", so the first load from onCreateView shows normal notices.
	 */
	private String mode="1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main=(MainActivity) getActivity();
		fh=Constant.getFinalHttp();
		fc=FragmentController.getInstance(main);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_notice,null);
		initView();
		initListener();
		getNotice();
		return view;
	}
	
	private void initView(){
		btnNormal=(Button) view.findViewById(R.id.btnNormalNotice);
		btnPop=(Button) view.findViewById(R.id.btnPopNotice);
		
		listView=(ExpandableListView) view.findViewById(R.id.listView);
		adapter=new NoticeListAdapter(main);
		listView.setAdapter(adapter);
	}
	
	private void initListener(){
		btnNormal.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mode="1";
				getNotice();
			}
		});
		btnPop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mode="2";
				getNotice();
			}
		});
		
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one notice is expanded at a time.
				for(int i=0;i<adapter.getGroupCount();i++){
					if(i!=groupPosition){
						listView.collapseGroup(i);
					}
				}
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Tapping a child collapses its group. Returning false leaves the click
				// unconsumed.
				listView.collapseGroup(groupPosition);
				return false;
			}
		});
		
		btnBot1=(Button) view.findViewById(R.id.btn1);
		btnBot2=(Button) view.findViewById(R.id.btn2);
		btnBot3=(Button) view.findViewById(R.id.btnConfig);
		btnBot1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				main.switchContent(fc.getCargoListFragmentModel());
			}
		});
		btnBot2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(main.isLogin())
					main.switchContent(fc.getCargoMyListFragmentModel());
				else{
					main.showSecondaryMenu();
					main.toast("请先登录“物流通”");
				}
			}
		});
		btnBot3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switches to the fragment that fc.popFragment() returns.
				main.switchContent(fc.popFragment());
			}
		});
	}
	
	/**
	 * 获取通知列表
	 */
	private void getNotice(){
		SharedPreferences pref=main.getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
		// A missing cwnum is sent as "0". Both parameters go comma-separated inside one path
		// segment.
		String cwnum=pref.getString("cwnum","0");
		String url="http://203.0.113.10:82/CTC3/ApiService/CtcGetNotice/"+"cwnum="+cwnum+",mode="+mode;
		fh.get(url,new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// "&#xD;" turns into line breaks and doubled breaks are collapsed. setList splits
				// each field on ASCII commas, so commas inside the text are changed to '，' first
				// to keep one notice in one piece.
				setList(t.toString().replace("&#xD;", "\n").replace(",", "，").replace("\n\n", "\n"));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
	
	protected void setList(String result) {
		v("返回结果:"+result);
		Map<String,Object> map=new HashMap<String, Object>();
		// The map is keyed by field name. Splitting with limit -1 keeps empty trailing entries, so
		// "a,b," gives three parts and positions stay aligned across title, msg and date.
		map=Constant.DomParseArr(result, "ArrayOfNoticeObject", "NoticeObject");
		List<NoticeObject> list=new ArrayList<NoticeObject>();
		if(map.containsKey("title")){
			String[] title0 = null;
			String[] msg0= null;
			String[] date0 = null;
			if(map.get("title")!=null)
				title0=map.get("title").toString().split(",", -1);
			if(map.get("msg")!=null)
				msg0 = map.get("msg").toString().split(",", -1);
			if(map.get("date")!=null)
				date0 = map.get("date").toString().split(",", -1);
			// The title count sets how many notices are built. A missing msg or date column gives
			// empty strings for that field.
			for(int i=0;i<title0.length;i++){
				NoticeObject obj=new NoticeObject(title0[i], msg0 == null ? "" : msg0[i], date0 == null ? "" : date0[i]);
				list.add(obj);
			}
		}
		// The adapter list is replaced even when no titles came back, which clears the previous
		// notices.
		adapter.setList(list);
		adapter.notifyDataSetInvalidated();
	}
	
	private void v(String msg){
		Log.v("NoticeFragment",msg);
	}
}
